/*
 * Draws the live input texture as bands along the photo y coordinate, cut by up to three line
 * positions held by a SplitShiftY. Each band shows a stored photo, the live image, or the live
 * image washed toward white. The constructor chosen sets the shader and the number of photo slots.
 * onSizeChanged caches the height for mapping touches. onDraw looks up locations and uploads
 * photos on its first initialized pass, then sends the current positions as uniforms every frame
 * before the controller draws its lines.
 */
package com.selbevel.twineffect.cloneyourself.filter.split;

import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.selbevel.twineffect.cloneyourself.bitmap.ZoomableTexture;

import java.nio.FloatBuffer;

public class VerticalSplitFilter2 extends SplitFilter{

	/**
	 * Stored only so onInit can give it to the controller for building the controller's GL
	 * program.
	 */
	private Context context;
	/**
	 * Holds the positions in [-1, 1]. Touches and setPosition change them, and onDraw reads them
	 * again every frame.
	 */
	private SplitShiftY lineController;
	
	/**
	 * Holds 1 / view height from onSizeChanged. Until that call it is 0, which sends every touch
	 * to -1 once clamped.
	 */
	private float inverseHeight;
	
	/**
	 * Guards initLocations so the uniform and attribute lookups run once, on the first draw after
	 * the program is initialized.
	 */
	private boolean locationsInitialized = false;
	
	/**
	 * True only when built with three photo paths, and reported by hasPhoto.
	 */
	private boolean threePhotoMode = false;
	
	/**
	 * Unused slots stay null. onDraw and initLocations skip every null slot, so no sampler lookup
	 * or texture unit is touched for it.
	 */
	private ZoomableTexture photoTexture0;
	private ZoomableTexture photoTexture1;
	private ZoomableTexture photoTexture2;
	/**
	 * Set by initLocations. GL returns -1 for a name the linker optimized away, and glUniform
	 * calls at -1 are ignored.
	 */
	private int photoCoordinateLocation;
	private int linePosition0Location;
	private int linePosition1Location;
	private int linePosition2Location;
	private int photoTexture0Location;
	private int photoTexture1Location;
	private int photoTexture2Location;
	
	
	public VerticalSplitFilter2(Context context)
	{
		super("attribute vec4 position;" +
				"attribute vec4 inputTextureCoordinate;" +
				"attribute vec4 inputPhotoCoordinate;" +
				"uniform float uLinePosition0;" + 
				"uniform float uLinePosition1;" + 
				"uniform float uLinePosition2;" + 
				"varying vec2 textureCoordinate;" +
				"varying vec2 photoCoordinate;" +
				"varying float vLinePosition0;" + 
				"varying float vLinePosition1;" + 
				"varying float vLinePosition2;" + 
				"void main() {" +
				"	vLinePosition0 = uLinePosition0;" +
				"	vLinePosition1 = uLinePosition1;" +
				"	vLinePosition2 = uLinePosition2;" +
				"   gl_Position = position;" +
				"   textureCoordinate = inputTextureCoordinate.xy;" +
				"   photoCoordinate = inputPhotoCoordinate.xy;" +
				"}",
				"precision mediump float;" +
				"uniform sampler2D inputImageTexture;" +
				"varying vec2 textureCoordinate;" +
				"varying vec2 photoCoordinate;" +
				"varying float vLinePosition0;" + 
				"varying float vLinePosition1;" + 
				"void main() {" +
				"	vec4 textureColor0 = texture2D(inputImageTexture, textureCoordinate);" +
				"	if(photoCoordinate.y < vLinePosition0) {" +
				"		gl_FragColor = textureColor0;" +
				"	} else {" +
				"   	vec4 white = vec4(1.0, 1.0, 1.0, 1.0);" +
				"		gl_FragColor = mix(textureColor0, white, 0.4);" +
				"	}" +
				"}");
		this.context = context;
		lineController = new SplitShiftY();
	}
	
