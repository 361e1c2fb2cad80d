/*
 * Fixed GPUImage RGB gain: red 1.15, green unchanged, blue 0.85.
 */
package com.selbevel.twineffect.cloneyourself.filter;

public class WarmRgbFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter {
	public WarmRgbFilter() {
		super(1.15f, 1.0f, 0.85f);
	}
}
