/*
 * Builds a send intent to the first email address with the spoken subject and body and shows a
 * chooser titled "SEND MAIL"; failures are only logged.
 */
package com.proxy.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SendMail 
{
	public void sentMail(RequestData requestData,Context cxt)
    {
        try
        {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // EXTRA_EMAIL takes an array, here of one address; an empty list throws and is logged
            // below.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { requestData.contact.get(0) });
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, requestData.subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, requestData.data);
            emailIntent.setType("text/html");
            ((Activity) cxt).startActivityForResult(Intent.createChooser(emailIntent, "SEND MAIL"),488);
        }
        catch (Exception e)
        {
            Log.e("Dial", "email failed");
        }
    }
}
