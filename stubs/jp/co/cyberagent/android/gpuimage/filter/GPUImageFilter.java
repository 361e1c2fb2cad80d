// Stand-in for the GPU image library's GPUImageFilter (the fork, with its shrunk member names): a pass-through filter.
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

public class GPUImageFilter {
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    private static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private final String vertexShader;
    private final String fragmentShader;
    /** Program id. */
    protected int d;
    /** Position attribute location. */
    protected int e;
    /** Input texture uniform location. */
    protected int f;
    /** Texture coordinate attribute location. */
    protected int g;
    /** Initialised. */
    protected boolean h;
    protected int outputWidth;
    protected int outputHeight;

    public GPUImageFilter() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void init() {
        d = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        e = GLES20.glGetAttribLocation(d, "position");
        f = GLES20.glGetUniformLocation(d, "inputImageTexture");
        g = GLES20.glGetAttribLocation(d, "inputTextureCoordinate");
        h = true;
        a();
    }

    /** Hook after init. */
    public void a() {
    }

    /** Output size. */
    public void a(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** Draw. */
    public void a(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(d);
        j();
        if (!h) {
            return;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(e, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(e);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(g, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(g);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(f, 0);
        }
        i();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(e);
        GLES20.glDisableVertexAttribArray(g);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void destroy() {
        h = false;
        GLES20.glDeleteProgram(d);
        b();
    }

    /** Destroy hook. */
    public void b() {
    }

    /** Hook just before glDrawArrays. */
    protected void i() {
    }

    /** Runs the tasks queued for the next draw; no caller queues any, so there are none. */
    protected void j() {
    }

    public boolean isInitialized() {
        return h;
    }
}
