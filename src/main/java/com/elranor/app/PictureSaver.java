/*
 * Camera callback that turns a captured JPEG into an upright image, writes it to a new media file
 * and opens the Edit activity on it. rotateImage decodes the bytes, rotates them by 270 or 90
 * degrees depending on which camera took the shot, and re-encodes them as JPEG. onPictureTaken
 * saves those bytes and passes the file path and the Cam's type to Edit. If no output file can be
 * created, it shows a toast and finishes the Cam activity instead.
 */
package com.elranor.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;
import android.widget.Toast;

import com.elranor.camera.CameraUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class PictureSaver implements Camera.PictureCallback {
	final Cam cam;
	private final String tag;
	
	PictureSaver(Cam cam){
		this.cam = cam;
		this.tag = "Picture callback";
	}
	
	private byte[] rotateImage(byte[] data){
		
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		Matrix mat = new Matrix();
		// Rotates 270 degrees when the front camera is the only one, or when both exist and the
		// front one is active; every other case, including a back-only device, rotates 90.
		if((cam.hasFrontCamera && !cam.hasBackCamera) || (cam.hasFrontCamera && cam.hasBackCamera && cam.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)){
			mat.setRotate(270);
		}else{
			mat.setRotate(90);
		}
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
		
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// Quality 100 keeps recompression loss low; recycle frees the bitmap's pixels once they
		// have been encoded.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
		bitmap.recycle();
		return outStream.toByteArray();
	}
	
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		byte[] rotatedImageData = rotateImage(data);
        File pictureFile = CameraUtils.getOutputMediaFile(1);
        
        if (pictureFile == null){
        	String error = "Error creating media file, storage inaccessible. You might need to get an SD Card.";
            Toast.makeText(cam, error, Toast.LENGTH_LONG).show();
            cam.finish();
            return;
        } 

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pictureFile);
            fos.write(rotatedImageData);
            
            Intent intent = new Intent(cam.getBaseContext(), Edit.class);
            intent.putExtra("path", pictureFile.getAbsolutePath());
            intent.putExtra("type", cam.type);
            // Edit starts only if opening and writing did not throw; exceptions are only logged,
            // and no activity is opened after them.
            cam.startActivity(intent);
            
        } catch (FileNotFoundException e) {
            Log.d(tag, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(tag, "Error accessing file: " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.d(tag, "Error closing file: " + e.getMessage());
                }
            }
        }
	}

}
