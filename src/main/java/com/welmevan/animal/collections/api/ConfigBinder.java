/*
 * TypeToken subclass that hands Gson the ApiConfig type when ApiConfig.toString serialises itself.
 */
package com.welmevan.animal.collections.api;

class ConfigBinder extends com.google.gson.reflect.TypeToken<ApiConfig> {
    final ApiConfig owner;

    ConfigBinder(ApiConfig config) {
        super();
        this.owner = config;
    }
}
