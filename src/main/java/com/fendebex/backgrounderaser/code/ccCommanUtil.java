package com.fendebex.backgrounderaser.code;

import android.graphics.Bitmap;

/**
 * The bitmaps the screens hand on to each other: img_cut is the picked photo, bitErase its
 * cut-out, background the chosen background, bitmap a photo added in the editor; flag says that
 * bitmap is ready to be added.
 */
public class ccCommanUtil {
	public static Bitmap img_cut, bitErase, background, bitmap;
	public static boolean flag;
}
