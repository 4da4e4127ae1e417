/*
 * Signature screen for the current payment: it builds a drawing panel inside a scrollable preview
 * and requires a signature before continuing. Once signed, it stores the captured image on
 * SwiperAppUtils.currentTransactionObject and updates the transaction through TransactionDao on a
 * worker thread. It then shows the payment confirmation dialog. MyView records finger strokes as
 * paths, commits each finished stroke to an offscreen bitmap and sets hasSigned, which btnNext
 * checks. While a stroke is in progress the surrounding CustomScrollView is made unscrollable, so
 * the drag draws instead of scrolling. Resetting replaces the whole view, which clears both the
 * drawing and the flag.
 */
package com.jalnevo.swiper1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnevo.swiper1.customviews.CustomScrollView;

import android.util.Base64;
import app.SwiperAppUtils;
import app.database.TransactionDao;

import java.io.ByteArrayOutputStream;

public class CustomerSignActivity extends BaseMenuActivity {

	// Slide Holders
	public LinearLayout presellerContainer;

	// Slide View Screens
	public LinearLayout signScreenLayout, presellerScreen, previewLayout;

	// Signature Canvas
	public MyView signView;

	// Signature Paint
	public Paint paint;

	// Flags for Signature
	public boolean hasSigned;

	/**
	 * Wraps the preseller layout; MyView turns its scrolling off on touch down and back on at
	 * touch up.
	 */
	public CustomScrollView signScrollView;

	// Menu Buttons

	public Button presellerResetButton,doneButton;

	public TextView presellerTitleText;

	/**
	 * hasSigned is set true only by a finished stroke on a psign view and is cleared each time
	 * createSignView builds a new view.
	 */
	protected boolean isSigned() {
		return hasSigned;
	}

	protected void setSigned(boolean f) {
		hasSigned = f;
	}

	protected MyView getSignView() {
		return signView;
	}

	protected Bitmap getSignBitmap(MyView v) {
		return getDrawingBitmap(v);
	}

	/**
	 * Replaces the view rather than clearing it, which also resets hasSigned.
	 */
	protected void resetSignView() {
		createSignView();
	}

	protected Paint getStrokePaint() {
		return paint;
	}

	protected CustomScrollView getSignScrollView() {
		return signScrollView;
	}

	public class MyView extends View {

		/**
		 * Offscreen bitmap the size of the display; each finished stroke is drawn into it through
		 * mCanvas and stays there until the view is replaced.
		 */
		public Bitmap mBitmap;
		public Canvas mCanvas;
		public Path mPath;
		public Paint mBitmapPaint;
		public float mX;
		public float mY;
		public String signType = "";

