package com.elranor.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureLoader {

	/**
	 * Retrieves an OpenGL texture containing a copy of a given bitmap.
	 * @param context The context in which this renderer is living.
	 * @param source The bitmap to upload.
	 * @return The OpenGL texture ID.
	 */

	public static int loadTexture(Context context, Bitmap source) {
		final int[] textureHandle = new int[1];

		GLES20.glGenTextures(1, textureHandle, 0);

		// glGenTextures leaves 0 on failure, which is reported by the exception below.
		if (textureHandle[0] != 0)
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;

			final Bitmap bitmap = source.copy(source.getConfig(), false);

			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);

			// Nearest filtering needs no mipmaps, so only level 0 is uploaded.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

			// Format and type follow the bitmap's own config.
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

			bitmap.recycle();
		}

		if (textureHandle[0] == 0)
		{
			throw new RuntimeException("Error loading texture.");
		}

		return textureHandle[0];
	}
}
