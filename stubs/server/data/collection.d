{"id":"123456","type":"collection","name":"APP_NAME","description":"Listen to the ABC ringtones","countries":"OT"}
{"id":"123456","type":"collection","name":"APP_NAME","description":"New in ABC: pick your ringtone","countries":"US"}
{"id":"123456","type":"collection","name":"APP_NAME","description":"ABC sounds for your phone","countries":"VN"}
{"id":"123456","type":"collection","name":"APP_NAME","description":"Try the ABC collection today","countries":"IN"}
