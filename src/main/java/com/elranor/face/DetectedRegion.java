package com.elranor.face;

/**
 * A named face feature at a point of the picture, in -1..1 on both axes (x to the right, y down).
 */
public class DetectedRegion {
	public final String name;
	public final float x;
	public final float y;

	public DetectedRegion(String name, float x, float y) {
		this.name = name;
		this.x = x;
		this.y = y;
	}
}
