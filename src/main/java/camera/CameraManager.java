package camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Runs the back camera for the barcode scanner: preview on a surface, single frames on request,
 * and the scan box, in view pixels, that the frames are cut to.
 */
public final class CameraManager
{
	public final Context context;
	public Camera camera;
	public Rect framingRect;
	public Point screenSize;
	public int previewWidth;
	public int previewHeight;
	public boolean portrait;

	public CameraManager(Context context)
	{
		this.context = context;
		screenSize = new Point();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenSize);
		// Decided once from the screen size at construction and never refreshed.
		portrait = screenSize.y > screenSize.x;
	}

	public synchronized void openDriver(SurfaceHolder holder) throws IOException
	{
		if (camera == null)
		{
			// Opens the first back-facing camera; a device without one gives null.
			camera = Camera.open();
			if (camera == null)
			{
				throw new IOException("No back camera");
			}
		}
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size best = null;
		// The largest preview size is taken; frames are cut down to the scan box anyway.
		for (Camera.Size size : parameters.getSupportedPreviewSizes())
		{
			// On equal areas the size listed first is kept.
			if (best == null || size.width * size.height > best.width * best.height)
			{
				best = size;
			}
		}
		if (best != null)
		{
			parameters.setPreviewSize(best.width, best.height);
		}
		if (parameters.getSupportedFocusModes() != null
				&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
		{
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		camera.setParameters(parameters);
		// Read back after setParameters, so the frame sizes used later match what the driver
		// accepted.
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		// Only the on-screen preview is rotated; frames still arrive unrotated, hence the turn in
		// buildLuminanceSource.
		camera.setDisplayOrientation(portrait ? 90 : 0);
		camera.setPreviewDisplay(holder);
	}

	public synchronized void closeDriver()
	{
		if (camera != null)
		{
			// Preview is stopped before release; clearing the field lets openDriver open the
			// camera again.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public synchronized void startPreview()
	{
		if (camera != null)
		{
			camera.startPreview();
		}
	}

	public synchronized void requestPreviewFrame(Camera.PreviewCallback callback)
	{
		if (camera != null)
		{
			// The callback fires for the next frame only, so each frame has to be asked for again.
			camera.setOneShotPreviewCallback(callback);
		}
	}

	/**
	 * A centred square of 5/8 of the shorter screen side.
	 */
	public synchronized Rect getFramingRect()
	{
		// Computed once and cached for the life of the manager.
		if (framingRect == null)
		{
			// On a 1080x1920 screen: side 675, left 202, top 622.
			int side = Math.min(screenSize.x, screenSize.y) * 5 / 8;
			int left = (screenSize.x - side) / 2;
			int top = (screenSize.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * Cuts a preview frame to the scan box. In portrait the luminance is turned upright first, so
	 * one-dimensional codes read across the box as shown.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data)
	{
		int width = previewWidth;
		int height = previewHeight;
		if (portrait)
		{
			// Only the luminance plane, the first width*height bytes, is rotated.
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					// Turns the frame 90 degrees clockwise: pixel (x, y) goes to row x, column
					// height-1-y. In a 4x2 frame, (0,0) lands at index 1.
					rotated[x * height + height - y - 1] = data[y * width + x];
				}
			}
			data = rotated;
			width = previewHeight;
			height = previewWidth;
		}
		Rect frame = getFramingRect();
		// Scales screen pixels to frame pixels on each axis, so the box maps onto a preview
		// stretched over the whole screen.
		int left = frame.left * width / screenSize.x;
		int top = frame.top * height / screenSize.y;
		int right = frame.right * width / screenSize.x;
		int bottom = frame.bottom * height / screenSize.y;
		// false: the image is not mirrored.
		return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top, false);
	}
}
