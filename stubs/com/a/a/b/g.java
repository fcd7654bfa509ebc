/*
 * Stand-in for the image loader under the names the app calls: it hands on to Universal Image
 * Loader's ImageLoader.
 */

package com.a.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class g {
	private static final g instance = new g();

	public static g a() {
		return instance;
	}

	/** Initializes the loader; later calls keep the first configuration. */
	public void a(h config) {
		ImageLoader.getInstance().init(config.configuration);
	}

	/** Loads the image at the URI into the view. */
	public void a(String uri, ImageView view, d_2 options) {
		ImageLoader.getInstance().displayImage(uri, view, options.options);
	}
}
