/*
 * Fixed GPUImage RGB gain: red 1.15, green 1.1, blue unchanged.
 */
package com.selbevel.twineffect.cloneyourself.filter;

public class GlowRgbFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter {
	public GlowRgbFilter() {
		super(1.15f, 1.1f, 1.0f);
	}
}
