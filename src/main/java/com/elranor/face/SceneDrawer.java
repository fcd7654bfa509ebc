package com.elranor.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.Matrix;

import com.elranor.support.FaceLandmarks;

/**
 * Builds the two meshes of the scene into FaceLandmarks, where the renderer reads them:
 * the face, a grid over the photo whose jaw (between the ears, from the mouth down past the chin)
 * opens and closes, and the carrot, a tapered tube whose tip sits at the mouth.
 * Mesh coordinates are those of the regions: -1..1, y up.
 */
public class SceneDrawer {
	/** Face grid cells per side. */
	private static final int GRID = 24;
	private static final int FACE_VERTICES = GRID * GRID * 6;
	/** The corners of the two triangles that cover one cell of a grid. */
	private static final int[][] CELL_CORNERS = { { 0, 0 }, { 0, 1 }, { 1, 0 }, { 1, 0 }, { 0, 1 }, { 1, 1 } };

	/** Object kinds: a body segment, a side of the tube, an extra segment (size), a leaf. */
	public static final int SEGMENT = 0;
	public static final int SIDE = 1;
	public static final int EXTRA_SEGMENT = 2;
	public static final int LEAF = 4;
	private static final int KINDS = 5;
	private static final int MAX_SEGMENTS = 32;
	private static final int MAX_SIDES = 16;
	private static final int MAX_LEAVES = 8;
	private static final int CARROT_VERTICES = MAX_SEGMENTS * MAX_SIDES * 6 + MAX_SIDES * 3 + MAX_LEAVES * 3;

	private static final float SEGMENT_LENGTH = 0.08f;
	private static final float CARROT_RADIUS = 0.12f;
	private static final float LEAF_LENGTH = 0.3f;

	private final int[] objectCounts = new int[KINDS];
	private DetectedRegion[] regions;
	private boolean changed = true;

	private final float[] rotation = new float[16];
	private float offsetX, offsetY, offsetZ;

	// The carrot before the transform.
	private final float[] carrotBase = new float[CARROT_VERTICES * 3];
	private final float[] vector = new float[4];
	private final float[] result = new float[4];

	private final float[] candideVertices = new float[FACE_VERTICES * 3];
	private final float[] candideTexCoords = new float[FACE_VERTICES * 2];
	private final float[] carrotVertices = new float[CARROT_VERTICES * 3];
	private final float[] carrotTexCoords = new float[CARROT_VERTICES * 2];
	private int carrotVertexCount;

	private final Paint paint = new Paint();

