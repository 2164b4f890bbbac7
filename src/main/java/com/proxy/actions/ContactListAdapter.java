/*
 * Shows a list of plain strings, such as one contact's phone numbers or email addresses, one per
 * row for a chooser.
 */
package com.proxy.actions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.proxy.eve.R;

import java.util.ArrayList;

/**
 * Custom list adapter for showing contacts
 */

public class ContactListAdapter extends ArrayAdapter<String>
{
	Context context;
	ArrayList<String> contactdetlist=new ArrayList<String>();
	LayoutInflater mInflator=null;

	/**
	 * The same list is handed to ArrayAdapter and kept in contactdetlist, so the row count and row
	 * text agree.
	 */
	public ContactListAdapter(Context context,final int layoutresourceId,ArrayList<String> Listcontact) 
	{
		super(context, layoutresourceId,Listcontact);
		contactdetlist=Listcontact;
		this.context=context;
		mInflator=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	@Override
		public View getView(final int position, final View view, final ViewGroup parent) {
			
			// Each call inflates a new contactlistitem row and fills contact_name with the string
			// at position; the passed view is not reused.
			View rowView = mInflator.inflate(R.layout.contactlistitem, null);
			String contactholder = contactdetlist.get(position);
			((TextView)rowView.findViewById(R.id.contact_name)).setText(contactholder);
			
			return rowView;
		}
	
	

}
