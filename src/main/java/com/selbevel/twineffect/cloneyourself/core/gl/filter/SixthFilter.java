/*
 * Constant GPUImage RGB multipliers: green times 1.15, and red and blue times 0.95.
 */
package com.selbevel.twineffect.cloneyourself.core.gl.filter;

/**
 * Fixed constructor arguments: a green tint.
 */
public class SixthFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter {
	public SixthFilter() {
		super(0.95f, 1.15f, 0.95f);
	}
}
