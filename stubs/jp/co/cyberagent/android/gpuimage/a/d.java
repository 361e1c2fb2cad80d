// Stand-in for the GPU image library's RGB filter a.d: scales each colour channel in its shader.
package jp.co.cyberagent.android.gpuimage.a;

import android.opengl.GLES20;

public class d extends b {
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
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

    private final float red;
    private final float green;
    private final float blue;

    public d(float red, float green, float blue) {
        super(VERTEX_SHADER, RGB_FRAGMENT_SHADER);
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public void a() {
        GLES20.glUseProgram(d);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(d, "red"), red);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(d, "green"), green);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(d, "blue"), blue);
    }
}
