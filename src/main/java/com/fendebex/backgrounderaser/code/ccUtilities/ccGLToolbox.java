package com.fendebex.backgrounderaser.code.ccUtilities;

import android.opengl.GLES20;

/**
 * GL helpers for the editor's effect view; call only on the GL thread.
 */
public class ccGLToolbox {

	/**
	 * Sets linear filtering and edge clamping on the texture bound to GL_TEXTURE_2D. GLES 2.0
	 * samples a texture whose sides are not powers of two (like the layout snapshot) only with
	 * these settings and no mipmaps; otherwise it reads black.
	 */
	public static void initTexParams() {
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	}
}
