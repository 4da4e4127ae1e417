/*
 * Draws a barcode-scanner overlay on a camera preview: a tinted mask outside the framing rectangle
 * from the CameraManager, then either a semi-transparent result bitmap stretched into that
 * rectangle, or the scanning look of corner images, a moving laser line and candidate result
 * points. Both addPossibleResultPoint and the point-drawing loop lock on the list object, so
 * points can be added and drawn from different threads. While no result bitmap is set, each draw
 * schedules another redraw of the frame area, which drives the laser animation. drawViewfinder
 * clears the bitmap to return to that mode.
 */
package com.jalnevo.swiper1.scanner.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.jalnevo.swiper1.R;
import com.google.zxing.ResultPoint;

import camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

public final class ViewfinderView extends View
{
	/**
	 * Once the pending point list grows past this count, addPossibleResultPoint trims it down to
	 * the newest half.
	 */
	private static final int MAX_RESULT_POINTS = 20;
	private static final int POINT_SIZE = 6;
	private static final int OPAQUE = 255;
	/**
	 * Static, so every constructor call overwrites the laser inset and thickness shared by all
	 * instances of this view.
	 */
	public static int laserInset;
	public static int laserThickness;

	public CameraManager cameraManager;
	public Bitmap resultBitmap;
	public final int maskColor;
	public final int resultColor;
	public int cornerInset;
	public final int pointColor;

	/**
	 * scanBottom and laserY are captured from the frame on the first drawLaser call, while
	 * scanInitPending is still true.
	 */
	public int scanBottom;
	public int laserY;
	public boolean scanInitPending = true;

	// 为扫描结果中的每个点添加半透明的圆点
	public List<ResultPoint> possibleResultPoints;
	/**
	 * Points drawn in the previous frame; onDraw redraws them smaller and at half alpha for one
	 * more frame, then drops them.
	 */
	public List<ResultPoint> lastPossibleResultPoints;
	public Paint paint;

