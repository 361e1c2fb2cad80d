/*
 * Draws two horizontal divider bars over a GL frame and lets the user drag each one up or down.
 * initBuffers builds one thin full-width quad and sets the drag and gap limits from the surface
 * width. initProgram compiles the shaders and keeps the Context. The first draw resolves shader
 * locations and uploads the bar texture, so both init calls must come first, on the GL thread.
 * draw renders the quad twice, at offsetA and then offsetB, and onTouch updates them from vertical
 * positions.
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
 * Draws two horizontal bars splitting the frame into three bands. A sits above B when inverted is
 * false, and they are kept minGap apart while dragging.
 */
public class VerticalDualSlideFilter {

    private int programId;
    private int positionLocation = -1;
    private int inputTextureLocation = -1;
    private int touchLocation = -1;
    private int texCoordLocation = -1;
    private int textureId;

    private Context context;
    /**
     * When true, draw negates both offsets, reflecting the bars about the vertical center of the
     * frame.
     */
    private boolean inverted = false;

    //need to determine by resolution
    private float barWidth = 1.0f;
    private float dragThreshold = 1.0f;
    private float minGap = 1.0f;

    /**
     * Offsets grow downward because the shader subtracts them from y, so these defaults place A in
     * the upper third and B in the lower third.
     */
    private float offsetA = -0.3333f;
    private float offsetB  = 0.3333f;

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    float vertices[] = new float[]{
            -0.1f, -1.0f, 0.0f,
            -0.1f, 1.0f, 0.0f,
            0.1f, -1.0f, 0.0f,
            -0.1f, 1.0f, 0.0f,
            0.1f, -1.0f, 0.0f,
            0.1f, 1.0f, 0.0f
    };
    float texCoords[] = new float[]{
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };


    private boolean initialized = false;
    private boolean activeA;
    private boolean activeB;

    /**
     * A positive touch moves the bar down: offset 0.5 puts its center at clip y -0.5, a quarter of
     * the height above the bottom.
     */
    private final String vertexShaderSource = "" +
            "attribute vec4 position;" +
            "attribute vec2 aTexcoord;" +
            "uniform float touch;" +
            "varying vec2 vTexcoord;" +
            "void main() {" +
            "   vTexcoord = aTexcoord;" +
            "   gl_Position = position;" +
            "\tgl_Position.y = gl_Position.y - touch;" +
            "}";

    public VerticalDualSlideFilter() {
        activeA = false;
        activeB = false;
    }

    public VerticalDualSlideFilter(float[] data) {
        activeA = false;
        activeB = false;
        offsetA = data[0];
        offsetB = data[1];
    }

    public void initBuffers(int width, int height) {
        // Thickness comes from width, so in pixels it is 5 × height / width. At 1000 × 2000,
        // dragThreshold is 0.075 and minGap is 0.15 in y units.
        barWidth = 5.0f/width;
        dragThreshold = barWidth * 15;
        minGap = barWidth * 30;
        // Two triangles spanning the full width and barWidth above and below the center line.
        float vertices[] = new float[]{
                -1.0f, -barWidth, 0.0f,
                -1.0f, barWidth, 0.0f,
                1.0f, -barWidth, 0.0f,
                -1.0f, barWidth, 0.0f,
                1.0f, -barWidth, 0.0f,
                1.0f, barWidth, 0.0f
        };
        // Native-order direct buffers, 4 bytes per float, rewound after put so reads start at the
        // first vertex.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertices).position(0);

        // The axes are swapped: t runs from 0 at the left end to 1 at the right, and s runs across
        // the thickness. The bitmap is therefore laid on its side, with its top row at the left
        // end of the bar.
        float texCoords[] = new float[]{
                1.0f, 0.0f,
                0.0f, 0.0f,
                1.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 1.0f,
                0.0f, 1.0f,
        };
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
        // Stored for initLocations, which loads the bar texture during the first draw.
        this.context = context;
    }

