/*
 * Turns a recognized command into a device action. actionsProvider takes an action code, the
 * spoken text and an AlphaList, flattens the text to one line, stamps the code into the AlphaList
 * and switches on it. Call, sms and mail resolve contacts through Contacts and, with a single
 * match, hand a RequestData to ActionsServiceDataProvider; music searches the media store through
 * PlayListSelector; the search codes open a browser; alarm and wall post run on the UI thread.
 * Results and reply text go back through the shared AlphaList, and the Context must be the
 * TalkToEve activity because the code casts it.
 */
package com.proxy.actions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieSyncManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.android.FacebookPost;
import com.proxy.businessobject.ServiceConnector;
import com.proxy.eve.TalkToEve;
import com.proxy.setAlarm.SetAlarm;
import com.proxy.utils.AlphaList;
import com.proxy.utils.Utils;

import java.util.Calendar;
import java.util.List;

public class ActionProviderFactory 
{	
	/**
	 * Time parsed by the alarm case, kept in a field so the UI-thread Runnable can read it after
	 * actionsProvider has returned.
	 */
	Calendar calRem = null;
	private static final String TAG = "ActionProviderFactory";
	/**
	 * Action type codes. ActionsServiceDataProvider switches on the same constants.
	 */
	public static final int call = 1;
    public static final int sms  = 2;
    public static final int mail = 3;
    public static final int music  = 4;
    public static final int twitter  = 5;
    public static final int facebook  = 6;
    public static final int wikisearch= 7;
    public static final int googlesearch= 8;
    public static final int reminder= 9;
    public static final int translator= 10;
    public static final int alarm= 11;
    public static final int youtube= 12;
    
    /**
     * One-line copy of the current query; the wall-post Runnable reads this field when it runs,
     * not when it is created.
     */
    public String queryStr;
    public Context mContext;
    public Contacts contacts;
    ContactListAdapter CLA;
    List<ContactDetail> contactdetlist;
    AlphaList AL;
    public Utils utl;
    
