package com.selbevel.twineffect.cloneyourself.util;

import com.selbevel.twineffect.cloneyourself.camera.CameraController;

/**
 * Releases the camera before passing the crash on to the earlier default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler;
	private CameraController cameraController;

	public CrashHandler(CameraController cameraController) {
		this.cameraController = cameraController;
		// This must be captured before this instance is installed as the default. Otherwise it
		// would delegate to itself.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public void setCameraController(CameraController cameraController) {
		this.cameraController = cameraController;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Any failure here is caught, including a null camera controller, so the crash still reaches the
		// default handler.
		try {
			cameraController.releaseCamera();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		defaultHandler.uncaughtException(t, e);
	}
	
}
