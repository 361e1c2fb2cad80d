/*
 * Grades an image in one shader pass. It applies gains of 1.3 to red, 1.1 to green and 0.9 to
 * blue, adds 0.1 brightness, and mixes 70% colour with 30% luminance grey. It then applies levels
 * starting at 26/255 with a gamma of 0.9. The input alpha is replaced by 1.0.
 */
package com.selbevel.twineffect.cloneyourself.filter;

public class SaturationLevelsFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter {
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
	 * Gamma 0.9 means a power of 1/0.9 ≈ 1.11, which darkens midtones slightly. Example: a channel
	 * at 0.5 after saturation gives (0.5 - 0.102) / 0.898 ≈ 0.44, then about 0.40. Values above 1
	 * or below 0 are clipped only in the levels step.
	 */
	private static final String SATURATE_LEVEL_FRAGMENT_SHADER = "" +
			"uniform sampler2D inputImageTexture;" +
			"const highp float red = 1.3;" +
			"const highp float green = 1.1;" +
			"const highp float blue = 0.9;" +
			"const lowp float brightness = 0.1;"+

			// Saturation
			"const lowp float saturation = 0.7;" +
			"const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);" +

			"const lowp vec3 minInput = vec3(26.0/255.0);" +
			"const lowp vec3 mid = vec3(0.9);" +
			"const lowp vec3 maxInput = vec3(1.0);" +
			"const lowp vec3 minOutput = vec3(0.0);" +
			"const lowp vec3 maxOutput = vec3(1.0);" +
			"varying highp vec2 textureCoordinate;" +

			"void main() {" +
			"   highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);" +
			// Scale RGB channels
			"   highp vec4 tex = vec4(textureColor.r * red, textureColor.g * green, textureColor.b * blue, 1.0);" +

      // Brightness
      "      tex = vec4((tex.rgb + vec3(brightness)), tex.w);" +

			// Saturation
			"      lowp float luminance = dot(tex.rgb, luminanceWeighting);" +
			"   lowp vec3 greyScaleColor = vec3(luminance);" +
			"   tex = vec4(mix(greyScaleColor, tex.rgb, saturation), tex.w);" +

			// Levels
			"    \thighp vec3 color = min(max(tex.rgb - minInput, vec3(0.0)) / (maxInput - minInput), vec3(1.0));" +
			"\thighp vec3 gamma = pow(color, 1.0 / mid);" +

			"   highp vec3 levelsControl = mix(minOutput, maxOutput, gamma);" +

			// Convert to vec4 color
			"   gl_FragColor = vec4(levelsControl.rgb, tex.a);" +
			"}";

	public SaturationLevelsFilter() {
		super(NO_FILTER_VERTEX_SHADER, SATURATE_LEVEL_FRAGMENT_SHADER);
	}
}
