/*
 * Decodes an asset image as ARGB_8888, returning null when the asset cannot be opened or decoded.
 */
package com.jalbemex.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/**
	 * 从assets读取ARGB_8888图片，读取失败返回null
	 */
	public static Bitmap loadBitmapFromAsset(Context context, String assetName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// The stream is closed whether decoding succeeds or not.
		try (InputStream is = context.getAssets().open(assetName)) {
			return BitmapFactory.decodeStream(is, null, options);
		} catch (IOException e) {
			return null;
		}
	}
}
