/*
 * Stand-in for the image loader's configuration under the name the app calls: it hands on to
 * Universal Image Loader's ImageLoaderConfiguration.
 */

package com.a.a.b;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class h {
	final ImageLoaderConfiguration configuration;

	h(ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}
}
