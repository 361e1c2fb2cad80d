/*
 * Draws the live input texture as bands along the photo x coordinate, cut by up to three line
 * positions. Each band shows a stored photo, the live image, or the live image washed toward
 * white. Each constructor passes a fragment shader sized to its photo count and creates a
 * SplitShiftX, which owns the positions, takes normalized touches and draws its own lines.
 * onSizeChanged must run before touches map correctly. onDraw looks up shader locations and
 * uploads photo textures on the first initialized pass, then pushes the current positions as
 * uniforms every frame.
 */
package com.selbevel.twineffect.cloneyourself.filter.split;

import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.selbevel.twineffect.cloneyourself.bitmap.ZoomableTexture;

import java.nio.FloatBuffer;

/**
 * Splits the frame into bands along the x axis of the photo coordinates. The
 * SplitShiftX controller holds up to three line positions that mark the band edges. Each
 * constructor compiles a shader that adds one band for each photo path it is given.
 */
public class HorizontalSplitFilter2 extends SplitFilter{

	
	/**
	 * Kept only so onInit can pass it to the line controller when that controller builds its own
	 * GL program.
	 */
	private Context context;
	/**
	 * Holds the positions in [-1, 1]. handleTouch and setPosition change them, and onDraw reads
	 * them fresh every frame, so a change shows up on the next draw.
	 */
	private SplitShiftX lineController;

	
	/**
	 * Holds 1 / view width, set by onSizeChanged. It stays 0 until then, and 0 makes every touch
	 * map to -1 after clamping.
	 */
	private float inverseWidth;
	

	/**
	 * Becomes true after initLocations runs, so the GL location lookups happen once, on the first
	 * initialized draw, not on every frame.
	 */
	private boolean locationsInitialized = false;
	
	/**
	 * Set to true only by the three-path constructor and reported by hasPhoto.
	 */
	private boolean threePhotoMode = false;

	/**
	 * A slot stays null when the constructor got fewer paths. Each null slot skips its sampler
	 * lookup and its texture binding in onDraw.
	 */
	private ZoomableTexture photoTexture0;
	private ZoomableTexture photoTexture1;
	private ZoomableTexture photoTexture2;
	/**
	 * Filled by initLocations. A uniform that the linker drops as unused reads back as -1, and GL
	 * silently ignores glUniform calls at location -1.
	 */
	private int photoCoordinateLocation;
	private int linePosition0Location;
	private int linePosition1Location;
	private int linePosition2Location;
	private int photoTexture0Location;
	private int photoTexture1Location;
	private int photoTexture2Location;
	