		public MyView(Context context, String type) {
			super(context);
			signType = type;
			Display display = getWindowManager().getDefaultDisplay();
			mBitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			mPath = new Path();
			// mBitmapPaint is used only to draw the stored bitmap in onDraw; the strokes
			// themselves use the activity's paint from getStrokePaint.
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
			mBitmapPaint.setAntiAlias(true);
			mBitmapPaint.setDither(true);
			mBitmapPaint.setColor(Color.BLACK);
			mBitmapPaint.setStyle(Paint.Style.STROKE);
			mBitmapPaint.setStrokeJoin(Paint.Join.ROUND);
			mBitmapPaint.setStrokeCap(Paint.Cap.ROUND);
			mBitmapPaint.setStrokeWidth(2f);

		}

		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);

		}

		@Override
		public void onDraw(Canvas canvas) {
			// Drawn in layers: grey background, then committed strokes, then the stroke still in
			// progress.
			canvas.drawColor(Color.parseColor("#F2F2F2"));
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			canvas.drawPath(mPath, getStrokePaint());
		}

		/**
		 * Minimum movement in pixels, on either axis, before a move extends the path.
		 */
		private static final float TOUCH_TOLERANCE = 4;

		public final void touch_start(float x, float y) {
			// Stops the scroll view from taking the drag; the tiny circle leaves a visible dot
			// when the finger lifts without moving.
			getSignScrollView().setScrollable(false);
			mPath.reset();
			mPath.moveTo(x, y);
			mPath.addCircle(x, y, 0.3f, Path.Direction.CW);
			mX = x;
			mY = y;
		}

		public final void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			// Smaller moves are ignored and mX, mY stay put, so small moves add up until one
			// reaches the tolerance. The curve uses the last point as its control point and ends
			// at the midpoint: from (10,10) to (16,12), dx is 6, so the path curves to (13,11) and
			// the last point becomes (16,12).
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);

				mX = x;
				mY = y;
			}
		}

		public final void touch_up() {
			// Extends the path to the last recorded point before it is committed to the bitmap.
			mPath.lineTo(mX, mY);
			// commit the path to our offscreen
			mCanvas.drawPath(mPath, getStrokePaint());
			// kill this so we don't double draw
			mPath.reset();
			getSignScrollView().setScrollable(true);
			// Only views created with type psign mark the screen as signed; createSignView always
			// uses that type.
			if (signType.equalsIgnoreCase("psign")) {
				// Yes, We have signed
				setSigned(true);
			}
		}

		// Position of the latest touch event
		public float touchX, touchY;

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			touchX = event.getX();
			touchY = event.getY();

			// Other actions, such as cancel, return early without a redraw; every event is
			// consumed.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
                touch_start(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
            break;
            default:
                return true;
			}
			
			invalidate();
			return true;
		}

	}

	/**
	 * Convert view to bitmap
	 * */
	public final Bitmap getDrawingBitmap(MyView v) {
		// Returns the view's own cache bitmap, not a copy.
		Bitmap drawingCache = v.getDrawingCache(true);
		return drawingCache;
	}

	@Override
	public void initializes() {

		// The confirm dialog opens as soon as the screen is built unless signOn is set;
		// Print is offered only when printing is enabled.
		if (!SwiperAppUtils.storeSettings.signOn) 
		{

			StringBuilder sb = new StringBuilder();

			sb.append("Total:  " + SwiperAppUtils.getTotalAmount(CustomerSignActivity.this));
			sb.append("\nFrequency: ");
			if (SwiperAppUtils.recurringSettings.recurringPaymentOn && SwiperAppUtils.selectedInstallment != null)
				sb.append(SwiperAppUtils.selectedInstallment.planName);
			else
				sb.append("One time");
			String confirmamount = sb.toString();

			showCustomDialogPayment(CustomerSignActivity.this, getResources().getString(R.string.tran_alertTitle), confirmamount, getResources().getString(R.string.okalertbutton),
					SwiperAppUtils.receiptSettings.printReceiptOn ? "Print" : "", "CustomerSign", false, 0);

		}

		// Slide Panel
		slideHolder.setBackgroundColor(getResources().getColor(R.color.gray));

		// The inherited scroll view is hidden and the signature layout is placed in middleLayout
		// instead.
		mainScrollView.setVisibility(ScrollView.GONE);

		middleLayout.setVisibility(LinearLayout.VISIBLE);
		
		
		middleLayout.setBackgroundResource(R.drawable.rounded_main_bg);

		// Show MenuBar
		saveChangesLayout.setVisibility(LinearLayout.VISIBLE);

		((TextView) saveButtonLayout.getChildAt(0)).setVisibility(TextView.VISIBLE);
		((TextView) saveButtonLayout.getChildAt(1)).setText(getResources().getString(R.string.continuetext));

		// Sign Activity View initialization
		signScreenLayout = (LinearLayout) layoutInflater.inflate(R.layout.activity_sign_screen, null);

		doneButton = (Button) signScreenLayout.findViewById(R.id.btnDone);

		Button resetButton = (Button) signScreenLayout.findViewById(R.id.btnReset);

		presellerContainer = (LinearLayout) signScreenLayout.findViewById(R.id.llPreseller);


		// Sign Activity Menu
		subTitleLayout.setVisibility(LinearLayout.VISIBLE);
		subTitleView.setVisibility(TextView.GONE);
		subTitleTotalView.setVisibility(TextView.VISIBLE);
		subTitleTotalView.setText(SwiperAppUtils.getTotalAmount(this));

		btnNext.setVisibility(Button.VISIBLE);

		helpButton.setEnabled(false);
		helpButton.setVisibility(View.INVISIBLE);

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without a finished stroke, the screen only shows an alert and stays put.
				if (!isSigned()) {
					showCustomDialog(CustomerSignActivity.this, "", getResources().getString(R.string.alert_signRequiredTitle), getResources().getString(R.string.okalertbutton), "", "ok", false);
					return;
				}

				// The bitmap is captured and copied on the UI thread; the database update runs off
				// it, and the dialog is shown back on the UI thread only after it finishes.
				final Bitmap cachedBitmap = getSignBitmap(getSignView());
				// The copy gives the worker thread an immutable bitmap of its own instead of the
				// view's cache; a null cache stays null.
				final Bitmap signbitmap = cachedBitmap != null ? cachedBitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
				new Thread(new Runnable() {
					@Override
					public void run() {

						// Marks the transaction as signed and hands it the bitmap before
						// getTransactionUpdateID writes it through TransactionDao.
						SwiperAppUtils.currentTransactionObject.isSignAvailable = "true";

						SwiperAppUtils.currentTransactionObject.getBytestreemBitmap(signbitmap);
						
						getTransactionUpdateID();

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								StringBuilder sb = new StringBuilder();

								sb.append(SwiperAppUtils.getTotalAmount(CustomerSignActivity.this));
								sb.append("\nFrequency: ");
								if (SwiperAppUtils.recurringSettings.recurringPaymentOn && SwiperAppUtils.selectedInstallment != null)
									sb.append(SwiperAppUtils.selectedInstallment.planName);
								else
									sb.append("One time");
								String confirmamount = sb.toString();
								showCustomDialogPayment(CustomerSignActivity.this, getResources().getString(R.string.tran_alertTitle), confirmamount,
										getResources().getString(R.string.okalertbutton), SwiperAppUtils.receiptSettings.printReceiptOn ? "Print" : "", "CustomerSign", false, 0);

							}
						});

					}
				}).start();
			}
		});

		saveButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delegates to btnNext so that both paths share the signature check and the save.
				btnNext.performClick();
			}
		});

		btnCancelSave.setVisibility(Button.GONE);

		btnCancelSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{

			}
		});

		// Inflate Preseller Sign Layout
		presellerScreen = (LinearLayout) layoutInflater.inflate(R.layout.activity_preseller_sign_screen, null);

		previewLayout = (LinearLayout) presellerScreen.findViewById(R.id.llPresellerSignature_Preview);

		presellerTitleText = (TextView) presellerScreen.findViewById(R.id.tvPresellerSignatureTitle_Preview);

		presellerResetButton = (Button) presellerScreen.findViewById(R.id.btnReset1);

		// The scroll view wraps the whole preseller layout, so previewLayout, which holds the sign
		// view, scrolls with it.
		signScrollView = new CustomScrollView(this, presellerScreen);

		// Add view to preseller container
		presellerContainer.addView(signScrollView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

		// Add view to main middle layout
		middleLayout.addView(signScreenLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));



		isHomeActivity();

		// Preseller Reset button
		presellerResetButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				resetSignView();
			}
		});



		doneButton.setVisibility(Button.GONE);
		doneButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {

				// Compresses the signature as a JPEG at quality 100, Base64-encodes it on one line
				// with NO_WRAP, and shows the text in an OK dialog.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap signbitmap = getSignBitmap(getSignView());

							ByteArrayOutputStream stream = new ByteArrayOutputStream();
						    signbitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
							byte[] byteArray = stream.toByteArray();
							
							final String encodedsign = Base64.encodeToString(byteArray, Base64.NO_WRAP);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (encodedsign != null)
									showDialogMessageOK(null, encodedsign);
							}
						});

					}
				}).start();

			}
		});

		// Painter colour and stoke settings
		paint = new Paint();
		// Built before createSignView below, since every sign view draws its strokes with this
		// paint.
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(2f);



		try {
			createSignView();
		} catch (Exception e) {
		}

		applyTitleFont();


	}

	@Override
	public void loadData() {

	}

	/**
	 * Reset Sign View
	 * 
	 */
	public final void createSignView() {
		hasSigned = false;
		// Requires previewLayout, which initializes sets before calling this; the old view is
		// removed so that only one sign view exists.
		previewLayout.removeAllViews();
		this.signView = new MyView(this, "psign");
		// Enabling the cache lets getDrawingBitmap obtain the rendered signature.
		signView.setDrawingCacheEnabled(true);
		signView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

		// Width is the smaller of screenWidth and screenHeight minus 10. Height is a quarter of
		// the larger one. For example, 800 and 1200 give 790 by 300.
		previewLayout.addView(signView, new FrameLayout.LayoutParams(SwiperAppUtils.screenWidth > SwiperAppUtils.screenHeight ? SwiperAppUtils.screenHeight - 10
				: SwiperAppUtils.screenWidth - 10, (int) (.25 * (SwiperAppUtils.screenWidth > SwiperAppUtils.screenHeight ? SwiperAppUtils.screenWidth : SwiperAppUtils.screenHeight))));
	}

	public final void applyTitleFont() {
		presellerTitleText.setTypeface(SwiperAppUtils.boldFont);
	}

	/**
	 * Called from btnNext's worker thread after the signature has been placed on the current
	 * transaction.
	 */
	public void getTransactionUpdateID() {

		TransactionDao daoObj = new TransactionDao();
		daoObj.UpdateTransactionSignUpdate(SwiperAppUtils.currentTransactionObject);
	}

	/**
	 * Empty and without a super call, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {

	}

}
