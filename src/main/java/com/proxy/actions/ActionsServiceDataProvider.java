/*
 * Carries out an action once its target is known. setActions switches on the same codes as
 * ActionProviderFactory: call, sms and mail open a ShowDialog chooser when the RequestData holds
 * several numbers or addresses, or else go straight to Dial, SMS or SendMail; music starts the
 * MusicPlayer service; translator runs the factory again. SDG and CLA hold the last chooser and
 * adapter built.
 */
package com.proxy.actions;

import android.content.Context;
import android.content.Intent;

import com.proxy.utils.AlphaList;

public class ActionsServiceDataProvider 
{
    ShowDialog SDG;
    ContactListAdapter CLA;
    Context mContext; 
    
    public ActionsServiceDataProvider(Context context)
    {
    	mContext=context;
    }
	
	 public void setActions(RequestData requestData,int actionType,AlphaList AL)
     {
     	switch(actionType)
     	{
     	case ActionProviderFactory.call:
     		// The else branch also takes an empty list; Dial then fails on the first entry and
     		// reports "Service not available."
     		if(requestData.contact.size()>1)
     		{
     			//Show option Dialog for selecting contacts
     			CLA=new ContactListAdapter(mContext,1,requestData.contact);
     	        SDG=new ShowDialog(mContext,CLA,null);
     	        SDG.DialogShowContacts(requestData,AL);
     			
     		}
     		else
     		{
     			//Make direct call
     			if(requestData.directAccessFlag)
     			{
     				// Clears the action code on the shared AlphaList before handing off.
     				AL.actionType = 0;
     			}
     			Dial dialObj=new Dial();
     			dialObj.call(requestData, mContext,AL);
     			
     		}
     		
     		break;
     		
     	case ActionProviderFactory.sms:
     		if(requestData.contact.size()>1)
     		{
     			//Show option Dialog for selecting contacts
     			CLA=new ContactListAdapter(mContext,1,requestData.contact);
     	        SDG=new ShowDialog(mContext,CLA,null);
     	        SDG.DialogShowContacts(requestData,AL);
     			
     		}
     		else
     		{
     			if(requestData.directAccessFlag)
     			{
     				AL.actionType = 0;
     			}
     			//Open the SMS composer
     			SMS sms=new SMS();
     			sms.sendSMS(requestData, mContext,AL);
     		}
     		
     		break;
     	case ActionProviderFactory.mail:
     		if(requestData.contact.size()>1)
     		{
     			CLA=new ContactListAdapter(mContext,1,requestData.contact);
     	        SDG=new ShowDialog(mContext,CLA,null);
     	        SDG.DialogShowContacts(requestData,AL);
     		}
     		else
     		{
     			if(requestData.directAccessFlag){
     				AL.actionType = 0;
     			}
     			//Open the mail chooser
     			SendMail sentMail=new SendMail();
     			sentMail.sentMail(requestData, mContext);
     		}
     		break;
     		
     	case ActionProviderFactory.music:
     		Intent localMediaPlayerIntent = new Intent(mContext, MusicPlayer.class);
     		// MusicPlayer reads this "filename" extra in onStart and plays it as a path or URL.
     		localMediaPlayerIntent.putExtra("filename", requestData.audioUrl);
 			mContext.startService(localMediaPlayerIntent);
 			break;
 			
     	case ActionProviderFactory.wikisearch:
    		
    		break;
    		
     	case ActionProviderFactory.reminder:
     		break;
     		
     	case ActionProviderFactory.translator:
     		// Re-enters a new factory with the action code and text stored on the AlphaList.
     		new ActionProviderFactory(mContext).actionsProvider(requestData.alphaList.actionType, requestData.alphaList.actionData, requestData.alphaList);
     		break;
     	
     	default:
     		break;
     	}
     }

}
