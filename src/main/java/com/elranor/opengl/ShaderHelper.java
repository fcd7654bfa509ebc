package com.elranor.opengl;

import android.opengl.GLES20;
import android.util.Log;

public class ShaderHelper {
	private static final String tag = "ShaderHelper";

	/**
	 * Compiles a shader of the given type (GL_VERTEX_SHADER or GL_FRAGMENT_SHADER) and returns
	 * its handle; throws when GL cannot create or compile it.
	 */
	public static int compileShader(int type, String source) {
		int shaderHandle = GLES20.glCreateShader(type);

		if (shaderHandle != 0) {
			GLES20.glShaderSource(shaderHandle, source);
			GLES20.glCompileShader(shaderHandle);

			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
			if (compileStatus[0] == 0) {
				Log.e(tag, "Error compiling shader: " + GLES20.glGetShaderInfoLog(shaderHandle));
				GLES20.glDeleteShader(shaderHandle);
				shaderHandle = 0;
			}
		}

		if (shaderHandle == 0) {
			throw new RuntimeException("Error creating shader.");
		}
		return shaderHandle;
	}

	/**
	 * Links the two shaders into a program. The attributes are bound to locations 0, 1, ... in
	 * their order, before linking.
	 */
	public static int createAndLinkProgram(int vertexShader, int fragmentShader, String[] attributes) {
		int programHandle = GLES20.glCreateProgram();

		if (programHandle != 0) {
			GLES20.glAttachShader(programHandle, vertexShader);
			GLES20.glAttachShader(programHandle, fragmentShader);

			for (int i = 0; i < attributes.length; i++) {
				GLES20.glBindAttribLocation(programHandle, i, attributes[i]);
			}

			GLES20.glLinkProgram(programHandle);
			// Flagged for deletion, the shaders go with the program.
			GLES20.glDeleteShader(vertexShader);
			GLES20.glDeleteShader(fragmentShader);

			final int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
			if (linkStatus[0] == 0) {
				Log.e(tag, "Error linking program: " + GLES20.glGetProgramInfoLog(programHandle));
				GLES20.glDeleteProgram(programHandle);
				programHandle = 0;
			}
		}

		if (programHandle == 0) {
			throw new RuntimeException("Error creating program.");
		}
		return programHandle;
	}
}
