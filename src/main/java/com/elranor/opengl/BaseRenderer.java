/*
 * Draws two textured triangle meshes on every frame and feeds a time-driven tilt to a SceneDrawer.
 * The first is a face mesh with a fixed texture. The second mesh's texture can step through
 * bundled drawables or through files from a directory. onSurfaceCreated compiles both shader
 * programs and uploads both textures. onDrawFrame rebuilds them if the day/color mode changed,
 * lets the subclass set the time through updateAnimation, refills the vertex buffers, prepares and
 * draws the face mesh and then the second mesh, and finally calls onFrameDrawn. drawMesh reads
 * matrix handles that the preceding prepare method stored in shared fields, so each prepare call
 * must come directly before its draw.
 */
package com.elranor.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.elranor.app.R;
import com.elranor.face.SceneDrawer;
import com.elranor.support.AppUtils;
import com.elranor.support.FaceLandmarks;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class BaseRenderer implements GLSurfaceView.Renderer {
	private final int sampleCount;
	private final int positionSize;
	private final int texCoordSize;
	private final int normalSize;
	/**
	 * Drawables the second mesh steps through. Entry 0 is the one uploaded when the surface is
	 * created and after a mode change.
	 */
	private final int[] textureResIds;
	/**
	 * Per-drawable multipliers on the light level, matched by index to textureResIds. Both tables
	 * hold 12 entries.
	 */
	private final float[] intensityScales;
	private final int carrotTexCoordSize;
	private final Context context;
	protected long startTime;
	private float[] modelMatrix;
	private float[] viewMatrix;
	private int candideTexture;
	private int candidePositionHandle;
	private int candideTexCoordHandle;
	private int candideIntensityHandle;
	private int candideProgram;
	private File[] frameFiles;
	private float[] tempMatrix;
	private float[] mvpMatrix;
	private float[] rotationMatrix;
	/**
	 * Index of the drawable currently held in carrotTexture. It is advanced before each swap, so
	 * the first swap shows entry 1.
	 */
	private int textureIndex;
	/**
	 * Index into frameFiles, advanced before each swap in the same way. With three files,
	 * successive swaps show entries 1, 2 and then 0.
	 */
	private int fileIndex;
	private boolean useFiles;
	private boolean active;
	/**
	 * Phase in radians that the subclass sets before each frame. It drives the tilt and vertical
	 * offset passed to the scene.
	 */
	private float time;
	private SceneDrawer scene;
	private float[] lightLevels;            // Brightness levels.
	private int lightLevelIndex;
	private boolean textureDirty;           // Whether the carrot texture must be swapped.
	private boolean colorMode;              // Whether the color shaders are used.
	/**
	 * Requested mode. onDrawFrame compares it with colorMode and rebuilds the shaders and textures
	 * whenever the two differ.
	 */
	private boolean dayMode;
	private int carrotPositionHandle;
	private int carrotTexCoordHandle;
	private int carrotProgram;
	private int carrotTexture;
	private FloatBuffer candidePositions;
	private FloatBuffer candideTexCoords;
	private FloatBuffer carrotPositions;
	private FloatBuffer carrotTexCoords;
	private int mvpMatrixHandle;
	private int mvMatrixHandle;
	private int textureUniform;
	private int lightIntensityUniform;
	private int textureHandle;
	private int tapCount;

	/**
	 * Initializes the renderer, the model meshes and the list of texture files.
	 * @param context The context in which this renderer is living.
	 */

	public BaseRenderer(Context context) {
		sampleCount = 4;
		positionSize = 3;
		texCoordSize = 2;
		normalSize = 3;
		modelMatrix = new float[16];
		viewMatrix = new float[16];
		tempMatrix = new float[16];
		mvpMatrix = new float[16];
		rotationMatrix = new float[16];
		projectionMatrix = new float[16];
		carrotTexCoordSize = 2;
		textureResIds = new int[] { R.drawable.crt_black, R.drawable.crt_blue2, R.drawable.crt_carrot, R.drawable.crt_1,
				R.drawable.crt_3, R.drawable.crt_4, R.drawable.crt_5, R.drawable.crt_7, R.drawable.crt_8,
				R.drawable.crt_9, R.drawable.crt_10, R.drawable.crt_11
		};
		intensityScales = new float[] { 1.2f, 0.5f, 0.6f, 1.0f, 1.0f, 0.6f, 0.7f, 0.6f, 1.0f, 1.0f, 0.7f, 1.0f };
		textureIndex = 0;
		fileIndex = 0;

		useFiles = false;
		active = true;
		time = 0;
		lightLevels = new float[] { 1.0f, 2.0f, 3.0f, 4.0f };
		// Starts at level 2.0 of the four levels.
		lightLevelIndex = 1;
		textureDirty = false;
		colorMode = false;
		// Starts different from colorMode, so the first onDrawFrame switches to the color shaders
		// and reloads everything.
		dayMode = true;
		tapCount = 0;

		// Uses the parameter because this.context is not assigned yet. The file list is read only
		// here, so files added later are not seen.
		loadFrameFiles(context);

		this.context = context;
		scene = new SceneDrawer(context);
		scene.setRegions(FaceLandmarks.faceRegions);
		// The initial scene has 10 segments, 8 sides and 2 leaves.
		for (int i = 0; i < 10; i++) {
			scene.addObject(SceneDrawer.SEGMENT);
		}
		for (int i = 0; i < 8; i++) {
			scene.addObject(SceneDrawer.SIDE);
		}
		for (int i = 0; i < 2; i++) {
			scene.addObject(SceneDrawer.LEAF);
		}
		scene.update();
		// Cleared after the initial update. prepareCarrotFrame and onTap set it again.
		scene.setChanged(false);

		resetStartTime();
		// Buffers are sized here, before any GL context exists, and are filled only in
		// onDrawFrame.
		allocateBuffers();
	}

	/**
	 * Lists the texture files.
	 * @param context The context in which this renderer is living.
	 */

	private void loadFrameFiles(Context context) {
		frameFiles = AppUtils.getInstance().getCarrotsDir(context).listFiles();
	}

	/**
	 * Binds both attribute arrays from offset 0, uploads view*model as u_MVMatrix and
	 * projection*view*model as u_MVPMatrix, then draws dataLength vertices as separate triangles.
	 * tempMatrix holds the model-view product and is reused for the MVP product, so the two
	 * multiplications must stay in this order.
	 */
	private void drawMesh(FloatBuffer positions, int positionHandle, int positionSize, FloatBuffer texCoords, int texCoordHandle, int texCoordSize, int dataLength) {
		positions.position(0);
		GLES20.glVertexAttribPointer(positionHandle, positionSize, GLES20.GL_FLOAT, false, 0, positions);
		GLES20.glEnableVertexAttribArray(positionHandle);

		texCoords.position(0);
		GLES20.glVertexAttribPointer(texCoordHandle, texCoordSize, GLES20.GL_FLOAT, false, 0, texCoords);
		GLES20.glEnableVertexAttribArray(texCoordHandle);

		Matrix.multiplyMM(tempMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		GLES20.glUniformMatrix4fv(mvMatrixHandle, 1, false, tempMatrix, 0);

		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, tempMatrix, 0);
		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, dataLength);
	}

	/**
	 * Returns 1.0 for any index at or past the table's end. File mode passes 13, and with 12
	 * entries that always yields 1.0.
	 */
	private float getIntensityScale(int index) {
		return (intensityScales.length > index ? intensityScales[index] : 1.0f);
	}

	/**
	 * Allocates the buffers for direct OpenGL access.
	 */

	private void allocateBuffers() {
		// Initialize the buffers.
		candidePositions = ByteBuffer.allocateDirect(FaceLandmarks.candideVertices.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Uses four bytes per float. Native byte order is needed for GL to read the values
		// correctly.
		candideTexCoords = ByteBuffer.allocateDirect(FaceLandmarks.candideTexCoords.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		carrotPositions = ByteBuffer.allocateDirect(FaceLandmarks.carrotVertices.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		carrotTexCoords = ByteBuffer.allocateDirect(FaceLandmarks.carrotTexCoords.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * Sets the buffers to be drawn.
	 */

	private void fillCandideBuffers() {
		// put writes from position 0 because the previous call reset it. position(0) is reset
		// again so that GL reads from the start. Refilling on every frame copies the current
		// contents of the FaceLandmarks arrays.
		candidePositions.put(FaceLandmarks.candideVertices).position(0);
		candideTexCoords.put(FaceLandmarks.candideTexCoords).position(0);
	}

	/**
	 * Fills the buffers for the carrot mesh.
	 */

	private void fillCarrotBuffers() {
		carrotPositions.put(FaceLandmarks.carrotVertices).position(0);
		carrotTexCoords.put(FaceLandmarks.carrotTexCoords).position(0);
	}

	/**
	 * Prepares the Candide mesh for drawing.
	 */

	private void prepareCandideFrame() {
		// Render face: activate the shader, set the uniforms, and bind the matrices.
		GLES20.glUseProgram(candideProgram);
		// Locations are looked up again on every frame and stored in fields shared with the second
		// mesh's pass. drawMesh uses whichever program queried them last.
		mvpMatrixHandle = GLES20.glGetUniformLocation(candideProgram, "u_MVPMatrix");
		mvMatrixHandle = GLES20.glGetUniformLocation(candideProgram, "u_MVMatrix");
		textureHandle = GLES20.glGetUniformLocation(candideProgram, "u_Texture");
		candidePositionHandle = GLES20.glGetAttribLocation(candideProgram, "a_Position");
		candideTexCoordHandle = GLES20.glGetAttribLocation(candideProgram, "a_TexCoordinate");
		candideIntensityHandle = GLES20.glGetUniformLocation(candideProgram, "u_LightIntensity");

		// The face texture goes on unit 0, and the second mesh uses unit 1.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, candideTexture);
		GLES20.glUniform1i(textureHandle, 0);
		GLES20.glUniform1f(candideIntensityHandle, lightLevels[lightLevelIndex]);

		// The model is pushed 3 units away and stretched threefold in x and y. The view and
		// projection matrices come from the surface callbacks.
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, 0f, 0f, -3f);
		Matrix.scaleM(modelMatrix, 0, 3f, 3f, 1f);

		// The tilt is 0.20 rad plus up to ±1/15 rad following sin(time). For example, time 0 gives
		// 0.20 rad, which is about 11.46 degrees after the 57.295 conversion.
		float angle = (float) (0.20f + Math.sin(time) / 15.0);
		Matrix.setIdentityM(rotationMatrix, 0);
		Matrix.rotateM(rotationMatrix, 0, 57.295f * angle, 1.0f, 0.0f, 0.0f);
		// The rotation goes only to the scene, together with a vertical offset of cos(time)/10. It
		// is not applied to the model matrix drawn here.
		scene.setTransform(rotationMatrix, 0.0f, (float) (Math.cos(time) / 10), 0.0f);
		scene.update();
	}

	/**
	 * Resets the start time of the video clock.
	 */

	protected void resetStartTime() {
		startTime = System.currentTimeMillis();
	}

	protected long getStartTime() {
		return startTime;
	}

	/**
	 * Loads the carrot shaders and texture.
	 */

	protected void loadCarrotResources(int textureResId) {
		// Compiles the second mesh's program for the current colorMode and uploads the given
		// drawable as a new texture. The decoded bitmap can be recycled because TextureLoader
		// uploads its own copy.
		String vertexShader = getCarrotVertexSource();
		String fragmentShader = getCarrotFragmentSource();

		int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		carrotProgram = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, new String[] { "a_Position", "a_Color", "a_Normal", "a_TexCoordinate" });

		// Load the texture.
		final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), textureResId);
		carrotTexture = TextureLoader.loadTexture(context, bitmap);
		bitmap.recycle();
	}

	/**
	 * Prepares the carrot mesh for drawing and swaps its texture if requested.
	 */

	private void prepareCarrotFrame() {
		// Render the carrot.
		GLES20.glUseProgram(carrotProgram);
		mvpMatrixHandle = GLES20.glGetUniformLocation(carrotProgram, "u_MVPMatrix");
		mvMatrixHandle = GLES20.glGetUniformLocation(carrotProgram, "u_MVMatrix");
		textureUniform = GLES20.glGetUniformLocation(carrotProgram, "u_Texture");
		carrotPositionHandle = GLES20.glGetAttribLocation(carrotProgram, "a_Position");
		carrotTexCoordHandle = GLES20.glGetAttribLocation(carrotProgram, "a_TexCoordinate");
		candideIntensityHandle = GLES20.glGetUniformLocation(carrotProgram, "u_LightIntensity");
		// Unit 1 is bound before any swap so that texSubImage2D below writes into carrotTexture.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, carrotTexture);

		// A swap replaces texels in place starting at (0,0). The new image must therefore fit
		// within the size of the texture first uploaded.
		if (textureDirty) {
			if (useFiles) {
				fileIndex = (fileIndex + 1) % frameFiles.length;
				final Bitmap bitmap = BitmapFactory.decodeFile(frameFiles[fileIndex].getAbsolutePath());
				GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
				bitmap.recycle();
			} else {
				// Wraps from the 12th drawable back to index 0.
				textureIndex = (textureIndex + 1) % textureResIds.length;
				final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), textureResIds[textureIndex]);
				GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
				bitmap.recycle();
			}
		}

		if (useFiles) {
			GLES20.glUniform1i(textureUniform, 1);
			// File mode uses index textureResIds.length + 1 = 13, which is past the 12-entry
			// table, so its scale is 1.0.
			GLES20.glUniform1f(candideIntensityHandle, lightLevels[lightLevelIndex] * getIntensityScale(textureResIds.length + 1));
		} else {
			GLES20.glUniform1i(textureUniform, 1);
			GLES20.glUniform1f(candideIntensityHandle, lightLevels[lightLevelIndex] * getIntensityScale(textureIndex));
		}
		// Cleared here so that each request causes exactly one swap.
		textureDirty = false;

		scene.setChanged(true);
	}

	/**
	 * @return The Candide vertex shader.
	 */

	protected String getCandideVertexSource() {
		return loadRawText(R.raw.candide_vertex);
	}

	/**
	 * @return The Candide fragment shader.
	 */

	protected String getCandideFragmentSource() {
		// Chooses the color fragment shader when colorMode is set. The choice takes effect only
		// when loadCandideResources runs again.
		return loadRawText(colorMode ? R.raw.candide_fragment_color : R.raw.candide_fragment);
	}

	/**
	 * @return The Carrot vertex shader.
	 */

	protected String getCarrotVertexSource() {
		return loadRawText(R.raw.carrot_vertex);
	}

	/**
	 * @return The Carrot fragment shader.
	 */

	protected String getCarrotFragmentSource() {
		return loadRawText(colorMode ? R.raw.carrot_fragment_color : R.raw.carrot_fragment);
	}

	protected String loadRawText(int rawId) {
		return ResourceReader.readRawText(context, rawId);
	}

	/**
	 * Loads the Candide shaders and texture.
	 */

	protected void loadCandideResources() {
		String vertexShader = getCandideVertexSource();
		String fragmentShader = getCandideFragmentSource();

		int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		// The listed names are the attribute names handed to ShaderHelper along with the compiled
		// shaders.
		candideProgram = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, new String[] { "a_Position", "a_Color", "a_Normal", "a_TexCoordinate" });

		// Load the texture.
		candideTexture = TextureLoader.loadTexture(context, FaceLandmarks.bitmap);
	}

	/**
	 * Sets the current time in the video, which serves for data processing.
	 * This method is called once before each frame.
	 * @param time The current time code, in radians.
	 */

	protected void setTime(float time) {
		this.time = time;
	}

	protected abstract void updateAnimation();

	protected abstract void onFrameDrawn();

	/**
	 * Changes the preferred texture file usage mode.
	 * Switching to files is ignored when there are no texture files.
	 * @param useFiles If true, the texture files are used, otherwise the bundled drawables are used.
	 */

	public void setUseFiles(boolean useFiles) {
		// Switching back to drawables is always accepted, but switching to files needs at least
		// one listed file. When accepted, the next pass advances one step in the chosen source.
		if (!useFiles || frameFiles.length != 0) {
			textureDirty = true;
			this.useFiles = useFiles;
		}
	}

	/**
	 * Changes the brightness level.
	 */

	public void nextLightLevel() {
		// Cycles through levels 1, 2, 3 and 4, then back to 1.
		lightLevelIndex = (lightLevelIndex + 1) % lightLevels.length;
	}

	public void setDayMode(boolean showDay) {
		dayMode = showDay;
	}

	public void onTap() {
		// Taps one to three each add one extra segment. The fourth removes three and restarts the
		// count.
		if (tapCount == 3) {
			scene.removeObject(SceneDrawer.EXTRA_SEGMENT);
			scene.removeObject(SceneDrawer.EXTRA_SEGMENT);
			scene.removeObject(SceneDrawer.EXTRA_SEGMENT);
			tapCount = 0;
		} else
		{
			tapCount++;
			scene.addObject(SceneDrawer.EXTRA_SEGMENT);
		}
		scene.setChanged(true);
	}

	protected Context getContext() {
		return context;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Also true on the first frame, because dayMode starts true and colorMode false. Both
		// programs and both textures are deleted and rebuilt so the other fragment shaders take
		// effect. Both indices return to 0 to match the black drawable, which is loaded again.
		if (dayMode != colorMode) {
			colorMode = dayMode;
			textureIndex = 0;
			fileIndex = 0;
			GLES20.glDeleteProgram(candideProgram);
			GLES20.glDeleteProgram(carrotProgram);
			GLES20.glDeleteTextures(2, new int[] { candideTexture, carrotTexture }, 0);
			loadCandideResources();
			loadCarrotResources(R.drawable.crt_black);
		}

		// Runs before the prepare steps so that the time set by the subclass is used for this
		// frame's tilt.
		updateAnimation();

		// Fill the buffers.
		fillCandideBuffers();
		fillCarrotBuffers();

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		prepareCandideFrame();
		drawMesh(
				candidePositions, candidePositionHandle, positionSize,
				candideTexCoords, candideTexCoordHandle, texCoordSize, FaceLandmarks.candideVertexCount
		);

		prepareCarrotFrame();
		drawMesh(
				carrotPositions, carrotPositionHandle, positionSize,
				carrotTexCoords, carrotTexCoordHandle, carrotTexCoordSize, FaceLandmarks.carrotVertexCount
		);

		// Runs after both draws, so the frame buffer holds the finished frame when the subclass
		// reads it.
		onFrameDrawn();
	}

	/**
	 * Allocated in the constructor and filled by onSurfaceChanged.
	 */
	private float[] projectionMatrix;

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		// The frustum spans ±ratio horizontally and ±1 vertically, with near plane 1 and far plane
		// 10. For example, 1080x1920 gives a ratio of 0.5625. The model at z -3, seen from z 0.5,
		// is 3.5 units away and lies within that range.
		float ratio = (float) width / height;
		Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, 1, 10);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 0f);
		// Places the eye at z 0.5, looking down -z toward (0,0,-5) with y up.
		Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 0.5f, 0f, 0f, -5f, 0f, 1f, 0f);
		// The indices are reset because both textures are uploaded again from the first drawable.
		textureIndex = 0;
		fileIndex = 0;
		loadCandideResources();
		loadCarrotResources(R.drawable.crt_black);
	}
}