	public SceneDrawer(Context context) {
		Matrix.setIdentityM(rotation, 0);
		paint.setColor(0xFF00E5FF);
		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * The six regions that Features exports: left ear, right ear, chin, left eye, right eye, mouth.
	 */
	public void setRegions(DetectedRegion[] regions) {
		this.regions = regions;
		changed = true;
	}

	public void addObject(int kind) {
		objectCounts[kind]++;
	}

	/** Removes one object of the kind, if there is one. */
	public void removeObject(int kind) {
		if (objectCounts[kind] > 0) {
			objectCounts[kind]--;
		}
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * Rotation (a 4x4 matrix) for both meshes; x, y, z move the carrot, and y also opens the jaw.
	 */
	public void setTransform(float[] rotation, float x, float y, float z) {
		System.arraycopy(rotation, 0, this.rotation, 0, 16);
		offsetX = x;
		offsetY = y;
		offsetZ = z;
	}

	/**
	 * Fills the meshes in FaceLandmarks. The carrot is rebuilt when it changed. The arrays keep
	 * their size, so buffers made from them fit every later update; the counts tell how much is used.
	 */
	public void update() {
		if (changed) {
			buildCarrot();
			changed = false;
		}
		buildFace();
		for (int i = 0; i < carrotVertexCount; i++) {
			transform(carrotBase, i, offsetX, offsetY, offsetZ, carrotVertices);
		}
		FaceLandmarks.candideVertices = candideVertices;
		FaceLandmarks.candideTexCoords = candideTexCoords;
		FaceLandmarks.candideVertexCount = FACE_VERTICES;
		FaceLandmarks.carrotVertices = carrotVertices;
		FaceLandmarks.carrotTexCoords = carrotTexCoords;
		FaceLandmarks.carrotVertexCount = carrotVertexCount;
	}

	/** Draws the face mesh's grid over the canvas, scaled to it. */
	public void draw(Canvas canvas) {
		float w = canvas.getWidth() / 2f;
		float h = canvas.getHeight() / 2f;
		for (int i = 0; i < FACE_VERTICES; i += 3) {
			for (int k = 0; k < 3; k++) {
				int a = (i + k) * 3;
				int b = (i + (k + 1) % 3) * 3;
				canvas.drawLine((candideVertices[a] + 1) * w, (1 - candideVertices[a + 1]) * h,
						(candideVertices[b] + 1) * w, (1 - candideVertices[b + 1]) * h, paint);
			}
		}
	}

	/** How far the jaw moves a point of the photo down, from 0 (still) to 1 (with the chin). */
	private float jawWeight(float x, float y) {
		DetectedRegion leftEar = regions[0], rightEar = regions[1], chin = regions[2], mouth = regions[5];
		float halfWidth = Math.abs(rightEar.x - leftEar.x) / 2;
		float across = halfWidth == 0 ? 0 : 1 - Math.abs(x - mouth.x) / halfWidth;
		float depth = chin.y - mouth.y;
		float down;
		if (y < mouth.y || depth <= 0) {
			down = 0;
		} else if (y <= chin.y) {
			down = 1;
		} else {
			down = 1 - (y - chin.y) / depth;
		}
		return Math.max(0, Math.min(1, across)) * Math.max(0, down);
	}

	private void buildFace() {
		// offsetY runs from -0.1 to 0.1: the jaw is shut at the bottom and opens a third of the
		// mouth-to-chin distance at the top.
		float open = (offsetY + 0.1f) / 0.2f * 0.33f * Math.max(0, regions[2].y - regions[5].y);
		int v = 0;
		for (int row = 0; row < GRID; row++) {
			for (int col = 0; col < GRID; col++) {
				for (int[] corner : CELL_CORNERS) {
					float x = 2f * (col + corner[0]) / GRID - 1;
					float y = 2f * (row + corner[1]) / GRID - 1;
					candideTexCoords[v * 2] = (x + 1) / 2;
					candideTexCoords[v * 2 + 1] = (y + 1) / 2;
					float moved = y + open * jawWeight(x, y);
					// The face bulges towards the eye, so the rotation shows it in depth.
					float z = 0.2f * Math.max(0, 1 - x * x - y * y);
					vector[0] = x;
					vector[1] = -moved;
					vector[2] = z;
					rotate(candideVertices, v);
					v++;
				}
			}
		}
	}

	private void buildCarrot() {
		int segments = Math.min(MAX_SEGMENTS, objectCounts[SEGMENT] + objectCounts[EXTRA_SEGMENT]);
		int sides = Math.min(MAX_SIDES, objectCounts[SIDE]);
		int leaves = Math.min(MAX_LEAVES, objectCounts[LEAF]);
		int v = 0;
		if (segments > 0 && sides >= 3) {
			float tipX = regions[5].x, tipY = -regions[5].y;
			float length = segments * SEGMENT_LENGTH;
			// The tube runs from the tip at the mouth out to the right and a little up.
			float dirX = 0.95f, dirY = 0.3f;
			for (int s = 0; s < segments; s++) {
				for (int side = 0; side < sides; side++) {
					for (int[] corner : CELL_CORNERS) {
						float along = (float) (s + corner[0]) / segments;
						v = carrotVertex(v, tipX, tipY, dirX, dirY, along * length, along * CARROT_RADIUS,
								(float) (side + corner[1]) / sides, along);
					}
				}
			}
			// The cap closes the wide end.
			for (int side = 0; side < sides; side++) {
				v = carrotVertex(v, tipX, tipY, dirX, dirY, length, 0, (float) side / sides, 1);
				v = carrotVertex(v, tipX, tipY, dirX, dirY, length, CARROT_RADIUS, (float) side / sides, 1);
				v = carrotVertex(v, tipX, tipY, dirX, dirY, length, CARROT_RADIUS, (float) (side + 1) / sides, 1);
			}
			// Leaves fan out from the wide end.
			for (int leaf = 0; leaf < leaves; leaf++) {
				double spread = (leaf + 0.5) / leaves - 0.5;
				float endX = tipX + dirX * (length + LEAF_LENGTH) - (float) spread * LEAF_LENGTH * dirY * 2;
				float endY = tipY + dirY * (length + LEAF_LENGTH) + (float) spread * LEAF_LENGTH * dirX * 2;
				v = carrotVertex(v, tipX, tipY, dirX, dirY, length, CARROT_RADIUS / 3, 0, 0);
				v = carrotVertex(v, tipX, tipY, dirX, dirY, length, -CARROT_RADIUS / 3, 0, 0);
				carrotBase[v * 3] = endX;
				carrotBase[v * 3 + 1] = endY;
				carrotBase[v * 3 + 2] = 0.3f;
				carrotTexCoords[v * 2] = 0.5f;
				carrotTexCoords[v * 2 + 1] = 0;
				v++;
			}
		}
		carrotVertexCount = v;
	}

	/**
	 * One carrot vertex at a distance along the axis from the tip, on a ring of the given radius,
	 * at a fraction of the way around it.
	 */
	private int carrotVertex(int v, float tipX, float tipY, float dirX, float dirY, float distance, float radius,
			float around, float texV) {
		double angle = around * 2 * Math.PI;
		float normal = (float) Math.cos(angle) * radius;
		carrotBase[v * 3] = tipX + dirX * distance - dirY * normal;
		carrotBase[v * 3 + 1] = tipY + dirY * distance + dirX * normal;
		carrotBase[v * 3 + 2] = 0.3f + (float) Math.sin(angle) * radius;
		carrotTexCoords[v * 2] = around;
		carrotTexCoords[v * 2 + 1] = 1 - texV;
		return v + 1;
	}

	private void transform(float[] source, int index, float x, float y, float z, float[] target) {
		vector[0] = source[index * 3] + x;
		vector[1] = source[index * 3 + 1] + y;
		vector[2] = source[index * 3 + 2] + z;
		rotate(target, index);
	}

	/** Rotates the vector and stores it as the index-th vertex of the target. */
	private void rotate(float[] target, int index) {
		vector[3] = 1;
		Matrix.multiplyMV(result, 0, rotation, 0, vector, 0);
		target[index * 3] = result[0];
		target[index * 3 + 1] = result[1];
		target[index * 3 + 2] = result[2];
	}
}
