package com.jalnevo.swiper1.scanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.scanner.view.ViewfinderView;

import camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code or barcode with the back camera. The decoded text goes back to the caller as
 * the String extra "data" with result code 1 (RESULT_FIRST_USER); leaving without a scan returns
 * RESULT_CANCELED and no Intent.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	public CameraManager cameraManager;
	public ViewfinderView viewfinderView;
	public SurfaceView previewView;
	public boolean hasSurface = false;
	public MultiFormatReader reader;
	public HandlerThread decodeThread;
	public Handler decodeHandler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		reader = new MultiFormatReader();
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		// Slower per frame but finds codes more often.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		// Candidate points are shown on the viewfinder while a code is searched for.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
				(ResultPointCallback) point -> viewfinderView.addPossibleResultPoint(point));
		reader.setHints(hints);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		cameraManager = new CameraManager(getApplication());
		viewfinderView.setCameraManager(cameraManager);
		// A fresh decode thread on every resume, since onPause quits the old one.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		// The surface can outlive a pause; if it does not exist, the camera starts in
		// surfaceCreated.
		if (hasSurface)
		{
			startCamera(previewView.getHolder());
		}
		else
		{
			previewView.getHolder().addCallback(this);
		}
	}

	@Override
	public void onPause()
	{
		// The camera is closed before the decode thread quits, so no new frames are requested.
		cameraManager.closeDriver();
		decodeThread.quit();
		// The callback stays while the surface exists so surfaceDestroyed can still clear
		// hasSurface.
		if (!hasSurface)
		{
			previewView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	public void startCamera(SurfaceHolder holder)
	{
		try
		{
			cameraManager.openDriver(holder);
			cameraManager.startPreview();
			// One frame per request; each failed decode asks for the next, so only one frame is
			// decoded at a time.
			cameraManager.requestPreviewFrame(this);
		}
		catch (Exception e)
		{
			// No camera or no access to it: the caller gets a cancelled scan.
			finish();
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera)
	{
		// Decoding runs on the decode thread to keep the preview and UI thread free.
		decodeHandler.post(() -> decode(data));
	}

	/**
	 * Runs on the decode thread; a frame without a code asks for the next one.
	 */
	public void decode(byte[] data)
	{
		Result result = null;
		try
		{
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(cameraManager.buildLuminanceSource(data))));
		}
		catch (ReaderException e)
		{
		}
		finally
		{
			// Cleared after every frame, found or not, so no state carries into the next one.
			reader.reset();
		}
		if (result != null)
		{
			final String text = result.getText();
			// setResult and finish run on the UI thread.
			runOnUiThread(() -> handleDecode(text));
		}
		else
		{
			cameraManager.requestPreviewFrame(this);
		}
	}

	public void handleDecode(String text)
	{
		Intent data = new Intent();
		data.putExtra("data", text);
		// RESULT_FIRST_USER is 1, the code callers check for a scan.
		setResult(RESULT_FIRST_USER, data);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Guards against starting the camera twice for the same surface.
		if (!hasSurface)
		{
			hasSurface = true;
			startCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		hasSurface = false;
	}
}
