/*
 * Searches external media for audio whose title begins with the given text and returns one
 * MusicFile per match, holding title, display name, artist, album and file path.
 */
package com.proxy.actions;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

public class MusicList {
	private Context mContext;
	
	public MusicList(Context c){
          	mContext = c;
		}
	
	public  ArrayList<MusicFile> searchMusic(String searchTags)
	{
        ArrayList<MusicFile> musicListArrayList = new ArrayList<MusicFile>();
        String[] projection = {MediaStore.Audio.Media.TITLE,MediaStore.Audio.Media.DISPLAY_NAME,MediaStore.Audio.Media.ARTIST,MediaStore.Audio.Media.ALBUM,MediaStore.Audio.Media.DATA};      
        String selection = MediaStore.Audio.Media.TITLE + " LIKE ? ";
        // The prefix is bound as an argument, so "love" becomes the pattern love%; the cursor is
        // managed by the Activity, which is why it is released from management before closing.
        Cursor searchResultCursor = ((Activity)mContext).managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, new String[]{searchTags + "%"}, null);
        
       if(searchResultCursor.moveToFirst())
        {
         MusicFile musicDetail;
        do
         {                      
            musicDetail = new MusicFile();
            // Columns are read by position, so these indexes must follow the projection order
            // above.
            musicDetail.name = searchResultCursor.getString(0);
            musicDetail.displayName = searchResultCursor.getString(1);
            musicDetail.artistName = searchResultCursor.getString(2);
            musicDetail.albumTitle = searchResultCursor.getString(3);
            musicDetail.pathtoFile = searchResultCursor.getString(4);
            musicListArrayList.add(musicDetail); 
        }
        while(searchResultCursor.moveToNext());
        
        }
        if (searchResultCursor != null)
        {
        ((Activity)mContext).stopManagingCursor(searchResultCursor);
        searchResultCursor.close();
        }
        return musicListArrayList;

    }
}
