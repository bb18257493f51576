// Stand-in for Firebase's app: initializing only logs; there is no Firebase project behind it.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public final class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    /** Initializes the default app (once) and returns it. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
            Log.i("FirebaseApp", "initialized");
        }
        return instance;
    }
}
