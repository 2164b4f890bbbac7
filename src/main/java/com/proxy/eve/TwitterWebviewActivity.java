package com.proxy.eve;

import android.app.Activity;

/**
 * Shows Twitter's sign-in page and hands the verifier back to the app.
 */
public class TwitterWebviewActivity extends Activity {
}
