/*
 * Maps each setting icon id and its text label id to the same CollectionKind, so a tap on either
 * view resolves to one action. There are six kinds with two ids each. Any other id returns null,
 * and the host reference is not read.
 */
package com.welmevan.animal.collections;

import android.util.SparseArray;

import com.welmevan.animal.collections.types.CollectionKind;

class SettingIconMap extends SparseArray<CollectionKind> {
    final DetailActivity host;

    SettingIconMap(DetailActivity host) {
        this.host = host;
        put(R.id.icon_setting_call, CollectionKind.RINGTONE);
        put(R.id.text_setting_call, CollectionKind.RINGTONE);
        put(R.id.icon_setting_notify, CollectionKind.NOTIFICATION);
        put(R.id.text_setting_notify, CollectionKind.NOTIFICATION);
        put(R.id.icon_setting_alarm, CollectionKind.ALARM);
        put(R.id.text_setting_alarm, CollectionKind.ALARM);
        put(R.id.icon_setting_contact, CollectionKind.CONTACT_RINGTONE);
        put(R.id.text_setting_contact, CollectionKind.CONTACT_RINGTONE);
        put(R.id.icon_set_download, CollectionKind.DOWNLOAD);
        put(R.id.text_set_download, CollectionKind.DOWNLOAD);
        put(R.id.icon_favorite, CollectionKind.FAVORITE);
        put(R.id.text_favorite, CollectionKind.FAVORITE);

    }
}
