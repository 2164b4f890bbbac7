// Stand-in for the Facebook SDK's DialogError: an error from the sign-in dialog.
package com.facebook.android;

public class DialogError extends Throwable {
    public DialogError(String message, int errorCode, String failingUrl) {
        super(message);
    }
}
