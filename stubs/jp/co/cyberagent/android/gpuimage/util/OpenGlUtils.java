// Stand-in for the GPU image library's OpenGlUtils: loadProgram compiles and links a shader program.
package jp.co.cyberagent.android.gpuimage.util;

import android.opengl.GLES20;

public class OpenGlUtils {
    public static int loadProgram(String vertexShader, String fragmentShader) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        // Unchecked here; the library's loadProgram returns 0 when compiling or linking fails.
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
