/*
 * Draws one horizontal divider bar over a GL frame and lets the user drag it up or down.
 * initBuffers builds a thin full-width quad from the surface width. initProgram compiles the
 * shaders and keeps the Context. The first draw resolves shader locations and uploads the bar
 * texture, so both init calls must come before draw, on the GL thread. The shader moves the quad
 * down by offset, and onTouch updates offset from vertical positions.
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

public class VerticalSlideFilter {

    private int programId;
    private int positionLocation = -1;
    private int inputTextureLocation = -1;
    private int touchLocation = -1;
    private int texCoordLocation = -1;
    private int textureId;

    /**
     * Downward shift in clip units; 0 by default, which centers the bar.
     */
    private float offset;

    //need to determine by resolution
    private float barWidth = 1.0f;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    private boolean initialized = false;
    private boolean dragging;
    /**
     * When true, draw negates offset, reflecting the bar about the vertical center.
     */
    private boolean inverted = false;

    /**
     * Subtracting touch from y means a positive offset lowers the bar, matching screen positions
     * that grow downward.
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
    private Context context;

    public VerticalSlideFilter() {
        dragging = false;
    }

    public VerticalSlideFilter(float offset) {
        dragging = false;
        this.offset = offset;
    }

    public void initBuffers(int width, int height) {
        // Thickness is taken from width but applied to y, so at 1000 × 2000 barWidth is 0.005 and
        // the bar is 10 pixels thick.
        barWidth = 5.0f/width;
        // Two triangles spanning the full width and barWidth above and below the center line.
        float vertices[] = new float[]{
                -1.0f, -barWidth, 0.0f,
                -1.0f, barWidth, 0.0f,
                1.0f, -barWidth, 0.0f,
                -1.0f, barWidth, 0.0f,
                1.0f, -barWidth, 0.0f,
                1.0f, barWidth, 0.0f
        };
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertices).position(0);

        // The axes are swapped: t runs along the bar's length and s across its thickness, so the
        // bitmap is laid on its side with its top row at the left end.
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
        // Setting the flag first means the lookups and the texture load happen once per instance.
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
        // With inverted set, offset 0.5 draws the bar at clip y 0.5, above the center instead of
        // below it.
        if (inverted){
            glUniform1f(touchLocation, -offset);
        }
        else {
            glUniform1f(touchLocation, offset);
        }

        glDrawArrays(GL_TRIANGLES, 0, 6);

        glDisableVertexAttribArray(positionLocation);
        glDisableVertexAttribArray(texCoordLocation);

        // Unbinding keeps later drawing on unit 0 from inheriting the bar texture.
        glBindTexture(GL_TEXTURE_2D, 0);
    }

    /**
     * y must be in the same downward, clip-sized units as offset. The grab zone is 15 half-widths
     * either side of the bar. Any action other than a grabbing press or a move while dragging ends
     * the drag.
     */
    public boolean onTouch(int action, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            if (y < offset - barWidth * 15 || y > offset + barWidth * 15) return false;
            // The press snaps the bar to y, a jump of up to 15 half-widths toward the finger.
            offset = y;
            dragging = true;
            return true;
        }
        if (dragging && action == MotionEvent.ACTION_MOVE) {
            offset = y;
            return true;
        }
        dragging = false;
        return false;
    }

    public float getOffset() {
        return offset;
    }

    /**
     * No range check is made, and inverted is applied only in draw, so the value is stored as
     * given.
     */
    public void setOffset(float offset) {
        this.offset = offset;
    }
}
