/*
 * Holds one banner's order, image file, link, slide timing in seconds, top offset in pixels, size,
 * and top and bottom border lines with color lists.
 */
package com.pridalor.pearlpowermobile.model;

import java.util.List;

public class Banner
{
	public int mSequence;
	public String mFile;
	public String mUrl;
	public int mExternalWeb;
	public int mAutoSlideDelaySec;
	public int mAnimateSpeedSec;

	public int mBannerTopOffsetPixels;
	public int mBannerWidth;
	public int mBannerHeight;
	public int mBorderLineTop;
	public List<Integer> mBorderLineTopColor;
	public int mBorderLineBottom;
	public List<Integer> mBorderLineBottomColor;
}
