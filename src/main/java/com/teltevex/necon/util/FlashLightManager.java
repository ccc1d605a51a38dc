/*
 * Turns the torch on or off on the first camera that reports a flash, and remembers the last state
 * it set. Failures are logged and leave that remembered state as it was.
 */
package com.teltevex.necon.util;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * The phone's flashlight: the torch of the first camera that has a flash.
 */
public class FlashLightManager {
	private CameraManager mCameraManager;
	/**
	 * The last value passed to a successful setTorchMode call, not a reading of the torch itself;
	 * it starts as false.
	 */
	private boolean mFlashOn;

	public FlashLightManager(Context context) {
		mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
	}

	public boolean getFlashOn() {
		return mFlashOn;
	}

	public void turnFlash(boolean on) {
		try {
			for (String id : mCameraManager.getCameraIdList()) {
				Boolean flash = mCameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
				// The characteristic can be null, so it is checked before unboxing.
				if (flash != null && flash) {
					mCameraManager.setTorchMode(id, on);
					// This is set only after setTorchMode returns, so a thrown exception leaves
					// the flag unchanged.
					mFlashOn = on;
					return;
				}
			}
		} catch (Exception e) {
			MLog.w("no torch", e);
		}
	}
}
