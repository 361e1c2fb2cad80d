/*
 * Keeps three bar positions in -1..1 and draws one textured quad per bar, shifted by a uniform and
 * alpha-blended over what was drawn before. resize must run before draw, since it builds the
 * vertex buffers and sets the bar width, grab distance and minimum gap from the width.
 * createProgram must also run first, because draw uses its program and context to finish set-up on
 * its first call. Touch x arrives in -1..1 through onTouch, which tracks the grabbed bar from down
 * to up.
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
 * Draws three vertical bars that split the frame into four bands. Each bar is dragged on its own,
 * and during a drag it is kept at least minGap from its neighbours, so the bars stay in order.
 */
public class SplitShiftX {

    private int programId;
    /**
     * -1 until the first draw looks them up.
     */
    private int positionLocation = -1;
    private int inputTextureLocation = -1;
    private int touchLocation = -1;
    private int texCoordLocation = -1;
    /**
     * Texture of the bar image, created on the first draw.
     */
    private int textureId;

    private Context context;

    //need to determine by resolution
    private float barWidth = 1.0f;
    /**
     * These values are in -1..1 clip units and are overwritten by resize.
     */
    private float dragThreshold = 1.0f;
    private float minGap = 1.0f;

    /**
     * By default the bars sit at a quarter, a half and three quarters of the width.
     */
    private float[] positions = new float[]{-0.5f, 0.0f, 0.5f};

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    private boolean initialized = false;
    // Index of the bar being dragged, -1 while none is.
    private int activeIndex = -1;

    /**
     * The touch uniform is added to x in clip space, so one quad built around 0 lands at each
     * bar's position.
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

    public SplitShiftX() {
    }

    /**
     * Values are copied into the existing array, so the caller's array is not kept.
     */
    public SplitShiftX(float[] positions) {
        setPositions(positions);
    }

    public void resize(int width, int height) {
        // Example: a width of 1080 gives a half-width of about 0.00463, a grab distance of about
        // 0.069 and a gap of about 0.139. Since clip space spans 2 units per width, these are 2.5,
        // 37.5 and 75 pixels.
        barWidth = 5.0f/width;
        dragThreshold = barWidth * 15;
        minGap = barWidth * 30;
        // Two triangles span the full height and plus or minus barWidth, so the bar is 2*barWidth
        // wide in clip units.
        float vertices[] = new float[]{
                -barWidth, -1.0f, 0.0f,
                -barWidth, 1.0f, 0.0f,
                barWidth, -1.0f, 0.0f,
                -barWidth, 1.0f, 0.0f,
                barWidth, -1.0f, 0.0f,
                barWidth, 1.0f, 0.0f
        };
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertices).position(0);

        // One coordinate per vertex above. With t 0 at the top edge, the bar image shows upright
        // and mirrored left to right.
        float texCoords[] = new float[]{
                1.0f, 1.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                0.0f, 0.0f,
        };
        texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(texCoords).position(0);
    }

    public void createProgram(Context context) {
        String fragmentShaderSource = "" +
                "precision mediump float;" +
                "uniform sampler2D inputImageTexture;" +
                "varying vec2 vTexcoord;" +
                "void main() {" +
                "\tgl_FragColor = texture2D(inputImageTexture, vTexcoord);" +
                "}";
        // Needs a current GL context. The Context is kept so the bar texture can be loaded later.
        programId = OpenGlUtils.loadProgram(vertexShaderSource, fragmentShaderSource);
        glUseProgram(programId);
        this.context = context;
    }

    private void loadTexture(Context context, int id) {
        int[] textures = new int[1];
        glGenTextures(1, textures, 0);
        textureId = textures[0];

        // An unpack alignment of 1 stays in effect for later uploads in this GL context.
        glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
        glBindTexture(GL_TEXTURE_2D, textureId);

        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

        // Decodes at the drawable's density-scaled size, unlike ZoomableTexture's unscaled load.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    private void initLocations() {
        // Set first, so this set-up runs only once per object.
        initialized = true;
        positionLocation = glGetAttribLocation(programId, "position");
        texCoordLocation = glGetAttribLocation(programId, "aTexcoord");
        touchLocation = glGetUniformLocation(programId, "touch");
        inputTextureLocation = glGetUniformLocation(programId, "inputImageTexture");
        loadTexture(context, R.drawable.div_vert);
    }

    public void draw() {
        // Blending lets the transparent parts of the bar image show the frame drawn before.
        // Blending stays enabled after draw returns.
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

        glUseProgram(programId);

        if (!initialized) initLocations();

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

        // The same quad is drawn once for each bar; only the touch uniform changes.
        for (float position : positions) {
            glUniform1f(touchLocation, position);
            glDrawArrays(GL_TRIANGLES, 0, 6);
        }

        glDisableVertexAttribArray(positionLocation);
        glDisableVertexAttribArray(texCoordLocation);

        glBindTexture(GL_TEXTURE_2D, 0);
    }

    /**
     * A press within dragThreshold of a bar grabs it, the leftmost first. Release, cancel, or a move
     * with nothing grabbed ends the drag and returns false.
     */
    public boolean onTouch(int action, float x) {
        if (action == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < positions.length; i++) {
                // The grabbed bar jumps to the finger. A press is not checked against minGap, so a
                // bar can land closer than minGap to a neighbour.
                if (x >= positions[i] - dragThreshold && x <= positions[i] + dragThreshold) {
                    positions[i] = x;
                    activeIndex = i;
                    return true;
                }
            }
            return false;
        }
        if (activeIndex >= 0 && action == MotionEvent.ACTION_MOVE) {
            // keep the bar at least minGap after the previous one and before the next one
            if (activeIndex > 0 && x <= positions[activeIndex - 1] + minGap) {
                // A move that would come too close is ignored rather than clamped, so the bar
                // stays where it was. Example: with a gap of 0.139 and bar 0 at -0.5, dragging bar
                // 1 to -0.4 is refused.
                return true;
            }
            if (activeIndex < positions.length - 1 && x >= positions[activeIndex + 1] - minGap) {
                return true;
            }
            positions[activeIndex] = x;
            return true;
        }
        // Any other action, including a second finger going down, ends the drag.
        activeIndex = -1;
        return false;
    }

    public float[] getPositions() {
        // A copy, so editing it does not move the bars.
        return new float[]{positions[0], positions[1], positions[2]};
    }

    /**
     * Needs at least three elements. Values are stored as given; order and spacing are enforced only
     * during drags.
     */
    public void setPositions(float[] data) {
        positions[0] = data[0];
        positions[1] = data[1];
        positions[2] = data[2];
    }
}
