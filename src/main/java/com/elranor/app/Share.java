/*
 * Activity that plays back a finished video in a loop and lets the user share it, delete it or
 * return to Main. The "path" extra names a source file, and the video that is played and shared is
 * the same-named file in the ElraNor folder under the public pictures directory. Both files are
 * kept in fields for ShareDeleteListener. The view fills the screen width with a height that keeps
 * the video's aspect ratio, and the video is reloaded on every resume.
 */
package com.elranor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.elranor.preferences.AppPreferences;
import com.elranor.support.AppUtils;
import com.elranor.support.ToolbarTooltips;

import java.io.File;
import java.io.IOException;

public class Share extends Activity {
	File videoFile;
	File sourceFile;
	
	private void updateBannerVisibility(){
		if(AppPreferences.isFullVersion(this)){
			findViewById(R.id.bannerNotice).setVisibility(View.GONE);
		}else{
			findViewById(R.id.bannerNotice).setVisibility(View.VISIBLE);
		}
	}
	
	private void loadVideo(String filename){
		VideoView view = (VideoView)findViewById(R.id.video);

		AppUtils.getInstance().initDisplayMetrics(this);
		int screenWidth = AppUtils.getInstance().getScreenWidth();
		int screenHeight = AppUtils.getInstance().getScreenHeight();
		
		// Scale the view height to keep the video's aspect ratio at full screen width
		MediaPlayer player = new MediaPlayer();
		try{
			player.setDataSource(filename);
			player.prepare();
			int videoWidth = player.getVideoWidth();
			int videoHeight = player.getVideoHeight();
			// Example: a 640x480 video on a 1080-wide screen gives 480*1080/640 = 810. When the
			// width is 0, or setDataSource or prepare throws, the height stays the full screen
			// height.
			if(videoWidth > 0){
				screenHeight = videoHeight * screenWidth / videoWidth;
			}
		}catch(IOException e){}
		// The probe player is used only to read the video's dimensions and is released before the
		// VideoView loads the file.
		player.release();
	
		view.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight));
		view.setVideoPath(filename);
		view.requestFocus();
		// ShareLoopListener turns on looping once the view's player is ready.
		view.setOnPreparedListener(new ShareLoopListener(this));
		view.start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		String filename = getIntent().getStringExtra("path");
		
		// Only the file name of the source path is kept; the video itself is looked up under
		// Pictures/ElraNor by that name.
		sourceFile = new File(Uri.parse(filename).getPath());
		filename = sourceFile.getName();
		File sdcard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File file = new File(sdcard, "ElraNor");
		// Creates the ElraNor folder if it does not exist.
		file.mkdirs();
		videoFile = new File(file, filename);
		
		ToolbarTooltips.attachTooltips(findViewById(R.id.share), this);
		
		// onResume, which follows onCreate, loads the video again.
		loadVideo(videoFile.getAbsolutePath());
	
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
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
	
	@Override
	protected void onResume(){
		super.onResume();
		
		loadVideo(videoFile.getAbsolutePath());
		updateBannerVisibility();
	}
	
	
	public void onShare(View v){
		Uri uri = Uri.fromFile(videoFile);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("video/*");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		// Sends the video as a stream to any app that accepts video types.
		startActivityForResult(share, 1);
	}
	
	public void onDone(View v) {
		Intent intent = new Intent(this, Main.class);
		// CLEAR_TOP returns to an existing Main in the task and drops the activities above it,
		// rather than stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		overridePendingTransition(R.anim.activity_slide_out_enter, R.anim.activity_slide_out_leave);
		finish();
	}
	
	public void onDelete(View v){
		DialogInterface.OnClickListener deleteListener = new ShareDeleteListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		
		builder.setMessage("Are you sure?").setPositiveButton("Yes", deleteListener)
		    .setNegativeButton("No", deleteListener).show();
	}
}
