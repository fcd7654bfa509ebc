/*
 * Answers Share's delete confirmation: on yes it removes both the played video and its source
 * file, asks the media scanner to rescan the video path and closes Share.
 */
package com.elranor.app;

import android.content.DialogInterface;
import android.media.MediaScannerConnection;

class ShareDeleteListener implements DialogInterface.OnClickListener {
	final Share share;
	
	ShareDeleteListener(Share share){
		this.share = share;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	    switch (which){
	    case DialogInterface.BUTTON_POSITIVE:
	    	// The path is read before deletion because the scan needs it afterwards.
	    	String path = share.videoFile.getAbsolutePath();
	    	share.videoFile.delete();
	    	share.sourceFile.delete();
	    	MediaScannerConnection.scanFile(share.getApplicationContext(), new String[]{path}, null, null);
	        share.finish();
	        break;

	    case DialogInterface.BUTTON_NEGATIVE:
	        //Do nothing;
	        break;
	    default:
	    	break;
	    }
	}
	
}
