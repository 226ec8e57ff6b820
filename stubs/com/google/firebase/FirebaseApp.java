package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase: one app instance, with nothing to start and no network.
 */
public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    /**
     * Never null here, while the SDK gives null when no Firebase options are found in resources.
     */
    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }
}
