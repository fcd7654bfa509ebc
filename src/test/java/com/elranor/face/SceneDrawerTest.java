/*
 * Checks that SceneDrawer moves only the jaw: it applies one identity transform with two different
 * second values, and compares the y of chosen vertices between the two results.
 */
package com.elranor.face;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.opengl.Matrix;

import com.elranor.support.FaceLandmarks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SceneDrawerTest {

	/**
	 * Finds a vertex by its texture coordinate, mapping x and y from -1..1 to (x + 1) / 2, so (0,
	 * 0.5) matches (0.5, 0.75), and returns the vertex's y, the second of its three floats.
	 */
	private static float glY(float[] vertices, float x, float y) {
		for (int i = 0; i < FaceLandmarks.candideVertexCount; i++) {
			if (Math.abs(FaceLandmarks.candideTexCoords[i * 2] - (x + 1) / 2) < 1e-5f
					&& Math.abs(FaceLandmarks.candideTexCoords[i * 2 + 1] - (y + 1) / 2) < 1e-5f) {
				return vertices[i * 3 + 1];
			}
		}
		throw new AssertionError("no vertex at " + x + ", " + y);
	}

	@Test
	public void jawOpensBetweenTheEarsFromTheMouthDownAndTheRestStaysStill() {
		Application context = RuntimeEnvironment.getApplication();
		SceneDrawer scene = new SceneDrawer(context);
		scene.setRegions(new DetectedRegion[] { new DetectedRegion("LEFT EAR", -0.5f, -0.2f),
				new DetectedRegion("RIGHT EAR", 0.5f, -0.2f), new DetectedRegion("CHIN", 0, 0.8f),
				new DetectedRegion("LEFT EYE", -0.3f, -0.2f), new DetectedRegion("RIGHT EYE", 0.3f, -0.2f),
				new DetectedRegion("MOUTH", 0, 0.4f) });
		float[] identity = new float[16];
		Matrix.setIdentityM(identity, 0);

		scene.setTransform(identity, 0, -0.1f, 0);
		scene.update();
		// clone() keeps the first result, because open reads the same array after the second
		// update.
		float[] shut = FaceLandmarks.candideVertices.clone();
		scene.setTransform(identity, 0, 0.1f, 0);
		scene.update();
		float[] open = FaceLandmarks.candideVertices;

		assertEquals(-0.5f, glY(shut, 0, 0.5f), 1e-5f);
		// With the 0.1 value, the vertex at (0, 0.5) moves from -0.5 to -0.5 - 0.132 = -0.632.
		assertEquals(-0.5f - 0.33f * 0.4f, glY(open, 0, 0.5f), 1e-5f);
		// The vertex above the mouth at (0, -0.5) and the vertex at x 0.75 must not move.
		assertEquals(glY(shut, 0, -0.5f), glY(open, 0, -0.5f), 1e-5f);
		assertEquals(glY(shut, 0.75f, 0.5f), glY(open, 0.75f, 0.5f), 1e-5f);
	}
}
