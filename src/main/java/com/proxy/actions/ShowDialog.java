/*
 * Shows a picker dialog listing a contact's numbers or email addresses, then runs a call, SMS or
 * mail action on the entry the user taps. DialogShowContacts stores the request and AlphaList,
 * then builds and shows the dialog on the UI thread. The tap handler narrows request.contact to
 * the chosen entry and passes it to Dial, SMS or SendMail according to alphaList.actionType.
 * Pressing back instead posts a cancellation text to the TalkToEve message handler, so the Context
 * must be an Activity that is also a TalkToEve.
 */
package com.proxy.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.KeyEvent;

import com.proxy.eve.TalkToEve;
import com.proxy.utils.AlphaList;

import java.util.List;

public class ShowDialog {

	String ContactNumber;
	//call contactnumber & send message contactnumber
	int actions;
	AlertDialog ald,subbjectAld;
	Context mContext;
	int position;
	RequestData request;
	String messageBody = null;
	List<ContactDetail> contactdetlist;
	ContactListAdapter CLA;
	/**
	 * Set after the first back-key event, so later back events on this instance post no further
	 * cancellation message.
	 */
	boolean onetime=false;
	AlphaList alphaList;
	ActionsServiceDataProvider actionservice;

	ShowDialog(Context context, ContactListAdapter contactlistadapter, List<ContactDetail> contactlist)
	{
		mContext=context;
		contactdetlist = contactlist;
		CLA = contactlistadapter;
		actionservice = new ActionsServiceDataProvider(mContext);
	}
				
	/**
	 * Only records the message body and action value, and returns the position field unchanged.
	 */
	public int DialogShow(int value,String MessageBody)
	{
		messageBody = MessageBody;
		actions=value;
		return position;
	}
	public void DialogShowContacts(RequestData reqData,AlphaList AL)
	{
		alphaList=AL;
		request = reqData;
		((Activity) mContext).runOnUiThread(new Runnable() 
		{
            // Dialogs must be built and shown on the UI thread, hence the Activity cast and
            // runOnUiThread.
            public void run() 
            {
                //do your UI updates
            	ald=new AlertDialog.Builder(mContext)
				.setTitle("Select Number")
				.setAdapter(CLA, new DialogInterface.OnClickListener() 
				{									
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						switch (alphaList.actionType) 
						{
						case ActionProviderFactory.call:
							// which is the tapped adapter row and indexes request.contact
							// directly, so the adapter must list entries in the same order; the
							// list is then cut down to that one entry before Dial receives it.
							ContactNumber=request.contact.get(which);
							alphaList.blockShowresult = true;
							request.contact.clear();
							request.contact.add(ContactNumber);
							new Dial().call(request,mContext,alphaList);
							break;
						case ActionProviderFactory.sms:
							ContactNumber=request.contact.get(which);
							request.contact.clear();
							request.contact.add(ContactNumber);
							alphaList.blockShowresult = true;
							new SMS().sendSMS(request,mContext,alphaList);	
							break;
						case ActionProviderFactory.mail:
							ContactNumber=request.contact.get(which);
							request.contact.clear();
							request.contact.add(ContactNumber);
							alphaList.blockShowresult = true;
							new SendMail().sentMail(request,mContext);
							break;

						default:
							break;
						}
					}
				}).create();
            	// Applied after create() so mail pickers replace the default number title.
            	if(alphaList.actionType==ActionProviderFactory.mail){
            		ald.setTitle("Select email address");
            	}
            	ald.setOnKeyListener(new DialogInterface.OnKeyListener() {
            		
            		@Override
            		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            			switch(keyCode)
            			{
                		case KeyEvent.KEYCODE_BACK:
                			// onKey fires for both back key down and key up; the flag limits the
                			// cancellation message to the first of them.
                			if(!onetime){
                				Message msg = new Message();
                				if (alphaList.actionType == ActionProviderFactory.sms) {
                					msg.obj = "Message cancelled";
								} else if(alphaList.actionType == ActionProviderFactory.mail) {
									msg.obj = "Email cancelled";
								} else {
									msg.obj = "Call cancelled";
								}
                				
                				msg.what = 8;
                				((TalkToEve) mContext).messageHandler.sendMessage(msg);
                				
                			}else{
                				return false;
                			}
                			onetime=true;
            			}
            			// Returning false leaves the key unconsumed, so the dialog's default back
            			// handling still closes it.
            			return false;
            		}
            	});
            	ald.show();
            	
            }
		});
	}
}
