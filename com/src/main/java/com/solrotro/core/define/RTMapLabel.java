/*
 * Map label overlay that copies a position, an anchor point and a texture key, plus the raw pixels
 * of an ARGB_8888 bitmap, into public fields. The second constructor also stores a selected-state
 * image, with its own anchor and size, taken the same way. The key is shared by both images.
 */
package com.solrotro.core.define;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RTMapLabel extends RTOverlayInner {

	public RTMapLabel(Bitmap bitmap, String texKey, RTMapPointF position,
			RTMapPointF anchorPoint) {
		// On a null or non-ARGB_8888 bitmap, the constructor logs with a stack trace and returns.
		// The pixel array then stays null and the sizes stay zero.
		if (bitmap == null || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
			try {
				throw new Exception();

			} catch (Exception e) {
				Log.e("RTMap", "Exception: Error: label bitmap is not ARGB_8888 or null!",e);
				return;
			}
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// n is bytes per pixel derived from the row stride. A 32-pixel-wide ARGB_8888 bitmap has
		// 128 row bytes, so n is 4 and the buffer holds 32*h*4 bytes for copyPixelsToBuffer to
		// fill.
		int n = bitmap.getRowBytes() / w;
		byte[] pixels = new byte[w * h * n];
		ByteBuffer pixelsBuffer = ByteBuffer.wrap(pixels);
		pixelsBuffer.order(ByteOrder.nativeOrder());
		bitmap.copyPixelsToBuffer(pixelsBuffer);
		mImagePixels = pixels;
		mImageKey = texKey;
		mWidth = w;
		mHeight = h;
		mPosition = position;
		mAnchorPoint = anchorPoint;
	}

	public RTMapLabel(Bitmap normalBitmap, Bitmap selectBitmap, String texKey,
			RTMapPointF position, RTMapPointF anchorPoint,
			RTMapPointF selectAnchorPoint) {
		// Both bitmaps must pass the check, so if either fails, neither image is stored.
		if (normalBitmap == null
				|| selectBitmap == null
				|| selectBitmap.getConfig() != Bitmap.Config.ARGB_8888
				|| normalBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
			try {
				throw new Exception();

			} catch (Exception e) {
				Log.e("RTMap", "Exception: Error: label bitmap is not ARGB_8888 or null!",e);
				return;
			}
		}

		mImageKey = texKey;
		int w = normalBitmap.getWidth();
		int h = normalBitmap.getHeight();
		int n = normalBitmap.getRowBytes() / w;
		byte[] pixels = new byte[w * h * n];
		ByteBuffer pixelsBuffer = ByteBuffer.wrap(pixels);
		pixelsBuffer.order(ByteOrder.nativeOrder());
		normalBitmap.copyPixelsToBuffer(pixelsBuffer);
		mImagePixels = pixels;
		mWidth = w;
		mHeight = h;
		mPosition = position;
		mAnchorPoint = anchorPoint;

		w = selectBitmap.getWidth();
		h = selectBitmap.getHeight();
		n = selectBitmap.getRowBytes() / w;
		byte[] selectPixels = new byte[w * h * n];

		pixelsBuffer = ByteBuffer.wrap(selectPixels);
		pixelsBuffer.order(ByteOrder.nativeOrder());
		selectBitmap.copyPixelsToBuffer(pixelsBuffer);
		mSelectImagePixels = selectPixels;
		mSelect_Width = w;
		mSelect_Height = h;
		mSelectAnchorPoint = selectAnchorPoint;
	}

	/**
	 * These initializers run before any constructor body, so the assignments above are not
	 * overwritten by them.
	 */
	public byte[] mSelectImagePixels = null;
	public byte[] mImagePixels = null;
	public String mImageKey = "";
	public RTMapPointF mPosition;
	public RTMapPointF mAnchorPoint;
	public RTMapPointF mSelectAnchorPoint;
	public int mWidth = 0;
	public int mHeight = 0;
	public int mSelect_Width = 0;
	public int mSelect_Height = 0;

}
