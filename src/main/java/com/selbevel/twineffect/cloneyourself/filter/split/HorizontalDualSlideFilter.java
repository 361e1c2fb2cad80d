/*
 * Draws two vertical divider bars over a GL frame and lets the user drag each one horizontally.
 * initBuffers builds one thin full-height quad sized from the surface width. initProgram compiles
 * the shaders and keeps the Context. The first draw then looks up shader locations and uploads the
 * bar texture, so both init calls must come before draw, on the thread that owns the GL context.
 * draw renders the same quad twice, shifted by offsetA and then by offsetB through the touch
 * uniform, and onTouch updates those offsets from clip-space x positions.
 */
package com.selbevel.twineffect.cloneyourself.filter.split;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import com.selbevel.twineffect.cloneyourself.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

import static android.opengl.GLES20.*;
import static android.opengl.GLUtils.texImage2D;

/**
 * Draws two vertical bars, A left of B, that split the frame into three bands. Each bar is dragged
 * on its own, and during a drag they are kept at least minGap apart.
 */
public class HorizontalDualSlideFilter {

    private int programId;
    private int positionLocation = -1;
    private int inputTextureLocation = -1;
    private int touchLocation = -1;
    private int texCoordLocation = -1;
    private int textureId;

    private Context context;

    //need to determine by resolution
    private float barWidth = 1.0f;
    private float dragThreshold = 1.0f;
    private float minGap = 1.0f;

    /**
     * Offsets are clip-space x shifts, where -1 is the left edge and 1 the right, so these
     * defaults put the bars at about one third and two thirds of the width.
     */
    private float offsetA = -0.3333f;
    private float offsetB  = 0.3333f;

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    private boolean initialized = false;
    private boolean activeA;
    private boolean activeB;

    /**
     * initBuffers replaces this array with one built from barWidth before any buffer is filled
     * from it.
     */
    float vertices[] = new float[]{
            -0.1f, -1.0f, 0.0f,
            -0.1f, 1.0f, 0.0f,
            0.1f, -1.0f, 0.0f,
            -0.1f, 1.0f, 0.0f,
            0.1f, -1.0f, 0.0f,
            0.1f, 1.0f, 0.0f
    };
    /**
     * One texture coordinate per vertex above. Bottom vertices get t = 1 and top ones t = 0, which
     * keeps the uploaded bitmap upright, while the left edge gets s = 1, so the image is mirrored
     * left to right.
     */
    float texCoords[] = new float[]{
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };

    /**
     * Every vertex is moved along x by the touch uniform, so one quad can be drawn at any bar
     * position without rebuilding the buffer.
     */
    private final String vertexShaderSource = "" +
            "attribute vec4 position;" +
            "attribute vec2 aTexcoord;" +
            "uniform float touch;" +
            "varying vec2 vTexcoord;" +
            "void main() {" +
            "   vTexcoord = aTexcoord;" +
            "   gl_Position = position;" +
            "\tgl_Position.x = gl_Position.x + touch;" +
            "}";

    public HorizontalDualSlideFilter() {
        activeA = false;
        activeB = false;
    }

    public HorizontalDualSlideFilter(float[] data) {
        activeA = false;
        activeB = false;
        offsetA = data[0];
        offsetB = data[1];
    }

    public void initBuffers(int width, int height) {
        // Clip space spans 2 units across width pixels, so 5 / width is a half-width of 2.5 pixels
        // and the bar is 5 pixels wide; at width 1000 this is 0.005.
        barWidth = 5.0f/width;
        // At width 1000, dragThreshold is 0.075 and minGap is 0.15. minGap is twice the
        // threshold, so bars kept that far apart have grab zones that meet but never overlap.
        dragThreshold = barWidth * 15;
        minGap = barWidth * 30;
        vertices = new float[]{
                -barWidth, -1.0f, 0.0f,
                -barWidth, 1.0f, 0.0f,
                barWidth, -1.0f, 0.0f,
                -barWidth, 1.0f, 0.0f,
                barWidth, -1.0f, 0.0f,
                barWidth, 1.0f, 0.0f
        };

        // Direct buffers in native byte order, 4 bytes per float, as glVertexAttribPointer reads
        // them; position(0) rewinds after put so reads start at the first vertex.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertices).position(0);
        texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(texCoords).position(0);
    }

    public void initProgram(Context context) {
        String fragmentShaderSource = "" +
                "precision mediump float;" +
                "uniform sampler2D inputImageTexture;" +
                "varying vec2 vTexcoord;" +
                "void main() {" +
                "\tgl_FragColor = texture2D(inputImageTexture, vTexcoord);" +
                "}";
        // OpenGlUtils.loadProgram compiles and links both shaders into programId.
        programId = OpenGlUtils.loadProgram(vertexShaderSource, fragmentShaderSource);
        glUseProgram(programId);
        // Kept for initLocations, which loads the bar texture on the first draw; drawing before
        // this call would use a null Context.
        this.context = context;
    }

