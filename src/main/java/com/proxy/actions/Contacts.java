/*
 * Finds contacts whose display name starts with the spoken text and fills the caller's AlphaList
 * with them, reading at most 10 rows. getContactList queries the contacts provider by name prefix;
 * for mail it keeps contacts with email addresses, for other codes contacts with a phone number,
 * and reads those values. When nothing matches it moves the last word onto a stack and recurses,
 * and the dropped words become actionData, the message body. The stack and StackFlag are fields so
 * that recursive calls share them.
 */
package com.proxy.actions;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.proxy.utils.AlphaList;

import java.util.Stack;

public class Contacts     
{
	/**
	 * Words removed from the end of the query, latest on top, so popping restores their spoken
	 * order.
	 */
	Stack<String> stack= new Stack<String>();
	AlphaList alphaList=new AlphaList();
	/**
	 * Set once actionData holds a body; shared across recursion so outer calls keep what an inner
	 * call set.
	 */
	boolean StackFlag=false;
	
  /**
   * Returns AL itself; actionData is rebuilt from the stack, kept for sms when already set, or
   * else emptied.
   */
  public   AlphaList getContactList(String searchTags, Context context,int actionType,AlphaList AL)
	{
		// Runs of anything other than letters, digits, comma and period become one space, e.g.
		// "O'Neil" becomes "O Neil" before the prefix match.
		String cleanTags=searchTags.replaceAll("[^a-zA-Z0-9,.]+", " ");
              
        String[] projection = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER
        };
        alphaList=AL;
        alphaList.contactdetlist.clear();
        ContentResolver cr = context.getContentResolver();
        // Matches display names that begin with the cleaned text, so "Jo" finds both "John" and
        // "Joan".
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, projection,ContactsContract.Contacts.DISPLAY_NAME + " LIKE '" +cleanTags+"%'", null, null);
       
        if (cursor.getCount() > 0) 
        {
        	int counter = 0;
        	
            while (cursor.moveToNext())
            {   
                counter++;
              
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                
                int phoneCount = Integer.parseInt(hasPhone);
                // Other types skip contacts without a phone number. Mail reads addresses
                // instead and skips contacts that have none.
                if (phoneCount > 0&&actionType !=ActionProviderFactory.mail)
                {
                    String[] phones = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                    // managedQuery ties the phone cursor to the Activity, which is why it is
                    // released from management before closing below.
                    Cursor phoneCursor = ((Activity)context).managedQuery(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phones,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID +"=?",
                            new String[]{String.valueOf(id)}, null);
                    // The contact is listed once its phone flag is set, before its numbers are
                    // read.
                    ContactDetail contactdata = new ContactDetail();
                    contactdata.id=id;
                    contactdata.name=name;
                    alphaList.contactdetlist.add(contactdata);
                    alphaList.contactFlag=true;
                    
                    if (phoneCursor.moveToFirst()) {
                        while (!phoneCursor.isAfterLast()) {
                            int phoneFieldColumnIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            if(phoneFieldColumnIndex > -1){
                            String value = phoneCursor.getString(phoneFieldColumnIndex);
                            phoneCursor.moveToNext();                          
                            contactdata.phoneNumbers.add(value);
                            
                            
                            }
                        }
                    }
                    if (phoneCursor!= null && !phoneCursor.isClosed()) {
                        ((Activity)context).stopManagingCursor(phoneCursor);
                        phoneCursor.close();
                    }
                }
                else if(actionType ==ActionProviderFactory.mail)
                {
                	// Email rows for this contact id; the DATA column holds the address.
                	Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                	ContactDetail contactdata1 = new ContactDetail();
                    contactdata1.id=id;
                    contactdata1.name=name;
                	while (emails.moveToNext()) 
                               { 
                	    contactdata1.emailList.add(emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                	           }
                	// A contact without an address is left out of the mail list.
                	if(contactdata1.emailList.size()>0)
                	{
                		alphaList.contactdetlist.add(contactdata1);
                		alphaList.contactFlag=true;
                	}
                	emails.close();
                }
                // counter counts every row read, listed or not, so at most 10 rows are examined.
                if (counter ==10) {
                    break;
                }
           }        
        }
        else
        {
        	// No match: move the last word onto the stack and retry with the rest
        	try{
            	if(searchTags.length()>0)
            	{
            		// Trace: "John call me back" with no match pushes "back" and retries "John
            		// call me", then pushes "me", and so on until "John" matches. With one
            		// unmatched word, lastIndexOf gives -1, the word is pushed, and substring(0,
            		// -1) throws into the empty catch, ending the recursion.
            		int index=searchTags.lastIndexOf(" ")+1;
            		String str=searchTags.substring(index).trim();          		
            		
            		stack.push(str);
            		
            		getContactList(searchTags.substring(0,searchTags.lastIndexOf(" ")).trim(),context, actionType, alphaList);
            	}
            	}
            	catch(Exception e)
            	{}
        }
        cursor.close();
        
        // An sms body already set on the AlphaList survives when no words were dropped.
        if(alphaList.actionType==ActionProviderFactory.sms)
        {
        	if(alphaList.actionData.length()>0)
        	{
        		StackFlag=true;
        	}
        }
        if(stack.size() > 0)
        {
        	alphaList.actionData="";
        	// Pops in reverse push order, so the trace above gives actionData "call me back " with
        	// a trailing space; only the innermost call finds the stack non-empty.
        	while(!stack.empty())
        	{
        		alphaList.actionData+=stack.pop()+ " ";
        		StackFlag=true;
        	}
        }
        else if(!StackFlag)
        {
        	alphaList.actionData="";
        }
        
        
        return alphaList;
	}
}
