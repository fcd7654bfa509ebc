/*
 * Handles the yes/no answer of the picture-delete dialog: on yes it deletes the file behind the
 * stored gallery position, asks the media scanner to rescan that path and reloads the gallery; any
 * other button does nothing.
 */
package com.elranor.app;

import android.content.DialogInterface;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.IOException;

class DeletePictureListener implements DialogInterface.OnClickListener {
	final PictureItemClickListener parent;
	final int position;
	
	DeletePictureListener(PictureItemClickListener parent, int position){
		this.parent = parent;
		this.position = position;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	    switch (which){
	    case DialogInterface.BUTTON_POSITIVE:

	    	// The path is looked up at click time from the position captured when the dialog
	    	// opened, so the adapter must still hold the same entry at that index.
	    	String path = parent.activity.adapter.getPath(position);
	    	// Strip the URI scheme prefix to get the file path
	    	File target = new File(path.substring(8));
	    	try {
				// Canonicalising can throw IOException, which is only printed; the rescan and
				// gallery reload still run afterwards.
				target.getCanonicalFile().delete();
			} catch (IOException e) {
				e.printStackTrace();
			}

	    	MediaScannerConnection.scanFile(parent.activity.getApplicationContext(), new String[]{path}, null, null);

			parent.activity.loadGallery();
	        break;

	    case DialogInterface.BUTTON_NEGATIVE:
	        //Do nothing;
	        break;
	    default:
	    	break;
	    }
	}

}
