package com.whatsapp.util;

/** The app's log, written through android.util.Log. */
public final class Log {
    private static final String TAG = "contact";

    private Log() {
    }

    /** Asserts that a condition holds; logs when it does not, and the caller goes on. */
    public static void a(boolean condition) {
        if (!condition) {
            android.util.Log.e(TAG, "assertion failed", new Throwable());
        }
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }
}
