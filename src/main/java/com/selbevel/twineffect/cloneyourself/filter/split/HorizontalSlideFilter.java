/*
 * Draws one vertical divider bar over a GL frame and lets the user drag it horizontally.
 * initBuffers builds a thin full-height quad from the surface width. initProgram compiles the
 * shaders and keeps the Context, and the first draw resolves shader locations and uploads the bar
 * texture, so both init calls must come before draw, on the GL thread. draw shifts the quad by
 * offset through the touch uniform, and onTouch moves offset from clip-space x positions.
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

public class HorizontalSlideFilter {

    private int programId;
    private int positionLocation = -1;
    private int inputTextureLocation = -1;
    private int touchLocation = -1;
    private int texCoordLocation = -1;
    private int textureId;

    private Context context;

    /**
     * Clip-space x of the bar's center; the no-argument constructor leaves it at 0, the middle of
     * the frame.
     */
    private float offset;

    //need to determine by resolution
    private float barWidth = 1.0f;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    private boolean initialized = false;
    private boolean dragging;

    /**
     * The touch uniform is added to every vertex's x, moving the whole bar without rewriting the
     * vertex buffer.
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

    public HorizontalSlideFilter() {
        dragging = false;
    }

    public HorizontalSlideFilter(float offset) {
        dragging = false;
        this.offset = offset;
    }

    public void initBuffers(int width, int height) {
        // Two clip units span width pixels, so 5 / width is 2.5 pixels and the quad is 5 pixels
        // wide; at width 1000 it is 0.005. onTouch also derives its grab zone from this value.
        barWidth = 5.0f/width;
        // Two triangles covering x from -barWidth to barWidth over the full height.
        float vertices[] = new float[]{
                -barWidth, -1.0f, 0.0f,
                -barWidth, 1.0f, 0.0f,
                barWidth, -1.0f, 0.0f,
                -barWidth, 1.0f, 0.0f,
                barWidth, -1.0f, 0.0f,
                barWidth, 1.0f, 0.0f
        };
        // Native-order direct buffer, 4 bytes per float, rewound so reads start at the first
        // vertex.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertices).position(0);

        // Bottom vertices take t = 1 and left ones s = 1, so the bitmap stays upright but is
        // mirrored left to right.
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
        // Stored for initLocations; a draw before initProgram would load the texture with a null
        // Context.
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
        // Setting the flag first means the lookups and the texture load happen once, on the first
        // draw.
        initialized = true;
        positionLocation = glGetAttribLocation(programId, "position");
        texCoordLocation = glGetAttribLocation(programId, "aTexcoord");
        touchLocation = glGetUniformLocation(programId, "touch");
        inputTextureLocation = glGetUniformLocation(programId, "inputImageTexture");
        loadTexture(context, R.drawable.div_vert);
    }

    public void draw() {
        // Blending lets transparent pixels of the bar image show what is already drawn.
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

        glUseProgram(programId);

        // Deferred to here because these calls need the program in use and a current GL context.
        if (!initialized) initLocations();

        // Written after glUseProgram, since a uniform write goes to the program in use.
        glUniform1f(touchLocation, offset);

        // Rewound each draw because the attribute pointer reads from the buffer's current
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

        glDrawArrays(GL_TRIANGLES, 0, 6);

        glDisableVertexAttribArray(positionLocation);
        glDisableVertexAttribArray(texCoordLocation);

        // Unbinding keeps later drawing on unit 0 from inheriting the bar texture.
        glBindTexture(GL_TEXTURE_2D, 0);
    }

    /**
     * The grab zone is 15 half-widths either side of the bar: 0.075 at width 1000, about 37
     * pixels. Once grabbed, each move sets offset straight to x. Any other action ends the drag and
     * returns false.
     */
    public boolean onTouch(int action, float x) {
        if (action == MotionEvent.ACTION_DOWN) {
            if (x < offset - barWidth * 15 || x > offset + barWidth * 15) return false;
            // Snapping to x on the press can jump the bar by up to the zone's half-width toward
            // the finger.
            offset = x;
            dragging = true;
            return true;
        }
        if (dragging && action == MotionEvent.ACTION_MOVE) {
            offset = x;
            return true;
        }
        dragging = false;
        return false;
    }

    public float getOffset() {
        return offset;
    }

    /**
     * No range check: an offset beyond 1 + barWidth, or below -(1 + barWidth), moves the bar fully
     * off screen.
     */
    public void setOffset(float offset) {
        this.offset = offset;
    }
}
