/*
 * Brightens and warms an image on the GPU: red and green are multiplied by 1.2 and blue is left as
 * is, then 0.05 is added to every channel and the result is capped at 1.0. The input alpha is
 * dropped, so the output alpha is 1.0.
 */
package com.selbevel.twineffect.cloneyourself.filter;

public class BrightenFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter {
	private static final String NO_FILTER_VERTEX_SHADER = "" +
			"attribute vec4 position;\n" +
			"attribute vec4 inputTextureCoordinate;\n" +
			" \n" +
			"varying vec2 textureCoordinate;\n" +
			" \n" +
			"void main()\n" +
			"{\n" +
			"    gl_Position = position;\n" +
			"    textureCoordinate = inputTextureCoordinate.xy;\n" +
			"}";

	/**
	 * Example: a channel of 0.5 becomes 0.6 after the gain and 0.65 after brightness. A channel of
	 * 0.9 becomes 1.08, then 1.13, and is capped to 1.0.
	 */
	private static final String RGB_FRAGMENT_SHADER = "" +
			"uniform sampler2D inputImageTexture;" +
			"const highp float red = 1.2;" +
			"const highp float green = 1.2;" +
			"const highp float blue = 1.0;" +
			"const lowp float brightness = 0.05;"+
			"varying highp vec2 textureCoordinate;" +
			"void main() {" +
			"\thighp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);" +
			"\thighp vec4 tex = vec4(textureColor.r * red, textureColor.g * green, textureColor.b * blue, 1.0);" +
				"\ttex.rgb = min((tex.rgb + vec3(brightness)), 1.0);" +
			"\tgl_FragColor = vec4(tex.r, tex.g, tex.b, tex.w);" +
			"}";

	public BrightenFilter() {
		super(NO_FILTER_VERTEX_SHADER, RGB_FRAGMENT_SHADER);
	}
}
