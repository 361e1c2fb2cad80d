/*
 * A GLSurfaceView subclass with only the Context constructor, so it can be created in code but
 * cannot be inflated from layout XML.
 */
package com.selbevel.twineffect.cloneyourself.core.gl.render;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The edit preview's surface. GPUImage sets its renderer.
 */
public class FilterSurfaceView extends GLSurfaceView {
	public FilterSurfaceView(Context context) {
		super(context);
	}
}
