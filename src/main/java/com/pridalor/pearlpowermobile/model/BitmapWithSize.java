/*
 * Pairs a bitmap with a rectangle and a sample factor, all set through the constructor; the fields
 * stay public and can be reassigned later.
 */
package com.pridalor.pearlpowermobile.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class BitmapWithSize
{
	public BitmapWithSize(Bitmap bitmapArg, Rect inSizeArg, int outSampleFactorArg)
	{
		bitmap = bitmapArg;
		inSize = inSizeArg;
		outSampleFactor = outSampleFactorArg;
	}

	public Bitmap bitmap;
	public Rect inSize;
	public int outSampleFactor;
}
