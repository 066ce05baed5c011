package com.zallevio.souvenir.util;

import android.content.Context;
import android.widget.Toast;

import com.zallevio.souvenir.R;

/**
 * Toasts for failed API calls.
 */
public class Toasts {

    /**
     * Shows the message for a server error code (1 to 4), -1 for a failed connection, or a general
     * message for any other code.
     */
    public static void errorToast(Context context, int code) {
        int message;
        switch (code) {
            case -1:
                message = R.string.error_connection;
                break;
            case 1:
                message = R.string.error_wrong_login;
                break;
            case 2:
                message = R.string.error_email_registered;
                break;
            case 3:
                message = R.string.error_unknown_token;
                break;
            case 4:
                message = R.string.error_missing_field;
                break;
            default:
                message = R.string.error_general;
                break;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