	public VerticalSplitFilter2(Context context, String photoTextureFilePath_0)
	{
		super("attribute vec4 position;" +
				"attribute vec4 inputTextureCoordinate;" +
				"attribute vec4 inputPhotoCoordinate;" +
				"uniform float uLinePosition0;" + 
				"uniform float uLinePosition1;" + 
				"uniform float uLinePosition2;" + 
				"varying vec2 textureCoordinate;" +
				"varying vec2 photoCoordinate;" +
				"varying float vLinePosition0;" + 
				"varying float vLinePosition1;" + 
				"varying float vLinePosition2;" + 
				"void main() {" +
				"	vLinePosition0 = uLinePosition0;" +
				"	vLinePosition1 = uLinePosition1;" +
				"	vLinePosition2 = uLinePosition2;" +
				"   gl_Position = position;" +
				"   textureCoordinate = inputTextureCoordinate.xy;" +
				"   photoCoordinate = inputPhotoCoordinate.xy;" +
				"}",
				"precision mediump float;" +
				"uniform sampler2D inputImageTexture;" +
				"uniform sampler2D photoTexture0;" +
				"varying vec2 textureCoordinate;" +
				"varying vec2 photoCoordinate;" +
				"varying float vLinePosition0;" + 
				"varying float vLinePosition1;" + 
				"varying float vLinePosition2;" + 
				"void main() {" +
				"	vec4 textureColor0 = texture2D(inputImageTexture, textureCoordinate);" +
				"	vec4 photoColor0 = texture2D(photoTexture0, photoCoordinate);" +
				"	if(photoCoordinate.y < vLinePosition0) {" +
				"		gl_FragColor = photoColor0;" +
				"   } else if(photoCoordinate.y < vLinePosition1) {" +
				"		gl_FragColor = textureColor0;" +
				"   } else {" +
		       	"   	vec4 white = vec4(1.0, 1.0, 1.0, 1.0);" +
				"		gl_FragColor = mix(textureColor0, white, 0.4);" +
		        "	}" +
		        "}");
		
		this.context = context;
		lineController = new SplitShiftY();
		
		// Only records the path. onDraw performs the upload later, when the texture id is still
		// negative.
		photoTexture0 = new ZoomableTexture(photoTextureFilePath_0);
		threePhotoMode = false;
	}
	
