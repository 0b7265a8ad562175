package com.fendebex.backgrounderaser.code.ccUtilities;

// SKELETON
public class ccGLToolbox {
	public static void initTexParams() {}
}
