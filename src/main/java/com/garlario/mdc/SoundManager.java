/*
 * Preloads three short sounds, one MediaPlayer each, and plays one by index: 0 bell, 1 tock, 2
 * tink.
 */
package com.garlario.mdc;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

public class SoundManager {
	
	private MediaPlayer mp0 = null, mp1 = null, mp2 = null;
	
	public SoundManager(Context c) {
		MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
			}
		};


		mp0 = MediaPlayer.create(c, R.raw.bell);
		mp1 = MediaPlayer.create(c, R.raw.tock);
		mp2 = MediaPlayer.create(c, R.raw.tink);
		
		mp0.setOnCompletionListener(listener);
		mp1.setOnCompletionListener(listener);
		mp2.setOnCompletionListener(listener);

	}
	
	public void playSound(int index) {
		Log.d("SoundManager", "Playing " + index);
		
		// Any index other than 0, 1 or 2 is only logged.
		switch(index)
		{
		case 0:
			// Rewinding first makes a repeat call play from the start, whether the sound is still
			// playing or has finished.
			mp0.seekTo(0);
			mp0.start();
			break;
		case 1:
			mp1.seekTo(0);
			mp1.start();
			break;
		case 2:
			mp2.seekTo(0);
			mp2.start();
			break;
		}
	}
	
	/**
	 * Released players cannot be used again, so playSound must not be called after this.
	 */
	public void release() {
		mp0.release();
		mp1.release();
		mp2.release();
	}

}
