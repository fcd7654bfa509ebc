/*
 * Static holder of shared state: FaceDetectorTask writes the face outline, eye, mouth, chin and
 * cheek points here. Alongside them sit fields for a bitmap, detected regions, and vertex and
 * texture-coordinate arrays with their counts.
 */
package com.elranor.support;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.elranor.face.DetectedRegion;

public class FaceLandmarks {
	public static final AppUtils appUtils = AppUtils.getInstance();
	
	/**
	 * These four are edge midpoints of the face box; left and right are later moved toward the
	 * eyes.
	 */
	public static Point top, right, bottom, left;
    public static Point leftEye, rightEye;
    public static Point mouth;
    public static Point chin;
    public static Point leftCheek, rightCheek;
    public static DetectedRegion[] faceRegions;
    
    public static Bitmap bitmap;
    
    public static float[] candideVertices;
    public static int candideVertexCount;
    public static float[] candideTexCoords;
    public static int candideTexCoordCount;
    public static float[] carrotVertices;
    public static int carrotVertexCount;
    public static float[] carrotTexCoords;
    public static int carrotTexCoordCount;
    
    /**
     * Built once when the class loads.
     */
    public static PayPalConfiguration paypalConfig = new PayPalConfiguration()
	    .a("live")
	    .b("YOUR_PAYPAL_CLIENT_ID")
	    .a(false);
}
