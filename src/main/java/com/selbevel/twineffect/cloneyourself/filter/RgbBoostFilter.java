/*
 * Fixed GPUImage RGB gain: red and green 1.2, blue unchanged.
 */
package com.selbevel.twineffect.cloneyourself.filter;

public class RgbBoostFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter {
	public RgbBoostFilter() {
		super(1.2f, 1.2f, 1.0f);
	}
}
