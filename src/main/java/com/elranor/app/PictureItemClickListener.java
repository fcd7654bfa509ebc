/*
 * Gallery tap handler for the CustomCarrot activity; it opens a yes/no delete confirmation whose
 * two buttons share one DeletePictureListener bound to the tapped position.
 */
package com.elranor.app;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class PictureItemClickListener implements AdapterView.OnItemClickListener {
	final CustomCarrot activity;
	
	PictureItemClickListener(CustomCarrot activity){
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, final View v, final int position, long id){
		// A single listener serves both buttons and tells them apart by its which argument.
		DeletePictureListener dialogClickListener = new DeletePictureListener(this, position);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("Do you want to delete this picture?").setPositiveButton("Yes", dialogClickListener)
		    .setNegativeButton("No", dialogClickListener).show();
	}
}
