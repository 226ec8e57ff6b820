package com.welmevan.animal.collections.api;

import android.net.Uri;

/**
 * Holds four text values as strings and percent-encodes each one with Uri.encode for use in URLs.
 * All constructor arguments must be non-null.
 */
public class EncodedParams {

    private String title;
    private String artist;
    private String album;
    private String genre;

    public EncodedParams(CharSequence title, CharSequence artist, CharSequence album, CharSequence genre) {
        this.title = title.toString();
        this.artist = artist.toString();
        this.album = album.toString();
        this.genre = genre.toString();
    }

    public String encodedGenre() {
        return Uri.encode(genre);
    }

    public String encodedTitle() {
        return Uri.encode(title);
    }

    public String encodedAlbum() {
        return Uri.encode(album);
    }

    public String encodedArtist() {
        return Uri.encode(artist);
    }
}