	public VerticalSplitFilter2(Context context, String photoTextureFilePath_0, String photoTextureFilePath_1)
	{
		super("attribute vec4 position;" +
				"attribute vec4 inputTextureCoordinate;" +
				"attribute vec4 inputPhotoCoordinate;" +
				"uniform float uLinePosition0;" + 
				"uniform float uLinePosition1;" + 
				"uniform float uLinePosition2;" + 
				"varying vec2 textureCoordinate;" +
				"varying vec2 photoCoordinate;" +
				"varying float vLinePosition0;" + 
				"varying float vLinePosition1;" + 
				"varying float vLinePosition2;" + 
				"void main() {" +
				"	vLinePosition0 = uLinePosition0;" +
				"	vLinePosition1 = uLinePosition1;" +
				"	vLinePosition2 = uLinePosition2;" +
				"   gl_Position = position;" +
				"   textureCoordinate = inputTextureCoordinate.xy;" +
				"   photoCoordinate = inputPhotoCoordinate.xy;" +
				"}",
				"precision mediump float;" +
				"uniform sampler2D inputImageTexture;" +
				"uniform sampler2D photoTexture0;" +
				"uniform sampler2D photoTexture1;" +
				"varying vec2 textureCoordinate;" +
				"varying vec2 photoCoordinate;" +
				"varying float vLinePosition0;" + 
				"varying float vLinePosition1;" + 
				"varying float vLinePosition2;" + 
				"void main() {" +
				"	vec4 textureColor0 = texture2D(inputImageTexture, textureCoordinate);" +
				"	vec4 photoColor0 = texture2D(photoTexture0, photoCoordinate);" +
				"	vec4 photoColor1 = texture2D(photoTexture1, photoCoordinate);" +
				"	if(photoCoordinate.y < vLinePosition0) {" +
				"		gl_FragColor = photoColor0;" +
				"	} else if(photoCoordinate.y < vLinePosition1) {" +
				"		gl_FragColor = photoColor1;" +
				"	} else if(photoCoordinate.y < vLinePosition2) {" +
				"		gl_FragColor = textureColor0;" +
				"	} else {" +
				"   	vec4 white = vec4(1.0, 1.0, 1.0, 1.0);" +
				"		gl_FragColor = mix(textureColor0, white, 0.4);" +
				"	}" +
				"}");
		
		this.context = context;
		lineController = new SplitShiftY();
		
		photoTexture0 = new ZoomableTexture(photoTextureFilePath_0);
		photoTexture1 = new ZoomableTexture(photoTextureFilePath_1);
		threePhotoMode = false;
	}
	
	
	/**
	 * Shader with three photos: photos 0 to 2 fill the first three bands and the plain live input
	 * fills the last one, so there is no whitened band.
	 */
	public VerticalSplitFilter2(Context context, String photoTextureFilePath_0, String photoTextureFilePath_1, String photoTextureFilePath_2)
	{
		super("attribute vec4 position;" +
				"attribute vec4 inputTextureCoordinate;" +
				"attribute vec4 inputPhotoCoordinate;" +
				"uniform float uLinePosition0;" + 
				"uniform float uLinePosition1;" + 
				"uniform float uLinePosition2;" + 
				"varying vec2 textureCoordinate;" +
				"varying vec2 photoCoordinate;" +
				"varying float vLinePosition0;" + 
				"varying float vLinePosition1;" + 
				"varying float vLinePosition2;" + 
				"void main() {" +
				"	vLinePosition0 = uLinePosition0;" +
				"	vLinePosition1 = uLinePosition1;" +
				"	vLinePosition2 = uLinePosition2;" +
				"   gl_Position = position;" +
				"   textureCoordinate = inputTextureCoordinate.xy;" +
				"   photoCoordinate = inputPhotoCoordinate.xy;" +
				"}",
				"precision mediump float;" +
				"uniform sampler2D inputImageTexture;" +
				"uniform sampler2D photoTexture0;" +
				"uniform sampler2D photoTexture1;" +
				"uniform sampler2D photoTexture2;" +
				"varying vec2 textureCoordinate;" +
				"varying vec2 photoCoordinate;" +
				"varying float vLinePosition0;" + 
				"varying float vLinePosition1;" + 
				"varying float vLinePosition2;" + 
				"void main() {" +
				"	vec4 textureColor0 = texture2D(inputImageTexture, textureCoordinate);" +
				"	vec4 photoColor0 = texture2D(photoTexture0, photoCoordinate);" +
				"	vec4 photoColor1 = texture2D(photoTexture1, photoCoordinate);" +
				"	vec4 photoColor2 = texture2D(photoTexture2, photoCoordinate);" +
				"	if(photoCoordinate.y < vLinePosition0) {" +
				"		gl_FragColor = photoColor0;" +
				"	} else if(photoCoordinate.y < vLinePosition1) {" +
				"		gl_FragColor = photoColor1;" +
				"	} else if(photoCoordinate.y < vLinePosition2) {" +
				"		gl_FragColor = photoColor2;" +
				"	} else {" +
				"		gl_FragColor = textureColor0;" +
				"	}" +
				"}");
		
		this.context = context;
		lineController = new SplitShiftY();
		
		photoTexture0 = new ZoomableTexture(photoTextureFilePath_0);
		photoTexture1 = new ZoomableTexture(photoTextureFilePath_1);
		photoTexture2 = new ZoomableTexture(photoTextureFilePath_2);
		threePhotoMode = true;
	}
	
	
	@Override
	public void onSizeChanged(int width, int height) {
		super.onSizeChanged(width, height);
		// A precomputed reciprocal lets each touch be scaled with a multiply. A height of 0 would
		// make it infinite.
		inverseHeight = 1f / height;
		// Both dimensions are passed on even though this filter maps touches only by height.
		lineController.resize(width, height);
	}

	
	
	@Override
	public void onInit(){
		// Creates only the controller's program. This filter's own programId is used by
		// initLocations and onDraw.
		lineController.createProgram(context);
	}
	
	/**
	 * Requires a linked programId, so onDraw calls it only after the initialized check. Photo
	 * sampler names are looked up only for non-null slots, which lines up with what each shader
	 * declares.
	 */
	public void initLocations() {
		photoCoordinateLocation = GLES20.glGetAttribLocation(programId, "inputPhotoCoordinate");
		linePosition0Location = GLES20.glGetUniformLocation(programId, "uLinePosition0");
		linePosition1Location = GLES20.glGetUniformLocation(programId, "uLinePosition1");
		linePosition2Location = GLES20.glGetUniformLocation(programId, "uLinePosition2");
		if(photoTexture0 != null) {
			photoTexture0Location = GLES20.glGetUniformLocation(programId, "photoTexture0");
		}
		if(photoTexture1 != null) {
			photoTexture1Location = GLES20.glGetUniformLocation(programId, "photoTexture1");;
		}
		if(photoTexture2 != null) {
			photoTexture2Location = GLES20.glGetUniformLocation(programId, "photoTexture2");;
		}
		locationsInitialized = true;
	}
	
	@Override
	public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
		// The program is bound before prepareDraw. If the filter is not initialized yet, the
		// method returns with nothing drawn.
		GLES20.glUseProgram(programId);
		prepareDraw();
		
		if(!initialized) return;
		
		if(!locationsInitialized) {
			initLocations();
		}
		
