/*
 * Builds a new Facebook client and async runner in Utility's shared static fields and restores any
 * saved session into that client. With no valid session it starts login, and the Login object
 * keeps the message so it can post once login completes; with a valid session it posts at once.
 */
package com.facebook.android;

import android.app.ProgressDialog;
import android.content.Context;

public class FacebookPost {
    static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
    static final int PICK_EXISTING_PHOTO_RESULT_CODE = 1; 

    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	public Login fbLogin;
		
	public String postMsg = null;
	
	// Instance variables
	ProgressDialog dialog;
	public Context mContext;

	String[] permissions = { "publish_stream" };
	
	public FacebookPost(Context mContext,String msg){
		
		this.mContext = mContext;
		postMsg = msg;
		
	}
	
	public void postFbWall() {
		Utility.mFacebook = new Facebook(APP_ID);

		Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
				
		SessionStore.restore(Utility.mFacebook, mContext);
		
		fbLogin = new Login(mContext,AUTHORIZE_ACTIVITY_RESULT_CODE,Utility.mFacebook,permissions,postMsg);
		if (!Utility.mFacebook.isSessionValid()) {
			fbLogin.loginButton();
		}
		else {
			// fbWallPost makes its request directly on the thread that calls it, so the post runs
			// on its own thread instead of the caller's.
			Thread thread1 = new Thread() {
		        @Override
		        public void run() {
		        	fbLogin.fbWallPost(postMsg);
		        }
		    };
	   	    
		    thread1.start();
		}
	}
	
}
