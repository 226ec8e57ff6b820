{"id":"401","type":"weekend","name":"Weekend with APP_NAME","description":"Relax with sounds of the farm","objectId":"keysearch:farm","countries":"OT"}
{"id":"402","type":"normal","name":"APP_NAME","description":"The top animal ringtones of the week","objectId":"keysearch:animal","time":"2d","countries":"OT"}
{"id":"403","type":"weekend","name":"Weekend with APP_NAME","description":"Hear the wolves howl tonight","objectId":"keysearch:wolf","countries":"US"}
{"id":"404","type":"weekend","name":"Weekend with APP_NAME","description":"Wake up with the rooster","objectId":"keysearch:rooster","countries":"VN"}
{"id":"405","type":"weekend","name":"Weekend with APP_NAME","description":"Sounds of the jungle","objectId":"keysearch:elephant","countries":"IN"}
