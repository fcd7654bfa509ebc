/*
 * Makes the Share video loop by turning on looping once the player is prepared.
 */
package com.elranor.app;

import android.media.MediaPlayer;

class ShareLoopListener implements MediaPlayer.OnPreparedListener {
	final Share share;
	
	ShareLoopListener(Share share){
		this.share = share;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.setLooping(true);
	}
	
}
