// Stand-in for the GPU image library's GPUImageRGBFilter: scales each colour channel in its shader.
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

public class GPUImageRGBFilter extends GPUImageFilter {
    private static final String RGB_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float red;\n" +
            "uniform highp float green;\n" +
            "uniform highp float blue;\n" +
            "void main() {\n" +
            "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(textureColor.r * red, textureColor.g * green, textureColor.b * blue, 1.0);\n" +
            "}";

    /**
     * Fixed at construction here; the library's filter also has setRed, setGreen and setBlue, and
     * a no-argument constructor using 1 for each.
     */
    private final float red;
    private final float green;
    private final float blue;

    public GPUImageRGBFilter(float red, float green, float blue) {
        super(NO_FILTER_VERTEX_SHADER, RGB_FRAGMENT_SHADER);
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public void onInitialized() {
        GLES20.glUseProgram(getProgram());
        GLES20.glUniform1f(GLES20.glGetUniformLocation(getProgram(), "red"), red);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(getProgram(), "green"), green);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(getProgram(), "blue"), blue);
    }
}
