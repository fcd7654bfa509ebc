/*
 * Activity that previews the scene on an SMBGLSurfaceView and lets the user change its style,
 * size, music track, light level and sound before recording. The "day" extra and the width of
 * FaceLandmarks.bitmap configure the view, so that bitmap must be set before this activity starts.
 * Background music pauses and resumes with the activity's lifecycle. onDone pauses the music and
 * starts recording, going through a one-time brightness notice on the first render.
 */
package com.elranor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranor.audio.RecordController;
import com.elranor.audio.SoundPlayer;
import com.elranor.opengl.SMBGLSurfaceView;
import com.elranor.preferences.AppPreferences;
import com.elranor.support.FaceLandmarks;
import com.elranor.support.ToolbarTooltips;

public class Render extends Activity {
	SMBGLSurfaceView surfaceView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_render);
		
		// Defaults to day when the launching intent carries no "day" extra.
		boolean isDay = getIntent().getBooleanExtra("day", true);
		
		surfaceView = (SMBGLSurfaceView)findViewById(R.id.glView);
		surfaceView.setDay(isDay);
		
		// Square surface sized to the source picture's width
		surfaceView.setLayoutParams(new FrameLayout.LayoutParams(FaceLandmarks.bitmap.getWidth(), FaceLandmarks.bitmap.getWidth()));
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Keeps the screen on so the device does not sleep during the preview.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		SoundPlayer.getInstance(this).play(this, R.raw.fast, true);
		ToolbarTooltips.attachTooltips(findViewById(R.id.mainToolbarWrapper), this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Home closes this screen with the slide-out animation, about opens About, and any other item
	 * goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch(item.getItemId()){
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.activity_slide_out_enter, R.anim.activity_slide_out_leave);
				ret = true;
				break;
			case R.id.action_about:
				startActivity(new Intent(this, About.class));
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	public void onBack(View v){
		onBackPressed();
	}
	
	public void onCarrotStyle(View v){
		surfaceView.setUseFiles(false);
	}
	
	/**
	 * File-based custom styles are enabled only in the full version; otherwise an info dialog is
	 * shown and the view keeps its current style.
	 */
	public void onOwnCarrotStyle(View v){
		if(AppPreferences.isFullVersion(this)){
			surfaceView.setUseFiles(true);
		}else{
			AlertDialog dia = new AlertDialog.Builder(this)
				.setTitle("Upgrade")
				.setMessage("You'll need to upgrade the app to full version before you can use this feature.")
				.setPositiveButton("Ok", new RenderDismissListener(this))
				.setIcon(android.R.drawable.ic_dialog_info)
				.show();
		}
	}
	
	public void onSize(View v){
		surfaceView.onTap();
	}
	
	public void onSoundSelector(View v){
		RecordController.getInstance().bind(this);
	}
	
	public void onSpeed(View v){
		surfaceView.nextMusicTrack();
	}
	
	public void onLight(View v){
		surfaceView.nextLightLevel();
	}
	
	public void onDone(View v){
		// On the first render the dialog's RenderConfirmListener clears the flag and starts
		// recording itself; later renders start at once.
		if(AppPreferences.isFirstRender(this)){
			AlertDialog dia = new AlertDialog.Builder(this)
				.setTitle("Brightness")
				.setMessage("You're about to create a video for the first time.\n\n"
						+ "Please make sure that your brightness settings aren't maxed out and that everything looks "
						+ "alright - people with devices of poorer quality might have trouble viewing the video if it's too dark. Have fun!")
				.setPositiveButton("Sure!", new RenderConfirmListener(this))
				.setIcon(android.R.drawable.ic_dialog_info)
				.show();
		}else {
			// Same pause-then-record order as RenderConfirmListener uses.
			SoundPlayer.getInstance(this).pause();
			surfaceView.startRecording();
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		
		// The GL view and the music pause together here and resume together in onResume.
		surfaceView.onPause();
		SoundPlayer.getInstance(this).pause();
	}
	
	
	@Override
	protected void onResume(){
		super.onResume();
		
		surfaceView.onResume();
		SoundPlayer.getInstance(this).resume(this);
		
		// Re-checked on every resume, so an upgrade made while this screen was away shows when
		// returning.
		ImageView upgrade = (ImageView)findViewById(R.id.carrotOwn);
		TextView text = (TextView)findViewById(R.id.upgradeToFull);
		
		if(AppPreferences.isFullVersion(this)){
			upgrade.setBackgroundResource(R.drawable.owncarrot);
			text.setVisibility(View.INVISIBLE);
		}else{
			upgrade.setBackgroundResource(R.drawable.owncarrotdisabled);
			text.setVisibility(View.VISIBLE);
		}
		
		// Both record controls are made fully transparent each time the screen resumes.
		findViewById(R.id.soundRecordButton).setAlpha(0);
		findViewById(R.id.soundRecordButtonDescription).setAlpha(0);
	}
}
