package com.selbevel.twineffect.cloneyourself.util;

import com.selbevel.twineffect.cloneyourself.camera.CameraController;

/**
 * Releases the camera before passing the crash on to the earlier default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler;
	private CameraController logger;

	public CrashHandler(CameraController logger) {
		this.logger = logger;
		// This must be captured before this instance is installed as the default. Otherwise it
		// would delegate to itself.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public void setLogger(CameraController logger) {
		this.logger = logger;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Any failure here is caught, including a null logger, so the crash still reaches the
		// default handler.
		try {
			logger.releaseCamera();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		defaultHandler.uncaughtException(t, e);
	}
	
}
