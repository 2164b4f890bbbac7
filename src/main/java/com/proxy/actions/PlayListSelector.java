/*
 * Matches spoken text against music in external media and returns up to 10 tracks in the caller's
 * AlphaList. Each match becomes a ContactDetail whose id is the file path and whose name is the
 * best label found, so music results share the contact list type. The playlist field is cleared
 * and refilled on each call, then assigned as AL.contactdetlist.
 */
package com.proxy.actions;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.proxy.utils.AlphaList;

import java.util.ArrayList;
import java.util.List;

public class PlayListSelector {
List<ContactDetail> playlist = new ArrayList<ContactDetail>();
public AlphaList PlaySongsFromAPlaylist(Context mContext, String playlistName,AlphaList AL) 
{
    // Lowercased and trimmed, so "  Blue Sky " becomes "blue sky".
    String Name=(playlistName.toLowerCase()).trim();   
    // No name ("play song") finds nothing, so the caller asks for one; "%" alone would match every file.
    if(Name.equals(""))
    	return AL;

    String[] proj2 = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.Media.TITLE

    };
    
    String selection2;
    Uri uri=MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    String artist_name;
    String album;
    String songtitle;
    int counter=0;
    playlist.clear();
    
    try
    {
        // Only music rows whose artist, album or title starts with the name; the three
        // placeholders take the same pattern, e.g. blue sky%.
        selection2 = "is_music=1 AND ("+
        		MediaStore.Audio.AudioColumns.ARTIST + " LIKE ? OR "+MediaStore.Audio.AudioColumns.ALBUM + " LIKE ? OR "+MediaStore.Audio.Media.TITLE + " LIKE ?)";
        String[] selectionArgs2 = {Name+"%", Name+"%", Name+"%"};

        Cursor PlayListResultCursor =    mContext.getContentResolver().query(uri,proj2,selection2, selectionArgs2, null);

        while (PlayListResultCursor.moveToNext())
        {
            artist_name= PlayListResultCursor.getString(PlayListResultCursor .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
            album= PlayListResultCursor.getString(PlayListResultCursor .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM));
            songtitle= PlayListResultCursor.getString(PlayListResultCursor .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            
            System.gc();
            String file_path=PlayListResultCursor.getString(PlayListResultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            
            ContactDetail contactdata = new ContactDetail();
    		// id holds the file path rather than a database id.
    		contactdata.id=file_path;
    		// The label falls back from title to album to artist; if all are empty, name stays
    		// unset.
    		if(!songtitle.equals(""))
    		{
    			contactdata.name=songtitle;
    				
    		}
    		else if(!album.equals(""))
    		{
    			contactdata.name=album;
    			
    		}
    		else if(!artist_name.equals(""))
    		{
    			contactdata.name=artist_name;
    			
    		}
    		
    		AL.contactFlag=true;
    		playlist.add(contactdata);
            
            counter++;
            // Stops after 10 rows.
            if (counter ==10) {
                break;
            }
        }
        PlayListResultCursor.close();
        
        // AL.contactdetlist now refers to this object's playlist list; with no rows it becomes
        // empty.
        AL.contactdetlist= playlist;
        
  return AL;
    }

    catch (Exception e) 
    {
    	// A failure, such as a missing column, leaves AL.contactdetlist as it was.
    	Log.i("PlayListSelector","Album select exception");
        
    }
	return AL;
}
}
