/*
 * Pairs a stream with the OkHttp Response it came from, so one close() call releases both.
 */
package com.welmevan.animal.collections.model;

import com.welmevan.animal.collections.network.RingtoneUtils;

import okhttp3.Response;

import java.io.InputStream;

public class WInputStream {
    private InputStream inputStream;
    private Response response;

    public WInputStream(InputStream is, Response response) {
        inputStream = is;
        this.response = response;
    }

    /**
     * The response is closed before the stream, and errors are logged, not thrown. If
     * response.close() throws, the stream close is skipped; a null stream is caught and logged the
     * same way.
     */
    public void close() {
        try {
            if (response != null) {
                response.close();
            }
            inputStream.close();
        } catch (Exception e) {
            RingtoneUtils.logError(e);
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
