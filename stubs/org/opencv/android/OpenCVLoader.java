/*
 * Stand-in for the Android part of OpenCV, which is not served for the JVM: it loads the native
 * library of the served org.openpnp:opencv package.
 */

package org.opencv.android;

import nu.pattern.OpenCV;

public class OpenCVLoader {
	public static boolean initDebug() {
		try {
			OpenCV.loadLocally();
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