		// Both buffers are rewound so GL starts at the first vertex: two floats per vertex, four
		// vertices for the strip.
		cubeBuffer.position(0);
		
		GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
		GLES20.glEnableVertexAttribArray(positionLocation);
		textureBuffer.position(0);

		GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
		GLES20.glEnableVertexAttribArray(texCoordLocation);
		// The band tests use these photo coordinates from this.textureBuffer rather than the
		// textureBuffer argument, so the split edges follow the photo mapping.
		this.textureBuffer.position(0);

		GLES20.glVertexAttribPointer(photoCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, this.textureBuffer);
		GLES20.glEnableVertexAttribArray(photoCoordinateLocation);

		
		// A textureId of -1 means there is no input this frame. Unit 0 and the input sampler keep
		// their previous state.
		if(textureId != -1) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GLES20.glUniform1i(inputTextureLocation, 0);
		}
		
		// Fixed unit layout: input on 0 and photos on 1 to 3, matching the integers sent to each
		// sampler. A negative id makes this pass upload the photo, no larger than the driver's
		// GL_MAX_TEXTURE_SIZE.
		if(photoTexture0 != null) {
			if(photoTexture0.getTextureId() < 0) {
				int[] maxTextureSizeBuffer = new int[1];
				GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSizeBuffer, 0);
				photoTexture0.loadTexture(maxTextureSizeBuffer[0]);
			}
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, photoTexture0.getTextureId());
			GLES20.glUniform1i(photoTexture0Location, 1);
		}
		if(photoTexture1 != null) {
			if(photoTexture1.getTextureId() < 0) {
				int[] maxTextureSizeBuffer = new int[1];
				GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSizeBuffer, 0);
				photoTexture1.loadTexture(maxTextureSizeBuffer[0]);
			}
			GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, photoTexture1.getTextureId());
			GLES20.glUniform1i(photoTexture1Location, 2);
		}
		if(photoTexture2 != null) {
			if(photoTexture2.getTextureId() < 0) {
				int[] maxTextureSizeBuffer = new int[1];
				GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSizeBuffer, 0);
				photoTexture2.loadTexture(maxTextureSizeBuffer[0]);
			}
			GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, photoTexture2.getTextureId());
			GLES20.glUniform1i(photoTexture2Location, 3);
		}

		// Line positions are kept in [-1, 1]; the shader compares them in [0, 1].
		GLES20.glUniform1f(linePosition0Location, (1 + lineController.getPositions()[0]) / 2.0f);
		// For example, a stored position of 0.5 maps to (1 + 0.5) / 2 = 0.75, so that edge falls
		// three quarters of the way along photo y.
		GLES20.glUniform1f(linePosition1Location, (1 + lineController.getPositions()[1]) / 2.0f);
		GLES20.glUniform1f(linePosition2Location, (1 + lineController.getPositions()[2]) / 2.0f);


		// Draws the full quad as a four-vertex strip, then disables the attributes that this pass
		// enabled.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(positionLocation);
		GLES20.glDisableVertexAttribArray(texCoordLocation);
		GLES20.glDisableVertexAttribArray(photoCoordinateLocation);
		// Unbinds only the unit that was activated last. Other units keep their bound textures.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		// The line overlay is drawn after the quad, once this filter's attribute arrays are
		// disabled.
		lineController.draw();
	}
	
	@Override
	public boolean handleTouch(MotionEvent e) {
		// The controller receives just the action and the clamped y, and its result is passed back
		// unchanged.
		return lineController.onTouch(e.getAction(), toNormalizedY(e));
	}
	
	// Maps the touch y coordinate to [-1, 1].
	private float toNormalizedY(MotionEvent e){
		// With height 1920, y = 1440 gives 1440 / 1920 * 2 - 1 = 0.5. Values outside the view are
		// clamped to ±1.
		float normalizedY = e.getY() * inverseHeight * 2 - 1;
		if(normalizedY >= 1) normalizedY = 1;
		if(normalizedY <= -1) normalizedY = -1;
		return normalizedY;
	}
	
	@Override
	public boolean hasPhoto() {
		// Returns true only for the three-photo variant. The one- and two-photo variants return
		// false.
		return threePhotoMode;
	}
	
	@Override
	public float[] getPosition() {
		// Hands back the controller's array as it is returned. onDraw reads indices 0 to 2 from
		// it.
		return lineController.getPositions();
	}

	@Override
	public void setPosition(float[] newPosition) {
		// Passed straight to the controller and picked up by the next onDraw.
		lineController.setPositions(newPosition);
	}
}
