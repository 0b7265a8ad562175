package com.fendebex.backgrounderaser.code.ccUtilities;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one GL texture on a quad in the default framebuffer, scaled to keep the picture's
 * aspect ratio inside the view (the rest is cleared black). Everything but the constructor and
 * the two size setters needs the GL thread.
 */
public class ccTextureRenderer {

	private static final String ccVERTEX_SHADER =
			"attribute vec4 a_position;\n" +
			"attribute vec2 a_texcoord;\n" +
			"varying vec2 v_texcoord;\n" +
			"void main() {\n" +
			"  gl_Position = a_position;\n" +
			"  v_texcoord = a_texcoord;\n" +
			"}\n";

	private static final String ccFRAGMENT_SHADER =
			"precision mediump float;\n" +
			"uniform sampler2D tex_sampler;\n" +
			"varying vec2 v_texcoord;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n" +
			"}\n";

	// Texture row 0 is the bitmap's top row, so the top of the quad takes t = 0 and the picture
	// shows upright.
	private static final float[] ccTEX_VERTICES = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

	private int ccmProgram;
	private int ccmPosHandle;
	private int ccmTexCoordHandle;
	private int ccmSamplerHandle;
	private FloatBuffer ccmTexVertices;
	private FloatBuffer ccmPosVertices;
	private int ccmViewWidth;
	private int ccmViewHeight;
	private int ccmTexWidth;
	private int ccmTexHeight;

	public void ccinit() {
		ccmProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(ccmProgram, cccompile(GLES20.GL_VERTEX_SHADER, ccVERTEX_SHADER));
		GLES20.glAttachShader(ccmProgram, cccompile(GLES20.GL_FRAGMENT_SHADER, ccFRAGMENT_SHADER));
		GLES20.glLinkProgram(ccmProgram);
		ccmPosHandle = GLES20.glGetAttribLocation(ccmProgram, "a_position");
		ccmTexCoordHandle = GLES20.glGetAttribLocation(ccmProgram, "a_texcoord");
		ccmSamplerHandle = GLES20.glGetUniformLocation(ccmProgram, "tex_sampler");
		ccmTexVertices = ccfloatBuffer(ccTEX_VERTICES);
		cccomputeQuad();
	}

	public void updateTextureSize(int w, int h) {
		ccmTexWidth = w;
		ccmTexHeight = h;
		cccomputeQuad();
	}

	public void updateViewSize(int w, int h) {
		ccmViewWidth = w;
		ccmViewHeight = h;
		cccomputeQuad();
	}

	public void renderTexture(int texture) {
		// The effect leaves its own framebuffer, viewport and program bound, so all are set again.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glViewport(0, 0, ccmViewWidth, ccmViewHeight);
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glUseProgram(ccmProgram);
		GLES20.glVertexAttribPointer(ccmPosHandle, 2, GLES20.GL_FLOAT, false, 0, ccmPosVertices);
		GLES20.glEnableVertexAttribArray(ccmPosHandle);
		GLES20.glVertexAttribPointer(ccmTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, ccmTexVertices);
		GLES20.glEnableVertexAttribArray(ccmTexCoordHandle);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glUniform1i(ccmSamplerHandle, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * The quad fills the view along the picture's relatively longer side and shrinks the other:
	 * a 200x100 picture in a 100x100 view spans x -1..1 and y -0.5..0.5. Until both sizes are
	 * known it fills the view.
	 */
	private void cccomputeQuad() {
		float ccx = 1f, ccy = 1f;
		if (ccmTexWidth > 0 && ccmTexHeight > 0 && ccmViewWidth > 0 && ccmViewHeight > 0) {
			float ccrel = ((float) ccmTexWidth / ccmTexHeight) / ((float) ccmViewWidth / ccmViewHeight);
			if (ccrel > 1f) {
				ccy = 1f / ccrel;
			} else {
				ccx = ccrel;
			}
		}
		// Strip order: bottom left, bottom right, top left, top right.
		ccmPosVertices = ccfloatBuffer(new float[] {-ccx, -ccy, ccx, -ccy, -ccx, ccy, ccx, ccy});
	}

	private static int cccompile(int type, String source) {
		int ccshader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(ccshader, source);
		GLES20.glCompileShader(ccshader);
		return ccshader;
	}

	private static FloatBuffer ccfloatBuffer(float[] values) {
		FloatBuffer ccbuf = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		ccbuf.put(values).position(0);
		return ccbuf;
	}
}
