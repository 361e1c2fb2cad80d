/*
 * Colour-grades an image in one shader pass. It scales red by 0.8, green by 0.9 and blue by 1.5,
 * adds 0.22, and stretches contrast by 1.15 around 0.5. It then mixes 72% colour with 28%
 * luminance grey and finally applies levels. The output alpha is always 1.0.
 */
package com.selbevel.twineffect.cloneyourself.filter;

public class ContrastSaturationFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter {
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
	 * Channels are not clamped between steps, so values above 1 reach the saturation mix; only the
	 * levels step clips them, at 0 and at 240/255. Mid 0.5 means a power of 2: a channel of 0.6
	 * becomes about 0.64 after dividing by 240/255, then about 0.41. The luminance weights are the
	 * Rec. 709 ones.
	 */
	private static final String SATURATE_LEVEL_FRAGMENT_SHADER = "" +
			"uniform sampler2D inputImageTexture;" +
			"const highp float red = 0.8;" +
			"const highp float green = 0.9;" +
			"const highp float blue = 1.5;" +
			"const lowp float brightness = 0.22;"+
			"const lowp float contrast = 1.15;"+

			// Saturation
			"const lowp float saturation = 0.72;" +
			"const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);" +

			"const lowp vec3 minInput = vec3(0.0);" +
			"const lowp vec3 mid = vec3(0.5);" +
			"const lowp vec3 maxInput = vec3(240.0/255.0);" +
			"const lowp vec3 minOutput = vec3(0.0);" +
			"const lowp vec3 maxOutput = vec3(1.0);" +

			"varying highp vec2 textureCoordinate;" +

			"void main() {" +
			"\thighp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);" +
			// Scale RGB channels
			"\thighp vec4 tex = vec4(textureColor.r * red, textureColor.g * green, textureColor.b * blue, 1.0);" +
      // Brightness
      "      tex = vec4((tex.rgb + vec3(brightness)), tex.w);"+
      // Contrast
      "   tex = vec4(((tex.rgb - vec3(0.5)) * contrast + vec3(0.5)), tex.w);" +
			// Saturation
			"      lowp float luminance = dot(tex.rgb, luminanceWeighting);" +
			"   lowp vec3 greyScaleColor = vec3(luminance);" +
			"   tex = vec4(mix(greyScaleColor, tex.rgb, saturation), tex.w);" +

			// Levels
			"\thighp vec3 color = min(max(tex.rgb - minInput, vec3(0.0)) / (maxInput - minInput), vec3(1.0));" +
			"\thighp vec3 gamma = pow(color, 1.0 / mid);" +

			"   highp vec3 levelsControl = mix(minOutput, maxOutput, gamma);" +

			// Convert to vec4 color
			"   gl_FragColor = vec4(levelsControl.rgb, 1.0);" +
			"}";

	public ContrastSaturationFilter() {
		super(NO_FILTER_VERTEX_SHADER, SATURATE_LEVEL_FRAGMENT_SHADER);
	}
}
