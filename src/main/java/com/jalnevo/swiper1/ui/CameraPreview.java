package com.jalnevo.swiper1.ui;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import app.SwiperAppUtils;

import java.io.IOException;

/**
 * Shows the live picture of the camera in SwiperAppUtils.cameraId. The camera may be
 * null at first and is handed over with refreshCamera once opened.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Rotation the recorder writes into the file, so the clip plays upright as shown.
	 */
	public static int orientationHint = 0;

	public SurfaceHolder surfaceHolder;
	public Camera camera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		this.camera = camera;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
	}

	public void refreshCamera(Camera camera) {
		// No usable surface yet: the camera is only kept, and surfaceCreated starts its preview
		// later.
		if (surfaceHolder.getSurface() == null || !surfaceHolder.getSurface().isValid()) {
			this.camera = camera;
			return;
		}
		// Stopping the old preview may throw; that is ignored so the new camera still starts.
		try {
			if (this.camera != null) {
				this.camera.stopPreview();
			}
		} catch (Exception e) {
		}
		this.camera = camera;
		if (camera == null) {
			return;
		}
		try {
			setOrientation();
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The front camera's picture is mirrored, so its display turns the other way than its file.
	 */
	public void setOrientation() {
		// A negative id means no camera is chosen; orientation is left unchanged.
		if (SwiperAppUtils.cameraId < 0) {
			return;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(SwiperAppUtils.cameraId, info);
		int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		// Back camera with orientation 90 on a screen turned 90: hint (90 - 90 + 360) % 360 = 0.
		int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front camera with orientation 270 on an unturned screen: hint 270, display (360 -
			// 270) % 360 = 90.
			orientationHint = (info.orientation + degrees) % 360;
			camera.setDisplayOrientation((360 - orientationHint) % 360);
		} else {
			orientationHint = (info.orientation - degrees + 360) % 360;
			camera.setDisplayOrientation(orientationHint);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		refreshCamera(camera);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		refreshCamera(camera);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			try {
				// A failed stop is ignored while the surface goes away.
				camera.stopPreview();
			} catch (Exception e) {
			}
		}
	}
}
