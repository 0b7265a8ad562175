package com.fendebex.backgrounderaser.code.ccUtilities;

// SKELETON
public class ccTextureRenderer {
	public void ccinit() {}
	public void updateTextureSize(int w, int h) {}
	public void updateViewSize(int w, int h) {}
	public void renderTexture(int t) {}
}
