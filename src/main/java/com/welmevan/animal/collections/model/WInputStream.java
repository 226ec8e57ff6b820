package com.welmevan.animal.collections.model;

import com.welmevan.animal.collections.network.RingtoneUtils;

import i.G;

import java.io.InputStream;

public class WInputStream {
    private InputStream inputStream;
    private G response;

    public WInputStream(InputStream is, G response) {
        inputStream = is;
        this.response = response;
    }

    /**
     * The response is closed before the stream. If the response close throws, the stream is not
     * closed. Errors are logged, not rethrown.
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
