/*
 * Runs Facebook login and wall posting for the Activity passed in, and reports results as text
 * messages to TalkToEve's messageHandler. At construction it registers a session listener that
 * saves the session on auth success and clears it when logout finishes. loginButton either logs
 * out a valid session or opens the authorize dialog; when the dialog completes, the stored message
 * is posted on a background thread. fbWallPost sends its request through the shared Utility
 * client, not the mFb field.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.proxy.eve.TalkToEve;

public class Login {

    private Handler mHandler;
    private Facebook mFb;	  
    private SessionListener mSessionListener = new SessionListener();
    private int mActivityCode;
    private Activity mActivity;
    private String[] mPermissions;
    public String msg;
    
    public Context mContext;
    
    /**
     * The context must be an Activity, because it is cast here, and a TalkToEve, for reporting.
     * Each construction adds another listener to SessionEvents, and this class never removes one.
     */
    public Login(Context context,int activityCode,Facebook fb,String[] permissions,String msg){
    	mContext = context;
    	mActivity = (Activity) context;
    	mActivityCode = activityCode;
    	mFb = fb;
    	mPermissions = permissions;
    	mHandler = new Handler();
    	this.msg = msg;
    	SessionEvents.addAuthListener(mSessionListener);
    }
    	    
    /**
     * With a valid session this logs out rather than in; the logout completion is passed back to
     * the handler's thread by LogoutRequestListener.
     */
    public void loginButton() {
    	if (mFb.isSessionValid()) {
            SessionEvents.onLogoutBegin();
            AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFb);
            asyncRunner.logout(mContext, new LogoutRequestListener());
        } else {
            mFb.authorize(mActivity, mPermissions, mActivityCode,
                                              new LoginDialogListener());
        }
    }  
    
    public void fbWallPost(String post){
    	String response = "";
        
    	Bundle params = new Bundle();
        params.putString("message", post);
        params.putString("description", "Talk To Eve");
       
        try{
        	// If this throws, response stays the empty string, which the check below treats as
        	// failure.
        	response = Utility.mFacebook.request("me/feed", params, "POST");
            }
        catch(Exception e){
            e.printStackTrace();
            }
        
        Message message = new Message();
        // Success needs a body that is non-null and non-empty, is not the literal false and
        // contains no "error" substring; for example, a JSON error body counts as failure.
        if(response != null && response.equals("") == false && response.equals("false") == false && response.contains("error") == false ) {
        	message.obj = "Message posted to your Facebook wall.";
        }else{
       	 message.obj = "Failed to post to your Facebook wall.";
        }
        message.what = 8;
        ((TalkToEve) mContext).messageHandler.sendMessage(message);
      
    }
    
    private final class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
            SessionEvents.onLoginSuccess();
		    // Posting waits for a successful login and runs on a new thread, since fbWallPost
		    // makes its request directly.
		    Thread thread1 = new Thread() {
		        @Override
		        public void run() {
		        	fbWallPost(msg);
		        }
		    };
	   	    
		    thread1.start();
        }
        
        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
        }
        
        /**
         * Only dialog errors send a user message, not Facebook errors or cancels, and the text is
         * always the no-connection one.
         */
        public void onError(DialogError error) {
        	SessionEvents.onLoginError(error.getMessage());
        	Message message = new Message();
            message.what = 8;
            message.obj = "No internet connection.";
            

            ((TalkToEve) mContext).messageHandler.sendMessage(message);
           
        }
        
        public void onCancel() {
            SessionEvents.onLoginError("Action Canceled");
        }
    }
    
    private class LogoutRequestListener extends BaseRequestListener {
        public void onComplete(String response, final Object state) {
            // callback should be run in the original thread, 
            // not the background thread
            mHandler.post(new Runnable() {
                public void run() {
                    SessionEvents.onLogoutFinish();
                }
            });
        }
    }
  
    private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {
        
        public void onAuthSucceed() {
        	 SessionStore.save(mFb, mContext);
        }
        
        public void onAuthFail(String error) {
        }
        
        public void onLogoutBegin() {
        }
        
        public void onLogoutFinish() {
        	SessionStore.clear(mContext);
        }
    }

}
