/*
 * Opens the Share activity for a tapped list entry, passing the adapter's path at that position as
 * the "path" extra, which Share.onCreate reads to locate the video.
 */
package com.elranor.app;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class MainItemClickListener implements AdapterView.OnItemClickListener {
	final Main mainActivity;
	
	MainItemClickListener(Main mainActivity){
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id){
		Intent intent = new Intent(parent.getContext(), Share.class);
        intent.putExtra("path", mainActivity.adapter.getPath(position));
        mainActivity.startActivity(intent);
        // Called right after startActivity to replace the default transition with the slide-in
        // pair.
        mainActivity.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_leave);
        
	}
}
