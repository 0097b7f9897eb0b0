package com.talletia.feedback.sdk;

import android.util.Log;

/**
 * The feedback SDK's error log.
 */
class FeedbackLog {
    static void error(String message, Throwable error) {
        Log.e("FeedbackSDK", message, error);
    }
}