    /**
     * Creates the process-wide CookieSyncManager with this context before any action runs.
     */
    public ActionProviderFactory(Context context)
    {
    	mContext=context;
    	CookieSyncManager.createInstance(mContext);
    	
    }
    /**
     * AL is both input and output: its actionData, actionSubject and language feed the cases, and
     * its contactdetlist, textFull, textSummary and status carry the outcome back. A fresh
     * Contacts is made on each call, so its word stack starts empty.
     */
    public void actionsProvider(int actionType,String query, AlphaList AL)
    {
    	contacts=new Contacts();
    	// Newlines become spaces so the contact, media and search queries see one line, e.g.
    	// "John\nSmith" becomes "John Smith".
    	String singleLineQuery=query.replaceAll("\n", " ");
    	this.AL=AL;
    	
    	// Stamped before dispatch so later steps read the code; ActionsServiceDataProvider resets
    	// it to 0 when it runs a direct action.
    	AL.actionType = actionType;
    	queryStr=singleLineQuery;
    	     
        switch(actionType)
        {
        // The post is queued on the UI thread, so actionsProvider returns before it runs.
        case facebook:
        	((Activity)mContext).runOnUiThread(new Runnable(){
                @Override
                public void run() {
            	FacebookPost FborkutObj=new FacebookPost(mContext,queryStr);
        		FborkutObj.postFbWall();
            	}
            	});        	
        	
        	
        	break;
        // The twitter and reminder codes do nothing here.
        case twitter:
            break;
        case reminder:
        	break;
        case call:  
        	// Without contact-read permission the system request is raised and the activity
        	// handler gets a message with what=14 and an explanation; the command is not retried
        	// here, so the user must repeat it after granting.
        	if(ContextCompat.checkSelfPermission(mContext,
            		Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) 
        	{
        		ActivityCompat.requestPermissions((Activity) mContext,
                new String[]{Manifest.permission.READ_CONTACTS},
                	TalkToEve.OTHER_PERMISSIONS);
        		Message permission = new Message();
				permission.what=14;
				permission.obj="Talk To Eve needs permission to access your contacts.please allow this permission when prompted.";
				((TalkToEve) mContext).messageHandler.sendMessage(permission);
        	}
        	else
        	{
        		Log.d(TAG, "actionsProvider: ");
        	// getContactList clears and refills AL.contactdetlist and may rewrite actionData with
        	// the words it dropped from the name; it returns the same object it was given.
        	AL=contacts.getContactList(singleLineQuery, mContext,actionType,AL);
			// One match acts at once even with empty actionData; zero matches sets no reply text
			// here.
			if(AL.contactdetlist.size()==1)
			{
				RequestData requestData=new RequestData();
				requestData.contact=AL.contactdetlist.get(0).phoneNumbers;
				requestData.data=AL.actionData;
				requestData.subject = AL.actionSubject;
				requestData.audioUrl="";
				// directAccessFlag makes setActions reset AL.actionType to 0 before dialing.
				requestData.directAccessFlag=true;
				requestData.alphaList=AL;
				ActionsServiceDataProvider serviceDataProvider=new ActionsServiceDataProvider(mContext);
				// If the single contact has several numbers, setActions shows a chooser instead of
				// dialing.
				serviceDataProvider.setActions(requestData,AL.actionType,AL);
			}
			else if(AL.contactdetlist.size()>1)
			{
				AL.textFull="I have found "+AL.contactdetlist.size()+" possible matches for you. Select which one would you like to call" ;
				AL.textSummary="I have found "+AL.contactdetlist.size()+" possible matches for you. Select which one would you like to call";
			}
        }
        	break;
        case sms:
        	if(ContextCompat.checkSelfPermission(mContext,
            		Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) 
			{
        		ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        	TalkToEve.OTHER_PERMISSIONS);
        		Message permission = new Message();
				permission.what=14;
				permission.obj="Talk To Eve needs permission to access your contacts.please allow this permission when prompted.";
				((TalkToEve) mContext).messageHandler.sendMessage(permission);
			}
        	else
        	{
			AL=contacts.getContactList(singleLineQuery, mContext,actionType,AL);
			// Unlike call, a text needs a body: one match with blank actionData, such as a bare
			// name, sends nothing and sets no reply.
			if(AL.contactdetlist.size()==1 && AL.actionData.trim().length()>0)
			{
				RequestData requestData=new RequestData();
				requestData.contact=AL.contactdetlist.get(0).phoneNumbers;
				requestData.data=AL.actionData;
				requestData.subject = AL.actionSubject;
				requestData.audioUrl = "";
				requestData.alphaList=AL;
				requestData.directAccessFlag=true;
				ActionsServiceDataProvider serviceDataProvider=new ActionsServiceDataProvider(mContext);
				serviceDataProvider.setActions(requestData,AL.actionType,AL);
			}
			else if(AL.contactdetlist.size()>1)
			{
				AL.textFull="I have found "+AL.contactdetlist.size()+" possible matches for you. Select which one would you like to text" ;
				AL.textSummary="I have found "+AL.contactdetlist.size()+" possible matches for you. Select which one would you like to text"  ;
			}
        	}
			break;
        case mail: // recipient name 
        	if(ContextCompat.checkSelfPermission(mContext,
            		Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) 
			{
        		ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        	TalkToEve.OTHER_PERMISSIONS);
        		Message permission = new Message();
				permission.what=14;
				permission.obj="Talk To Eve needs permission to access your contacts.please allow this permission when prompted.";
				((TalkToEve) mContext).messageHandler.sendMessage(permission);
			}
        	else
        	{
			AL=contacts.getContactList(singleLineQuery, mContext,actionType,AL);
			// Mail, like sms, needs one match and a non-blank body.
			if(AL.contactdetlist.size()==1 && AL.actionData.trim().length()>0)
			{
				RequestData requestData=new RequestData();
				// Mail passes the contact's addresses rather than phone numbers; Contacts only
				// lists mail matches that have at least one address.
				requestData.contact=AL.contactdetlist.get(0).emailList;
				requestData.data=AL.actionData;
				requestData.subject=AL.actionSubject;
				requestData.alphaList=AL;
				requestData.audioUrl="";
				requestData.directAccessFlag=true;
				ActionsServiceDataProvider serviceDataProvider=new ActionsServiceDataProvider(mContext);
				serviceDataProvider.setActions(requestData,AL.actionType,AL);
			}
			else if(AL.contactdetlist.size()>1)
			{
				AL.textFull="I have found "+AL.contactdetlist.size()+" possible matches for you. Select which one would you like to mail" ;
				AL.textSummary="I have found "+AL.contactdetlist.size()+" possible matches for you. Select which one would you like to mail";
			}
        	}
        	break;
        case music:
        	PlayListSelector playlist=new PlayListSelector();
			// Returns AL with contactdetlist replaced by up to 10 matching tracks; an empty name
			// returns AL untouched.
			AL=playlist.PlaySongsFromAPlaylist(mContext,singleLineQuery, AL);
			// Only several matches set reply text here; one or zero leave it unset.
			if(AL.contactdetlist.size()>1)
			{
				AL.textFull="I have found "+AL.contactdetlist.size()+" possible matches for you. Select which one would you like to play" ;
				AL.textSummary="I have found "+AL.contactdetlist.size()+" possible matches for you. Select which one would you like to play";
			}
			
			break;
        case wikisearch:
        	try{
				// The reply list is cut down to one closing line with status "false" before the
				// browser opens.
				AL.contactdetlist.clear();
	            ContactDetail contact = new ContactDetail();
				contact.name = "I hope you found what you were looking for.";
				AL.contactdetlist.add(contact);
				AL.status="false";
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
        	// Uri.encode escapes spaces and reserved characters, so "new york" becomes new%20york
        	// in the article path.
        	Intent intentW = new Intent(Intent.ACTION_VIEW, Uri.parse("http://en.m.wikipedia.org/wiki/"+Uri.encode(singleLineQuery)));
        	((Activity)mContext).startActivityForResult(intentW, 120);
        	break;
        case googlesearch: 
        	try{
				AL.contactdetlist.clear();
	            ContactDetail contact = new ContactDetail();
				contact.name = "I hope you found what you were looking for.";
				AL.contactdetlist.add(contact);
				AL.status="false";
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
        	// The same encoding puts the whole query into the q parameter.
        	Intent intentG = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/search?q="+Uri.encode(singleLineQuery)));
        	((Activity)mContext).startActivityForResult(intentG, 121);
        	break;
        case alarm:
        	 utl=new Utils();
        	 // Utils turns the spoken time into a Calendar, stored in calRem for the Runnable
        	 // below.
        	 calRem=utl.getTimeFromQuery(queryStr);
        	((Activity)mContext).runOnUiThread(new Runnable(){
        		 
             @Override
             public void run() {
            new SetAlarm(mContext).showDateTimeDialog(calRem);
             }
         	});
        	break;
        case translator:
        	ServiceConnector serviceConnector=new ServiceConnector();
        	try
        	{
        		ContactDetail contact = new ContactDetail();
                // Sends the whole query with "en" and AL.language; the response is appended to the
                // list and used as both reply texts. A failure only prints the trace.
                contact.name=serviceConnector.getTranslateResponse(singleLineQuery, "en", AL.language);
                AL.contactdetlist.add(contact);
                AL.textSummary =contact.name;
                AL.textFull =contact.name;
                AL.status="false";
        	}
        	catch(Exception e)
			{
				e.printStackTrace();
			}
        	
        	break;
        	
        case youtube:
        	try{
				AL.contactdetlist.clear();
	            ContactDetail contact = new ContactDetail();
				contact.name = "I hope you found what you were looking for.";
				AL.contactdetlist.add(contact);
				AL.status="false";
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
	        	
	        	// The query is parsed as a URI without encoding, so this case expects the text to
	        	// already be a link.
	        	Intent intentY = new Intent(Intent.ACTION_VIEW, Uri.parse(singleLineQuery));
	        	((Activity)mContext).startActivityForResult(intentY, 121);
	        	break;	
        
        default:break;
        }
    	
    }

}
