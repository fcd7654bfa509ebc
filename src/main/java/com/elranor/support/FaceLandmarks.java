package com.elranor.support;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.elranor.model.DetectedRegion;

/**
 * Process-wide static state shared between detection and the screens that read the landmarks. The
 * points are mutable, and detectLandmarks adjusts left and right in place.
 */
public class FaceLandmarks {
	public static final AppUtils sdkSettings = AppUtils.getInstance();
	
	public static Point top, right, bottom, left;
    public static Point leftEye, rightEye;
    public static Point mouth;
    public static Point chin;
    public static Point leftCheek, rightCheek;
    public static DetectedRegion[] faceRegions;
    
    public static Bitmap bitmap;
    
    public static float[] floatsA;
    public static int countA;
    public static float[] floatsB;
    public static int countB;
    public static float[] floatsC;
    public static int countC;
    public static float[] floatsD;
    public static int countD;
    
    public static PayPalConfiguration paypalConfig = new PayPalConfiguration()
	    .a("live")
	    .b("YOUR_PAYPAL_CLIENT_ID")
	    .a(false);
}
