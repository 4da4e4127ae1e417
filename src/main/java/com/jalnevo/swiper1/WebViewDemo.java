/*
 * Shows a web page, whose URL is passed in the "ActivityName" extra, inside a WebView placed in
 * the base screen's middle layout. initializes builds and configures the WebView with JavaScript,
 * zoom, wide viewport, no cache and a fixed user agent string. It adds a touch listener that gives
 * the WebView focus, then loads the URL only when the extra was present and non-empty. onKeyDown
 * sends Back to the WebView's history first and closes the screen only when there is no earlier
 * page. Setting a WebViewClient keeps link navigation inside this WebView instead of handing it to
 * another app.
 */
package com.jalnevo.swiper1;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class WebViewDemo extends BaseScreenActivity {
	public LinearLayout contentView, webViewContainer;
	public WebView webView;
	public String activityName = "";

	@Override
	public void initializes() {
		try {
			// A missing extras bundle or missing key throws here, since getString gives null and
			// toString fails on it. The catch turns either case into an empty name, which later
			// skips loading.
			activityName = getIntent().getExtras().getString("ActivityName").toString();
		} catch (Exception e) {
			activityName = "";
		}

		contentView = (LinearLayout)this.layoutInflater.inflate(R.layout.webview1, null);
		// Hides the base scroll view so the WebView fills middleLayout instead of sitting inside a
		// scrolling parent.
		mainScrollView.setVisibility(View.GONE);
		middleLayout.setVisibility(View.VISIBLE);
		middleLayout.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		webViewContainer = (LinearLayout)contentView.findViewById(R.id.llwebview_compontent);
		// Built in code and added to the inflated container, so the layout only supplies the slot
		// it lives in.
		webView = new WebView(this);
		webViewContainer.addView(webView);

		// Enable Javascript and Zoom controls
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Gives the WebView initial focus so it can take key events when the screen opens.
		webView.requestFocus(android.view.View.FOCUS_DOWN);

		// The listener returns false, so the WebView still handles every touch itself. The
		// listener only asks for focus on the listed actions when the view has lost it.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_MASK:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		webView.setWebViewClient(new DemoWebViewClient());

		webView.getSettings().setUserAgentString("swiper1");

		// With an empty name nothing is loaded and the WebView stays blank.
		if(!activityName.equalsIgnoreCase("")) {
			webView.loadUrl(activityName);
		}
	}

	@Override
	public void loadData() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history while there is any. When none is left, Back finishes the
		// activity; other keys go to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public class DemoWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			super.onPageStarted(webView, url, favicon);
		}

		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			super.onReceivedError(webView, errorCode, description, failingUrl);
		}
	}

}