    /**
     * Each call creates a new texture name, clamps sampling at the edges, uploads the decoded
     * bitmap to level 0 and recycles the bitmap after GL has its copy.
     */
    public void loadTexture(Context context, int id) {
        int[] textures = new int[1];
        glGenTextures(1, textures, 0);
        textureId = textures[0];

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
        // Setting the flag first means the lookups and the texture load run once, on the first
        // draw.
        initialized = true;
        positionLocation = glGetAttribLocation(programId, "position");
        texCoordLocation = glGetAttribLocation(programId, "aTexcoord");
        touchLocation = glGetUniformLocation(programId, "touch");
        inputTextureLocation = glGetUniformLocation(programId, "inputImageTexture");
        loadTexture(context, R.drawable.div_vert);
    }

    public void draw() {
        // Blending lets transparent pixels of the bar image show the frame beneath.
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

        glUseProgram(programId);

        // Deferred to here because these calls need the program in use and a current GL context.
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
        // Each bar is reflected about y = 0: offsetA -0.3333 becomes 0.3333, moving A from the
        // upper third to the lower third.
        if (inverted){
            glUniform1f(touchLocation, -offsetA);
            glDrawArrays(GL_TRIANGLES, 0, 6);
            glUniform1f(touchLocation, -offsetB);
            glDrawArrays(GL_TRIANGLES, 0, 6);
        }
        else {
            glUniform1f(touchLocation, offsetA);
            glDrawArrays(GL_TRIANGLES, 0, 6);
            glUniform1f(touchLocation, offsetB);
            glDrawArrays(GL_TRIANGLES, 0, 6);

        }

        glDisableVertexAttribArray(positionLocation);
        glDisableVertexAttribArray(texCoordLocation);

        // Unbinding keeps later drawing on unit 0 from inheriting the bar texture.
        glBindTexture(GL_TEXTURE_2D, 0);
    }

    /**
     * y carries the vertical touch position, in the same downward units as offsetA and offsetB. A
     * is tried first, so a press inside both zones grabs A.
     */
    public boolean onTouch(int action, float y) {
        return handleTouchA(action, y) || handleTouchB(action, y);
    }

    private boolean handleTouchA(int action, float y) {
        // Declines without clearing the flags while B is dragged, so onTouch passes the action on
        // to B's handler.
        if (activeB) return false;
        if (action == MotionEvent.ACTION_DOWN) {
            if (y < offsetA - dragThreshold || y > offsetA + dragThreshold) return false;
            // The press snaps A to y without a gap check, so A can end up as much as dragThreshold
            // nearer B than minGap.
            offsetA = y;
            activeA = true;
            activeB = false;
            return true;
        }
        if (activeA && action == MotionEvent.ACTION_MOVE) {
            // keep bar A at least minGap before bar B
            if (y >= (offsetB - minGap)) {
                // A stays put instead of stopping at the limit: with offsetB 0.3333 and minGap
                // 0.15, A follows only y below 0.1833, that is, higher on screen.
                return true;
            }
            offsetA = y;
            return true;
        }
        // Up, cancel or any other action ends the drag; onTouch then calls B's handler, which
        // finds both flags clear and also returns false.
        activeA = false;
        activeB = false;
        return false;
    }

    private boolean handleTouchB(int action, float y) {
        // Declines while A is dragged, so the action stays with A.
        if (activeA) return false;
        if (action == MotionEvent.ACTION_DOWN) {
            if (y < offsetB - dragThreshold || y > offsetB + dragThreshold) return false;
            offsetB = y;
            activeB = true;
            activeA = false;
            return true;
        }
        if (activeB && action == MotionEvent.ACTION_MOVE) {
            // keep bar B at least minGap after bar A
            if (y <= (offsetA + minGap)) {
                // B keeps its last position: with offsetA -0.3333 and minGap 0.15, B follows only
                // y above -0.1833.
                return true;
            }
            offsetB = y;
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
     * No ordering or gap check; data needs at least two elements, A then B.
     */
    public void setOffsets(float[] data) {
        this.offsetA = data[0];
        this.offsetB = data[1];
    }
}
