/*
 * Started service that plays one audio file from the "filename" extra and stops itself when the
 * track ends.
 */
package com.proxy.actions;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

public class MusicPlayer extends Service {

	public MediaPlayer mpObject;
	Context mContext;
	Intent myIntent;
	String mFilename;
		
	@Override
	public void onCreate()  {
	    super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		mFilename = intent.getStringExtra("filename");
		PlayMusic(mFilename);
	}

	/**
	 * Reuses one MediaPlayer: each start resets it, so the current track stops before the next
	 * loads; a null path stops playback and returns.
	 */
	public void PlayMusic(String DataStream)
	{
		
		if (mpObject==null)
		{
			mpObject = new MediaPlayer();
		}
		else
		{
			mpObject.reset();
		}
		
		if(DataStream==null)
			return;
		
		try {
			mpObject.setDataSource(DataStream);
			// prepare runs synchronously on the main thread before start.
			mpObject.prepare();
			mpObject.start();
			
			mpObject.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

	            @Override
	            public void onCompletion(MediaPlayer mp) 
	            {
	               // Stopping the service leads to onDestroy, which releases the player.
	               stopSelf();
	            }
			});			
		 }catch (Exception e) {
			Log.i("Exception","File correpted");			
		}
	}
	
	@Override
	public void onDestroy()  {		
		if(mpObject != null)
			mpObject.release();			
	    super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent arg0) {
		// No binding; the service is used only through startService.
		return null;
	}
}
