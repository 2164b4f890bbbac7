/*
 * Opens the messaging app with the chosen number and spoken body filled in when TalkToEve reports
 * a usable SIM. Otherwise it sends the handler a what=8 "Service not available." message; an
 * exception does the same and also clears AL.actionData.
 */
package com.proxy.actions;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.proxy.eve.TalkToEve;
import com.proxy.utils.AlphaList;

public class SMS 
{
	String smsStatus="";
	Context mContext;

    PendingIntent sentPI;
    PendingIntent deliveredPI;
    public void sendSMS(RequestData requestData,Context context,AlphaList AL)
	{
        try
        {
        	if(((TalkToEve)context).simState())
        	{
            // The sms: URI carries the first number and the "sms_body" extra prefills the text;
            // the user sends it from the composer.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + requestData.contact.get(0)));
            sendIntent.putExtra("sms_body", requestData.data);
            ((Activity) context).startActivityForResult(sendIntent,488);
        	}
        	else
            {
            	Message simAbsent =new Message();
            	simAbsent.obj="Service not available.";
            	simAbsent.what=8;
            	((TalkToEve)context).messageHandler.sendMessage(simAbsent);
            }
            
        }
        catch(Exception e)
        {
        	AL.actionData="";
        	Message simAbsent =new Message();
        	simAbsent.obj="Service not available.";
        	simAbsent.what=8;
        	((TalkToEve)context).messageHandler.sendMessage(simAbsent);

        }

	}
}