    /**
     * Each call creates a new texture name, clamps sampling at the image edges, uploads the
     * decoded bitmap to level 0 and recycles the bitmap once GL holds its own copy.
     */
    public void loadTexture(Context context, int id) {
        int[] textures = new int[1];
        glGenTextures(1, textures, 0);
        textureId = textures[0];

        // Alignment 1 lets bitmap rows of any byte length be read without row padding.
        glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
        glBindTexture(GL_TEXTURE_2D, textureId);

        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    private void initLocations() {
        // The flag is set before the lookups, so this runs once per instance and later draws never
        // reload the texture.
        initialized = true;
        positionLocation = glGetAttribLocation(programId, "position");
        texCoordLocation = glGetAttribLocation(programId, "aTexcoord");
        touchLocation = glGetUniformLocation(programId, "touch");
        inputTextureLocation = glGetUniformLocation(programId, "inputImageTexture");
        loadTexture(context, R.drawable.div_vert);
    }

    public void draw() {
        // Alpha blending lets transparent parts of the bar image show the frame beneath.
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

        glUseProgram(programId);

        // Resolved lazily here because these calls need the program in use and a current GL
        // context.
        if (!initialized) initLocations();

        // Rewound on every draw because the attribute pointer reads from the buffer's current
        // position.
        vertexBuffer.position(0);
        glVertexAttribPointer(positionLocation, 3, GL_FLOAT, false, 0, vertexBuffer);
        glEnableVertexAttribArray(positionLocation);

        texCoordBuffer.position(0);
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 0, texCoordBuffer);
        glEnableVertexAttribArray(texCoordLocation);

        if (textureId >= 0) {
            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, textureId);
            glUniform1i(inputTextureLocation, 0);
        }

        // The same six vertices are drawn twice, first shifted to offsetA and then to offsetB.
        glUniform1f(touchLocation, offsetA);
        glDrawArrays(GL_TRIANGLES, 0, 6);
        glUniform1f(touchLocation, offsetB);
        glDrawArrays(GL_TRIANGLES, 0, 6);

        glDisableVertexAttribArray(positionLocation);
        glDisableVertexAttribArray(texCoordLocation);

        // Unbinding keeps later drawing on unit 0 from inheriting the bar texture.
        glBindTexture(GL_TEXTURE_2D, 0);
    }

    /**
     * x must be in the same clip units as the offsets. A is tried first and B sees the action only
     * when A declines, so a press inside both grab zones picks A.
     */
    public boolean onTouch(int action, float x) {
        return handleTouchA(action, x) || handleTouchB(action, x);
    }

    private boolean handleTouchA(int action, float x) {
        // Declines without clearing the flags, so the action reaches B's handler while B is being
        // dragged.
        if (activeB) return false;
        if (action == MotionEvent.ACTION_DOWN) {
            if (x < offsetA - dragThreshold || x > offsetA + dragThreshold) return false;
            // The press snaps the bar to the finger without a gap check, so A can land up to
            // dragThreshold nearer B than minGap.
            offsetA = x;
            activeA = true;
            activeB = false;
            return true;
        }
        if (activeA && action == MotionEvent.ACTION_MOVE) {
            // keep bar A at least minGap before bar B
            if (x >= (offsetB - minGap)) {
                // The move is consumed but ignored, so A stays where it was rather than stopping
                // at the limit: with offsetB 0.3333 and minGap 0.15, A follows only x below
                // 0.1833.
                return true;
            }
            offsetA = x;
            return true;
        }
        // Up, cancel or any other action ends A's drag and clears both flags; onTouch then calls
        // B's handler, which also returns false.
        activeA = false;
        activeB = false;
        return false;
    }

    private boolean handleTouchB(int action, float x) {
        // Declines while A is being dragged, so the action stays with A.
        if (activeA) return false;
        if (action == MotionEvent.ACTION_DOWN) {
            if (x < offsetB - dragThreshold || x > offsetB + dragThreshold) return false;
            offsetB = x;
            activeB = true;
            activeA = false;
            return true;
        }
        if (activeB && action == MotionEvent.ACTION_MOVE) {
            // keep bar B at least minGap after bar A
            if (x <= (offsetA + minGap)) {
                // B keeps its last position: with offsetA -0.3333 and minGap 0.15, B follows only
                // x above -0.1833.
                return true;
            }
            offsetB = x;
            return true;
        }
        activeA = false;
        activeB = false;
        return false;
    }

    /**
     * A new array on each call, so changing it does not move the bars.
     */
    public float[] getOffsets() {
        return new float[]{offsetA, offsetB};
    }

    /**
     * No ordering or gap check is made; data needs at least two elements, A first, then B.
     */
    public void setOffsets(float[] data) {
        this.offsetA = data[0];
        this.offsetB = data[1];
    }
}