	public HorizontalSplitFilter2(Context context)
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
				"varying float vLinePosition2;" +
				"void main() {" +
				"	vec4 textureColor0 = texture2D(inputImageTexture, textureCoordinate);" +
				"	if(photoCoordinate.x < vLinePosition0) {" +
				"		gl_FragColor = textureColor0;" +
				"	} else {" +
				"   	vec4 white = vec4(1.0, 1.0, 1.0, 1.0);" +
				"		gl_FragColor = mix(textureColor0, white, 0.4);" +
				"	}" +
				"}");
		this.context = context;
		lineController = new SplitShiftX();
	}
	
	
	public HorizontalSplitFilter2(Context context, String photoTextureFilePath_0)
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
				"	if(photoCoordinate.x < vLinePosition0) {" +
		        "		gl_FragColor = photoColor0;" +
				"   } else if(photoCoordinate.x < vLinePosition1) {" +
		        "		gl_FragColor = textureColor0;" +
				"   } else {" +
		       	"   	vec4 white = vec4(1.0, 1.0, 1.0, 1.0);" +
		        "		gl_FragColor = mix(textureColor0, white, 0.4);" +
		        "	}" +
		        "}");
		
		this.context = context;
		lineController = new SplitShiftX();
		
		// Only wraps the path here. onDraw uploads the texture later, while its id is still
		// negative, using the GL maximum texture size.
		photoTexture0 = new ZoomableTexture(photoTextureFilePath_0);
		threePhotoMode = false;
	}
	
	public HorizontalSplitFilter2(Context context, String photoTextureFilePath_0, String photoTextureFilePath_1)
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
				"	if(photoCoordinate.x < vLinePosition0) {" +
		        "		gl_FragColor = photoColor0;" +
				"	} else if(photoCoordinate.x < vLinePosition1) {" +
		        "		gl_FragColor = photoColor1;" +
				"	} else if(photoCoordinate.x < vLinePosition2) {" +
				"		gl_FragColor = textureColor0;" +
				"	} else {" +
				"   	vec4 white = vec4(1.0, 1.0, 1.0, 1.0);" +
				"		gl_FragColor = mix(textureColor0, white, 0.4);" +
				"	}" +
				"}");
		
		this.context = context;
		lineController = new SplitShiftX();
		
		photoTexture0 = new ZoomableTexture(photoTextureFilePath_0);
		photoTexture1 = new ZoomableTexture(photoTextureFilePath_1);
		threePhotoMode = false;
	}
	
	public HorizontalSplitFilter2(Context context, String photoTextureFilePath_0, String photoTextureFilePath_1, String photoTextureFilePath_2)
	{
		// Shader with three photos: photos 0 to 2 fill the first three bands, and the plain live
		// input fills the rest, so this variant has no whitened band.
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
				"	if(photoCoordinate.x < vLinePosition0) {" +
				"		gl_FragColor = photoColor0;" +
				"	} else if(photoCoordinate.x < vLinePosition1) {" +
				"		gl_FragColor = photoColor1;" +
				"	} else if(photoCoordinate.x < vLinePosition2) {" +
				"		gl_FragColor = photoColor2;" +
				"	} else {" +
				"		gl_FragColor = textureColor0;" +
				"	}" +
				"}");
		
		this.context = context;
		lineController = new SplitShiftX();
		
		photoTexture0 = new ZoomableTexture(photoTextureFilePath_0);
		photoTexture1 = new ZoomableTexture(photoTextureFilePath_1);
		photoTexture2 = new ZoomableTexture(photoTextureFilePath_2);
		threePhotoMode = true;
	}
	
	@Override
	public void onSizeChanged(int width, int height) {
		super.onSizeChanged(width, height);
		// Caches the reciprocal so that each touch needs a multiply rather than a divide. A width
		// of 0 would make this infinite.
		inverseWidth = 1f / width;
		// The controller gets both dimensions even though this filter only uses the width.
		lineController.resize(width, height);
	}
	
	@Override
	public void onInit(){
		// Builds only the controller's program. This filter's programId is used directly in onDraw
		// and initLocations.
		lineController.createProgram(context);
	}
	
	/**
	 * Needs a linked programId, which is why onDraw calls it only after the initialized check.
	 * Sampler names are looked up only for non-null photo slots, which matches the samplers the
	 * chosen shader declares.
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
		// The program is made current before prepareDraw and the initialized check. An
		// uninitialized pass returns with the program bound and nothing drawn.
		GLES20.glUseProgram(programId);
		prepareDraw();

		if(!initialized) return;
		
		if(!locationsInitialized) {
			initLocations();
		}
		
		// Rewinds each buffer so GL reads from its first vertex: two floats per vertex, four
		// vertices for the strip drawn below.
		cubeBuffer.position(0);
		
		GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
		GLES20.glEnableVertexAttribArray(positionLocation);
		textureBuffer.position(0);

		GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
		GLES20.glEnableVertexAttribArray(texCoordLocation);
		// The photo coordinate attribute is fed from this filter's own textureBuffer, not from the
		// argument, so the band tests and photo lookups follow this object's mapping.
		this.textureBuffer.position(0);

		GLES20.glVertexAttribPointer(photoCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, this.textureBuffer);
		GLES20.glEnableVertexAttribArray(photoCoordinateLocation);

		
		// A value of -1 means there is no input texture this frame. Unit 0 and the input sampler
		// uniform are then left as they were.
		if(textureId != -1) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GLES20.glUniform1i(inputTextureLocation, 0);
		}
		
		// Units are fixed: the input uses unit 0 and photos use units 1 to 3, matching the values
		// set on the sampler uniforms. A negative id triggers the upload here, inside the GL draw,
		// capped by GL_MAX_TEXTURE_SIZE.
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
		// For example, a stored position of -0.5 becomes (1 - 0.5) / 2 = 0.25, so that band edge
		// sits a quarter of the way along photo x.
		GLES20.glUniform1f(linePosition1Location, (1 + lineController.getPositions()[1]) / 2.0f);
		GLES20.glUniform1f(linePosition2Location, (1 + lineController.getPositions()[2]) / 2.0f);


		// Four strip vertices cover the full quad. The attribute arrays are disabled afterwards so
		// they do not stay enabled for later draws.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(positionLocation);
		GLES20.glDisableVertexAttribArray(texCoordLocation);
		GLES20.glDisableVertexAttribArray(photoCoordinateLocation);
		// Unbinds only the texture unit that was made active last. Lower units keep their
		// bindings.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		// The controller draws its lines after the quad, once this filter's attribute arrays are
		// already disabled.
		lineController.draw();
	}
	
	@Override
	public boolean handleTouch(MotionEvent e) {
		// Only the action and the clamped x reach the controller, and its result is returned
		// unchanged.
		return lineController.onTouch(e.getAction(), toNormalizedX(e));
	}
	
	// Maps the touch x coordinate to [-1, 1].
	private float toNormalizedX(MotionEvent e){
		// With width 1080, x = 270 gives 270 / 1080 * 2 - 1 = -0.5. Touches past either edge are
		// clamped to ±1.
		float normalizedX = e.getX() * inverseWidth * 2 - 1;
		if(normalizedX >= 1) normalizedX = 1;
		if(normalizedX <= -1) normalizedX = -1;
		return normalizedX;
	}
	
	@Override
	public boolean hasPhoto() {
		// True only for the three-photo variant. The one- and two-photo variants return false even
		// though they hold photos.
		return threePhotoMode;
	}
	
	@Override
	public float[] getPosition() {
		// Returns the controller's array exactly as it comes back. onDraw indexes entries 0 to 2
		// of that array.
		return lineController.getPositions();
	}

	@Override
	public void setPosition(float[] newPosition) {
		// Forwarded as is. The new positions take effect on the next onDraw.
		lineController.setPositions(newPosition);
	}
}
