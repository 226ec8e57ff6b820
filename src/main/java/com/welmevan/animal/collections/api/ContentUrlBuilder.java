/*
 * Search or content URL: a FormattedRequest whose format takes the query first, then lang_country,
 * device id and installation id, appended to the current singleton's domain; config.super binds
 * the enclosing ApiConfig.
 */
package com.welmevan.animal.collections.api;

import com.welmevan.animal.collections.MainApplication;
import com.welmevan.animal.collections.network.RingtoneUtils;

class ContentUrlBuilder extends ApiConfig.FormattedRequest {
    final ApiConfig owner;
    final String query;

    ContentUrlBuilder(ApiConfig config, String format, String query) {
        config.super(format);
        this.owner = config;
        this.query = query;
    }

    @Override
    public String getUrl() {
        ApiConfig config = ApiConfig.getInstance();
        return config.domain + String.format(this.format, query, config.langCountry, MainApplication.deviceId, RingtoneUtils.getInstallationId(owner.getContext()));
    }
}
