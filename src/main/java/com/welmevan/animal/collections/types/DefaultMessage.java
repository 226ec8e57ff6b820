/*
 * Pairs a success and an error string resource for each kind of action. CollectionKind delegates
 * getSuccessRes and getErrorRes to these values.
 */
package com.welmevan.animal.collections.types;

import com.welmevan.animal.collections.R;

public enum DefaultMessage {
    RINGTONE(R.string.default_ringtone_success, R.string.default_ringtone_error),
    NOTIFICATION(R.string.default_notification_success, R.string.default_notification_error),
    ALARM(R.string.default_alarm_success, R.string.default_alarm_error),
    DOWNLOAD(R.string.download_success, R.string.download_error),
    /**
     * The second slot here holds the unfavorite success message, so for FAVORITE getErrorRes
     * returns a success text.
     */
    FAVORITE(R.string.favorite_success, R.string.unfavorite_success);

    private int successRes;
    private int errorRes;

    DefaultMessage(int success_res, int error_res) {
        this.successRes = success_res;
        this.errorRes = error_res;
    }

    public int getErrorRes() {
        return errorRes;
    }

    public int getSuccessRes() {
        return successRes;
    }
}
