/*
 * Multiplies each colour channel by a constant through GPUImage's RGB filter, and holds no
 * adjustable state after construction.
 */
package com.selbevel.twineffect.cloneyourself.core.gl.filter;

/**
 * Fixed constructor arguments: a cool tint that lifts blue and lowers red.
 */
public class SecondFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter {
	public SecondFilter() {
		super(0.9f, 1.0f, 1.15f);
	}
}
