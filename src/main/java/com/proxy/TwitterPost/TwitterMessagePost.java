/*
 * Posts a message to Twitter through twitter4j in two phases that can run on different instances,
 * with AcraApplication as shared storage. getTwitterAuth stores the message there and, on a new
 * thread, creates a client, stores it, gets a request token and opens TwitterWebviewActivity for a
 * result. A later instance built with the one-argument constructor reads the client back, and
 * messagePostToTwitter posts the stored message through an AsyncTask. Results pass through
 * mHandler to TalkToEve's messageHandler.
 */
package com.proxy.TwitterPost;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.proxy.eve.AcraApplication;
import com.proxy.eve.R;
import com.proxy.eve.TalkToEve;
import com.proxy.eve.TwitterWebviewActivity;
import com.proxy.utils.AlphaList;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterMessagePost {
    public String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";  //Enter the consumerKey here
    public String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";  //enter the consumerSecret here
    //request Token
    public RequestToken rToken;
    private RequestToken mRequestToken;
    public String twitterID;
    public String TAG = "inApplication";
    public String CALLBACK_URL = "TwitterImagePost";
    String oauthVerifier;
    AccessToken at=null;
    AlphaList alphaList;
    
	private Twitter mTwitter;
	public static final int TWITTER_MESSAGE = 200;
	Context mContext;
	
	private final int TWITTER_AUTH = 1333;
	
	public String review = "";
    private ProgressDialog progressDialog;
    public String msg = "";
	
    /**
     * Saves the list in the application so the instance created after authentication can reuse it.
     */
    public TwitterMessagePost(Context context,AlphaList alphaList){
    	 mContext = context;
    	 this.alphaList = alphaList;
    	 ((AcraApplication)((Activity) mContext).getApplication()).setAlphaList(alphaList);
    }
    /**
     * Used for the posting phase: the client and list come from the application, where
     * twitterLogin and the other constructor stored them.
     */
    public TwitterMessagePost(Context context){
   	 mContext = context;
   	this.alphaList = ((AcraApplication)((Activity) mContext).getApplication()).getAlphaList();
	mTwitter = ((AcraApplication)((Activity) mContext).getApplication()).getTwitterObject();

   }
    
    public void messagePostToTwitter(){
    	TwitterPostAsync postAsync = new TwitterPostAsync();
		postAsync.execute(mTwitter);
    }
    
    public void getTwitterAuth(String review){
    		this.review = review;
    		((AcraApplication)((Activity) mContext).getApplication()).setTwitterMessage(review);
    		// twitterLogin makes network calls to get the request token, so it runs off the
    		// calling thread.
    		Thread thread1 = new Thread() {
			        @Override
			        public void run() {
			        twitterLogin();
			        	}
			    };
		    	    
			  thread1.start();		
    }
    
    public class TwitterPostAsync extends AsyncTask<Twitter, Void, Boolean> {

    	@Override
        protected void onPreExecute()
        {
    	  progressDialog = ProgressDialog.show(mContext, "Posting", "posting...");
        }
        @Override
        protected Boolean doInBackground(final Twitter... args) {
            try {
            	// Any exception from the post becomes false, so onPostExecute reports failure
            	// instead of the task failing.
            	return twitterPost(args[0]);
            }
            catch (Exception e) {
               return false;
            }
        }
        @Override
        protected void onPostExecute(final Boolean postFlag) {
        	if(progressDialog != null){
        		progressDialog.dismiss();
        	}
        	// A what of 0 means posted and 1 means failed; mHandler turns it into the user text
        	// and passes it on as arg1.
        	int what = 0;
        	if(!postFlag){
        		what = 1;
        	}
        	mHandler.sendMessage(mHandler.obtainMessage(what));
        }
    }
    
    private Handler mHandler = new Handler()
    {
       @Override
       public void handleMessage(Message msg)
       {
      	 // Both branches reset voiceactionflag and clear alphaDataList, so the list is emptied
      	 // whether or not the post succeeded.
      	 progressDialog.dismiss();
      	Message message = new Message();
      	 if(msg.what == 0){
      		alphaList.voiceactionflag = false;
          	alphaList.alphaDataList.clear();
      		 message.obj = "Posted to twitter.";
      	 }else {
      		alphaList.voiceactionflag = false;
          	alphaList.alphaDataList.clear();
      		 message.obj = "Twitter post failed.";
      	 }

            message.arg1 = msg.what;
            message.what = 8;
            

            ((TalkToEve) mContext).messageHandler.sendMessage(message);
       }
    };
    
    public boolean twitterPost(Twitter twitter) throws Exception {
    	// The text comes from the application, not this.review, so it is the message that
    	// getTwitterAuth stored, possibly on another instance.
    	String review = ((AcraApplication)((Activity) mContext).getApplication()).getTwitterMessage();
    	String statusId = "";
    	 try {
    	StatusUpdate status = new StatusUpdate(review);
         statusId = mTwitter.updateStatus(status).getId() + "";
    	 }catch (Exception e) {
            throw e;
         }
         if (!statusId.equals(""))
            return true;
         else
            return false;
      }
    /**
     * Creates a new client and stores it in the application before requesting a token, so the post
     * can reuse it after authentication. If any step fails, no activity opens and the user is told
     * the post failed.
     */
    public void twitterLogin(){
		mTwitter = new TwitterFactory().getInstance();
     	mRequestToken = null;
        mTwitter.setOAuthConsumer(consumerKey, consumerSecret);
        String twitter_callback = mContext.getResources().getString(R.string.twitter_callback);
        ((AcraApplication)((Activity) mContext).getApplication()).setTwitterObject(mTwitter);

        try {
            mRequestToken = mTwitter.getOAuthRequestToken(twitter_callback);
            final Intent intent = new Intent(mContext, TwitterWebviewActivity.class);
            // The web view activity gets the authentication URL under the key "URL", and its
            // result returns to the calling activity with request code TWITTER_AUTH, 1333.
            intent.putExtra("URL", mRequestToken.getAuthenticationURL());
            ((Activity) mContext).startActivityForResult(intent, TWITTER_AUTH);

        } catch (Exception e) {
        	   e.printStackTrace();
        	   Message message = new Message();
        	   message.what = 8;
        	   message.obj = "Twitter post failed.";
        	   ((TalkToEve) mContext).messageHandler.sendMessage(message);
        }
    }
    
}
