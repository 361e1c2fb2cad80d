/*
 * Grades each pixel through a table image. The pixel's blue value picks two of 64 tiles arranged 8
 * by 8 in a 512-pixel image, and red and green locate the texel inside each tile. The two samples
 * are blended by the fractional part of blue, and the result keeps the input pixel's alpha. The
 * constructor does no GL work; onInitialized resolves the second sampler and loads the texture,
 * and onDraw wires both samplers and draws four vertices as a triangle strip. Both GL methods have
 * to run on the GL thread, with onInitialized first.
 */
package com.selbevel.twineffect.cloneyourself.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.selbevel.twineffect.cloneyourself.R;
import com.selbevel.twineffect.cloneyourself.bitmap.ZoomableTexture;

import java.nio.FloatBuffer;

/**
 * Recolours the input through a lookup image that onInitialized() loads and the draw call samples
 * on texture unit 1.
 */
public class SoftEleganceLookupFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter {
  private static final String LOOKUP_VERTEX_SHADER = "" +
      "attribute vec4 position;" +
      "attribute vec4 inputTextureCoordinate;" +
      "varying vec2 textureCoordinate;" +
      "void main() {" +
      "    textureCoordinate = inputTextureCoordinate.xy;" +
      "    gl_Position = position;" +
      "}";

  /**
   * Example: blue 0.25 gives 15.75, so tile 15 (column 7, row 1) and tile 16 (column 0, row 2) are
   * blended 25% to 75%. With red at 0 a sample lands 0.5/512 past the tile edge, and with red at 1
   * it lands 0.5/512 short of the next tile, so linear filtering stays within one tile.
   */
  private static final String LOOKUP_FRAGMENT_SHADER = "" +
      "uniform sampler2D inputImageTexture;" +
      "uniform sampler2D inputImageTexture2;" +
      "varying highp vec2 textureCoordinate;" +
      "void main() {" +
      "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);" +
      "    mediump float blueColor = textureColor.b * 63.0;" +
      "        mediump vec2 quad1;" +
      "    quad1.y = floor(floor(blueColor) / 8.0);" +
      "    quad1.x = floor(blueColor) - (quad1.y * 8.0);" +
      "        mediump vec2 quad2;" +
      "    quad2.y = floor(ceil(blueColor) / 8.0);" +
      "    quad2.x = ceil(blueColor) - (quad2.y * 8.0);" +
      "        highp vec2 texPos1;" +
      "    texPos1.x = (quad1.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);" +
      "    texPos1.y = (quad1.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);" +
      "        highp vec2 texPos2;" +
      "    texPos2.x = (quad2.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);" +
      "    texPos2.y = (quad2.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);" +
      "        lowp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);" +
      "    lowp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);" +
      "        lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));" +
      "    gl_FragColor = vec4(newColor.rgb, textureColor.w);" +
      "}";

  /**
   * Stays -1 if the uniform is not found; onDraw then leaves unit 1 unbound.
   */
  private int inputTexture2Location = -1;
  private ZoomableTexture lookupTexture;

  public SoftEleganceLookupFilter(Context context) {
    super(LOOKUP_VERTEX_SHADER, LOOKUP_FRAGMENT_SHADER);
    lookupTexture = new ZoomableTexture(context, R.drawable.lookup_soft_elegance_1);
  }

  @Override
  public void onInitialized() {
    GLES20.glUseProgram(getProgram());

    inputTexture2Location = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");

    // On re-initialisation, the previous lookup texture is reset before it is loaded again.
    if (lookupTexture.getTextureId() >= 0) {
      lookupTexture.resetTexture();
    }

    // prepare texture
    int[] maxTextureSize = new int[1];
    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
    lookupTexture.loadTexture(maxTextureSize[0]);
  }

  @Override
  public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
      final FloatBuffer textureBuffer) {
    GLES20.glUseProgram(getProgram());
    // Queued draw tasks run before the initialisation check and its early return.
    runPendingOnDrawTasks();
    if (!isInitialized()) {
      return;
    }

    // Buffers are rewound because GL reads from each buffer's current position.
    cubeBuffer.position(0);
    GLES20.glVertexAttribPointer(getAttribPosition(), 2, GLES20.GL_FLOAT, false, 0,
        cubeBuffer);
    GLES20.glEnableVertexAttribArray(getAttribPosition());
    textureBuffer.position(0);
    GLES20.glVertexAttribPointer(getAttribTextureCoordinate(), 2, GLES20.GL_FLOAT, false, 0,
        textureBuffer);
    GLES20.glEnableVertexAttribArray(getAttribTextureCoordinate());
    // Skips binding the input when textureId is -1.
    if (textureId != -1) {
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
      GLES20.glUniform1i(getUniformTexture(), 0);
    }

    // Unit 1 is used so that the input stays on unit 0 for inputImageTexture.
    if (inputTexture2Location >= 0) {
      GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture.getTextureId());
      GLES20.glUniform1i(inputTexture2Location, 1);
    }

    onDrawArraysPre();
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    GLES20.glDisableVertexAttribArray(getAttribPosition());
    GLES20.glDisableVertexAttribArray(getAttribTextureCoordinate());
    // Clears the binding only on the active unit, which is unit 1 whenever the lookup was bound.
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
  }
}
