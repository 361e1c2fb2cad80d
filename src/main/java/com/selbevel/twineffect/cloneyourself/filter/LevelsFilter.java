/*
 * Applies a fixed grade on the GPU: red and green gain 1.2, brightness lowered by 0.1, then
 * levels. The levels step maps 40/255 to 220/255 onto 0 to 1, and a gamma of 1.8 lifts the
 * midtones. The input alpha is dropped, and the output alpha is 1.0.
 */
package com.selbevel.twineffect.cloneyourself.filter;

public class LevelsFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter {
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
	 * Example: red 0.5 becomes 0.6 after the gain, then 0.5 after brightness. Levels give (0.5 -
	 * 0.157) / (0.863 - 0.157) ≈ 0.49, and the power 1/1.8 raises that to about 0.67. Any channel
	 * under 40/255 after brightness becomes 0, and any channel above 220/255 becomes 1.
	 */
	private static final String LEVELS_FRAGMENT_SHADER = "" +
			"uniform sampler2D inputImageTexture;" +
			"const highp float red = 1.2;" +
			"const highp float green = 1.2;" +
			"const highp float blue = 1.0;" +
			"const lowp float brightness = -0.1; " +

			// Levels control (input (+gamma), output)
			"const lowp vec3 minInput = vec3(40.0/255.0);" +
			"const lowp vec3 mid = vec3(1.8);" +
			"const lowp vec3 maxInput = vec3(220.0/255.0);" +
			"const lowp vec3 minOutput = vec3(0.0);" +
			"const lowp vec3 maxOutput = vec3(1.0);" +

			"varying highp vec2 textureCoordinate;" +

			"void main() {" +
			"   highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);" +
			// Scale RGB channels
			"   highp vec4 tex = vec4(textureColor.r * red, textureColor.g * green, textureColor.b * blue, 1.0);" +
	      // Brightness
	    "      tex = vec4((tex.rgb + vec3(brightness)), tex.w);"+

			// Levels
			"\t\thighp vec3 color = min(max(tex.rgb - minInput, vec3(0.0)) / (maxInput - minInput), vec3(1.0));" +
			"\thighp vec3 gamma = pow(color, 1.0 / mid);" +

			"   highp vec3 levelsControl = mix(minOutput, maxOutput, gamma);" +

			// Convert to vec4 color
			"   gl_FragColor = vec4(levelsControl.rgb, tex.a);" +
			"}";

	public LevelsFilter() {
		super(NO_FILTER_VERTEX_SHADER, LEVELS_FRAGMENT_SHADER);
	}
}