	public ViewfinderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// 边框四个角需要向内偏移的距离
		cornerInset = dip2px(context, 0);
		// 这里初始化激光线距扫描框两侧的距离和激光线的高度
		laserInset = dip2px(context, 20);
		laserThickness = dip2px(context, 3);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		pointColor = resources.getColor(R.color.possible_result_points);
		possibleResultPoints = new ArrayList<>(5);
		lastPossibleResultPoints = null;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncation; for example at density 1.5, 3
	 * dp gives 4.5 + 0.5 = 5 px.
	 */
	public int dip2px(Context context, float dpValue)
	{
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * density + 0.5f);
	}

	public void setCameraManager(CameraManager cameraManager)
	{
		this.cameraManager = cameraManager;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		if (cameraManager == null)
		{
			return;
		}
		// Nothing is drawn until both the camera manager and its framing rectangle exist; point
		// and laser coordinates are offsets from this rectangle's top-left corner.
		Rect frame = cameraManager.getFramingRect();
		if (frame == null)
		{
			return;
		}

		// 在扫描框的外侧绘制图层
		drawMask(canvas, frame);

		// 当获取到二维码时
		if (resultBitmap != null)
		{
			// Alpha 160 of 255 lets the preview show through the captured result image.
			paint.setAlpha(160);
			canvas.drawBitmap(resultBitmap, null, frame, paint);
		}
		else
		{
			// 绘制边框的四个角
			drawCorners(canvas, frame);
			// 这里绘制激光线
			drawLaser(canvas,frame);

			// 以下是在扫描结果中绘制结果点
			List<ResultPoint> currentPossible = possibleResultPoints;
			List<ResultPoint> currentLast = lastPossibleResultPoints;
			// A fresh list is swapped in rather than the old one cleared, so points added during
			// drawing go to the new list and the drawn set becomes the last set; an empty list
			// instead expires the previous set.
			if (currentPossible.isEmpty())
			{
				lastPossibleResultPoints = null;
			}
			else
			{
				possibleResultPoints = new ArrayList<ResultPoint>(5);
				lastPossibleResultPoints = currentPossible;
				paint.setAlpha(OPAQUE);
				paint.setColor(pointColor);
				synchronized (currentPossible)
				{
					for (ResultPoint point : currentPossible)
					{
						canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), POINT_SIZE, paint);
					}
				}
			}
			// currentLast was read before the swap, so these are the points from the frame before
			// the current one.
			if (currentLast != null)
			{
				paint.setAlpha(OPAQUE / 2);
				paint.setColor(pointColor);
				synchronized (currentLast)
				{
					for (ResultPoint point : currentLast)
					{
						canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), POINT_SIZE / 2.0f, paint);
					}
				}
			}
			int left = frame.left;
			int top = frame.top;
			int right = frame.right;
			int bottom = frame.bottom;
			// 刷新扫描框区域，更新扫描结果中的点
			postInvalidateDelayed(10L, left, top, right, bottom);
		}
	}

	/**
	 * 绘制模糊的扫描区域
	 *
	 * @param canvas 画布
	 * @param frame  扫码区域
	 */
	public final void drawMask(Canvas canvas, Rect frame)
	{
		// Four strips cover the canvas outside frame, with the frame's bottom row and right column
		// treated as inside, hence the +1 offsets.
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// 有结果图片时使用结果颜色，否则使用遮罩颜色
		int color;
		if (resultBitmap != null)
			color = resultColor;
		else
			color = maskColor;

		paint.setColor(color);
		// 上
		canvas.drawRect(0, 0, width, frame.top, paint);
		// 左
		canvas.drawRect(0, frame.top, frame.left, (frame.bottom + 1), paint);
		// 右
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		// 下
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);
	}

	/**
	 * 绘制扫描框边角
	 *
	 * @param canvas 画布
	 * @param frame  扫码区域
	 */
	public final void drawCorners(Canvas canvas, Rect frame)
	{
		paint.setColor(Color.WHITE);
		paint.setAlpha(255);
		Resources resources = getResources();
		// The corner bitmaps are decoded on every draw and recycled at the end, so none are kept
		// between frames.
		Bitmap cornerTopLeft = BitmapFactory.decodeResource(resources, R.drawable.scan_corner_top_left);
		Bitmap cornerTopRight = BitmapFactory.decodeResource(resources, R.drawable.scan_corner_top_right);
		Bitmap cornerBottomLeft = BitmapFactory.decodeResource(resources, R.drawable.scan_corner_bottom_left);
		Bitmap cornerBottomRight = BitmapFactory.decodeResource(resources, R.drawable.scan_corner_bottom_right);

		// 左上角
		canvas.drawBitmap(cornerTopLeft, frame.left + cornerInset, frame.top + cornerInset, paint);
		// 右上角
		canvas.drawBitmap(cornerTopRight, frame.right - cornerInset - cornerTopRight.getWidth(),
				frame.top + cornerInset, paint);
		// 左下角
		canvas.drawBitmap(cornerBottomLeft, frame.left + cornerInset,
				frame.bottom - cornerInset - cornerBottomLeft.getHeight() + 2, paint);
		// 右下角
		canvas.drawBitmap(cornerBottomRight, frame.right - cornerInset - cornerBottomRight.getWidth(),
				frame.bottom - cornerInset - cornerBottomRight.getHeight() + 2, paint);

		// 绘制之后进行回收
		cornerTopLeft.recycle();
		cornerTopRight.recycle();
		cornerBottomLeft.recycle();
		cornerBottomRight.recycle();
	}

	/**
	 * 绘制激光线
	 * @param canvas 画布
	 * @param frame  扫码区域
	 */
	public final void drawLaser(Canvas canvas, Rect frame)
	{
		// The start position is taken once from the first frame seen; later changes to the frame
		// size do not move scanBottom.
		if (scanInitPending)
		{
			scanInitPending = false;
			laserY = frame.top;
			scanBottom = frame.bottom;
		}
		// 激光线的移动速率
		laserY += 10;
		// 如果滑动到最下端，则重设到最上端
		if (laserY >= scanBottom)
		{
			// Example: with frame.top 100 and frame.bottom 400, laserY runs 110, 120, and so on
			// until it reaches 400 and is reset to 100.
			laserY = frame.top;
		}

		// 激光线的绘制区域
		Rect laserFrame = new Rect();
		// 距离扫描框左侧
		laserFrame.left = frame.left + laserInset;
		// 距离扫描框右侧
		laserFrame.right = frame.right - laserInset;
		// 激光线当前的位置
		laserFrame.top = laserY;
		// 激光线的高度
		laserFrame.bottom = laserFrame.top + laserThickness;
		// The laser image is stretched into laserFrame, inset by laserInset on each side and
		// laserThickness tall.
		Bitmap laser = ((BitmapDrawable) getResources().getDrawable(R.drawable.scan_laser)).getBitmap();
		//绘制持续出现的扫描线-扫描框上边到下边，当扫到最尾部的时候，又从头扫起
		canvas.drawBitmap(laser, null, laserFrame, paint);
	}

	/**
	 * 添加可能的扫码结果点
	 *
	 * @param point 二维码结果点
	 */
	public void addPossibleResultPoint(ResultPoint point)
	{
		List<ResultPoint> points = possibleResultPoints;
		synchronized (points)
		{
			points.add(point);
			int size = points.size();
			// Example: adding the 21st point exceeds 20, so the oldest 21 - 10 = 11 are removed
			// and the 10 newest remain.
			if (size > MAX_RESULT_POINTS)
			{
				// trim it
				points.subList(0, size - MAX_RESULT_POINTS / 2).clear();
			}
		}
	}

	/**
	 * 清除结果图片并重绘
	 */
	public void drawViewfinder()
	{
		// The field is cleared before the bitmap is recycled, then invalidate makes onDraw take
		// the scanning branch again.
		Bitmap resultBitmap = this.resultBitmap;
		this.resultBitmap = null;
		if (resultBitmap != null)
		{
			resultBitmap.recycle();
		}
		invalidate();
	}
}
