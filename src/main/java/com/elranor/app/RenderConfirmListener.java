/*
 * Positive button of the first-render brightness notice: it clears the first-render flag so the
 * notice appears once, then pauses the music and starts recording on the Render view.
 */
package com.elranor.app;

import android.content.DialogInterface;

import com.elranor.audio.SoundPlayer;
import com.elranor.preferences.AppPreferences;

class RenderConfirmListener implements DialogInterface.OnClickListener {
	final Render render;
	
	RenderConfirmListener(Render render){
		this.render = render;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		AppPreferences.setFirstRender(render, false);
		SoundPlayer.getInstance(render).pause();
		render.surfaceView.startRecording();
	}
}
