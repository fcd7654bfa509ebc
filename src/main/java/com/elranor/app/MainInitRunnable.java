/*
 * Runnable that calls SoundPlayer.getInstance for its side effect, discarding the result, then
 * runs FfmpegInstaller.install, both with Main as context.
 */
package com.elranor.app;

import com.elranor.audio.SoundPlayer;
import com.elranor.video.FfmpegInstaller;

class MainInitRunnable implements Runnable {
	final Main mainActivity;
	
	MainInitRunnable(Main mainActivity){
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void run() {
		SoundPlayer.getInstance(mainActivity);
		FfmpegInstaller.install(mainActivity);
	}

}
