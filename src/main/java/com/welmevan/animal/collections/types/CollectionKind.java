/*
 * Each kind bundles a preference key, a numeric type code, a title, a DefaultMessage, save and
 * setting keys, and a label string resource. Success and error resources come from the kind's
 * DefaultMessage, not from fields of their own.
 */
package com.welmevan.animal.collections.types;

import com.welmevan.animal.collections.R;

public enum CollectionKind {

    /**
     * RINGTONE and CONTACT_RINGTONE share every value except the save key, "ring" versus
     * "contact". DOWNLOAD and FAVORITE share type code 10000 and the "is_ringtone" pref key.
     * Ringtone, notification and alarm use codes 1, 2 and 4.
     */
    RINGTONE("is_ringtone", 1, "Ringtones", DefaultMessage.RINGTONE, "ring", "keysavephone", R.string.set_ring_online),
    CONTACT_RINGTONE("is_ringtone", 1, "Ringtones", DefaultMessage.RINGTONE, "contact", "keysavephone", R.string.set_ring_online),
    NOTIFICATION("is_notification", 2, "notifications", DefaultMessage.NOTIFICATION, "ntf", "key_save_notifi", R.string.set_notification_online),
    ALARM("is_alarm", 4, "alarms", DefaultMessage.ALARM, "alm", "key_save_alarm", R.string.set_alarm_online),
    DOWNLOAD("is_ringtone", 10000, "Download", DefaultMessage.DOWNLOAD, "down", "download", R.string.downloading),
    FAVORITE("is_ringtone", 10000, "Favorite", DefaultMessage.FAVORITE, "favorite", "favorite", R.string.favorite_success);

    private String title;
    private String prefKey;
    private DefaultMessage message;
    private int typeCode = 0;
    private int labelRes = 0;
    private String saveKey, settingKey;

    CollectionKind(String pref_key, int type_code, String title, DefaultMessage message, String save_key, String setting_key, int labelRes) {
        this.prefKey = pref_key;
        this.typeCode = type_code;
        this.message = message;
        this.title = title;
        this.saveKey = save_key;
        this.settingKey = setting_key;
        this.labelRes = labelRes;
    }

    public String getTitle() {
        return title;
    }

    public String getSettingKey() {
        return settingKey;
    }

    public int getTypeCode() {
        return typeCode;
    }

    /**
     * For FAVORITE this returns the unfavorite success string, because that is what its
     * DefaultMessage holds as the error resource.
     */
    public int getErrorRes() {
        return message.getErrorRes();
    }

    public int getSuccessRes() {
        return message.getSuccessRes();
    }

    public String getPrefKey() {
        return prefKey;
    }

    public String getSaveKey() {
        return saveKey;
    }

    public int getLabelRes() {
        return labelRes;
    }
}
