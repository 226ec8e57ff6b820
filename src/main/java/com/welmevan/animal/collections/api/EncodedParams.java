/*
 * Holds the four share fields as strings and hands each back percent-encoded by Uri.encode, ready
 * for a query string. The constructor calls toString on each argument, so a null argument throws.
 */
package com.welmevan.animal.collections.api;

import android.net.Uri;

public class EncodedParams {

    private String type;
    private String name;
    private String singer;
    private String email;

    public EncodedParams(CharSequence type, CharSequence name, CharSequence singer, CharSequence email) {
        this.type = type.toString();
        this.name = name.toString();
        this.singer = singer.toString();
        this.email = email.toString();
    }

    public String encodedEmail() {
        return Uri.encode(email);
    }

    public String encodedType() {
        return Uri.encode(type);
    }

    public String encodedSinger() {
        return Uri.encode(singer);
    }

    public String encodedName() {
        return Uri.encode(name);
    }
}
