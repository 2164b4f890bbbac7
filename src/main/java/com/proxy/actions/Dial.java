/*
 * Opens the dialer on a chosen contact's first number when TalkToEve reports a usable SIM;
 * otherwise, or on any exception, it sends the activity handler a what=8 "Service not available."
 * message.
 */
package com.proxy.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.proxy.eve.TalkToEve;
import com.proxy.utils.AlphaList;

public class Dial 
{
	public void call(RequestData requestData,Context context,AlphaList AL)
	{
		
        try
        {
            
            if(((TalkToEve)context).simState())
            {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only fills in the trimmed first number, and the user still presses
                // call. An empty list throws here and lands in the catch, which also clears
                // actionData.
                dialIntent.setData(Uri.parse("tel:" + requestData.contact.get(0).trim()));
                ((Activity)context).startActivityForResult(dialIntent,808);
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
