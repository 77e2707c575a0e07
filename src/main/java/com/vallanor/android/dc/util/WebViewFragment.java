/*
 * Shows a web page in a WebView inside a support Fragment. It loads the URL passed in the
 * arguments under "webfragment_url" and reports load start, progress and finish to the host
 * activity, which must implement WebPageEvents. onAttach reads the URL, onCreateView builds and
 * configures the WebView, and onActivityCreated then either restores the saved WebView state or
 * loads the URL, so the view always exists before loading. The options menu offers a share action
 * carrying the URL as plain text, and goBack lets the host send the back key into the page
 * history.
 */
package com.vallanor.android.dc.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallanor.android.dc.AppResources;
import com.vallanor.android.dc.base.WebPageEvents;

public class WebViewFragment extends Fragment {
	private String url;
	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// CookieManager is process-wide, so this setting applies to every WebView in the app.
		CookieManager.getInstance().setAcceptCookie(true);

		// Inflated without a parent; the fragment manager attaches the returned view.
		View v = inflater.inflate(AppResources.Layout.fragment_webview, null);
		webView = (WebView) v.findViewById(AppResources.Id.webview);

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				false);

		LoadStateClient client = new LoadStateClient();

		// The third-party cookie setting exists only from API 21 and is set per WebView.
		if (Build.VERSION.SDK_INT >= 21) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView,
					true);
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress can arrive after the fragment is detached or hidden; the checks skip
				// the report then. The cast fails if the host does not implement WebPageEvents.
				if (getActivity() != null && isVisible()) {
					((WebPageEvents) getActivity())
							.onPageLoadProgress(newProgress);
				}
			}
		});
		webView.setWebViewClient(client);
		return v;
	}

	public boolean goBack() {
		boolean handled = false;

		// Returns false when there is no history, so the caller can fall back to its default back
		// handling.
		if (webView.canGoBack()) {
			webView.goBack();
			handled = true;
		}
		return handled;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A saved Bundle restores the page and its history through restoreState instead of
		// reloading the URL.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);

		} else {
			webView.loadUrl(url);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// url stays null if the arguments lack this key.
		url = getArguments().getString("webfragment_url");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never invoked.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (getActivity() != null) {
			inflater.inflate(AppResources.Menu.fragment_web_menu, menu);
			ShareActionProvider shareProvider = (ShareActionProvider) MenuItemCompat
					.getActionProvider(menu.findItem(AppResources.Id.menu_share_web));
			setupShareAction(shareProvider);
		}
	}

	@Override
	public void onPause() {
		// Clears the host's loading indicator so it does not stay on after the fragment pauses.
		super.onPause();
		((WebPageEvents) getActivity()).onPageLoading(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("webfragment_url", url);
		// webView is null if onCreateView never ran.
		if (webView != null) {
			webView.saveState(outState);
		}
	}

	private void setupShareAction(ShareActionProvider shareProvider) {
		// The shared text is the URL the fragment was opened with, not the page shown after
		// navigating.
		Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
				.setText(url).setType("text/plain").getIntent();
		shareProvider.setShareIntent(shareIntent);
	}

	/**
	 * Forwards page start and finish to the host only while the fragment is attached and visible.
	 */
	private class LoadStateClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (getActivity() != null && isVisible()) {
				((WebPageEvents) getActivity()).onPageLoading(true);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (getActivity() != null && isVisible()) {
				((WebPageEvents) getActivity()).onPageLoading(false);
			}
		}

	}
}
