/*
 * Hosts the web login inside a dialog: it shows a progress bar and disables the dialog's neutral
 * button while a page loads, decides which navigations stay in the WebView, and fetches some .jsp
 * pages through the app's OkHttp client. Both shouldOverrideUrlLoading overloads funnel into
 * handleUrlLoading. Once LoginManager reports a login, that method confirms it on a new thread,
 * flushes cookies, passes the latest form JSON to the listener and dismisses the dialog. formJson
 * is shared state, written by shouldInterceptRequest and read by that thread. Calling
 * setProgressBar is optional; without it only the button is toggled.
 */
package com.elvitra.skolschema;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elvitra.skolschema.interceptingwebview.InterceptingWebResourceRequest;
import com.elvitra.skolschema.interceptingwebview.InterceptingWebViewClient;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoginFnsWebViewClient extends InterceptingWebViewClient {

	private final AlertDialog dialog;
	private final LoginManager.LoginDialogListener listener;
	/**
	 * Stays null until the first intercepted request arrives.
	 */
	private String formJson = null;

	static class FormEntryDTO {
		String name;
		String value;
	}

	private View progressBar;

	public LoginFnsWebViewClient(WebView view, AlertDialog dialog, LoginManager.LoginDialogListener listener) {
		super(view);
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override

	public void onPageFinished(WebView view, java.lang.String url) {
		super.onPageFinished(view, url);
		try {
			if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
			// Any exception from the dialog here is only logged, so page loading carries on.
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
		} catch (Exception e) {
			Common.logException(e);
		}
	}

	@Override
	public void onPageStarted(WebView view, java.lang.String url, android.graphics.Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		try {
			if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
		} catch (Exception e) {
			Common.logException(e);
		}
	}

	/**
	 * Returning true keeps the WebView from loading the URL, and false lets it proceed. Only
	 * login*.stockholm.se URLs whose path is not the aelever.jsp form with a TYPE parameter return
	 * false; every other URL is blocked or handed to another app.
	 */
	private boolean handleUrlLoading(WebView view, Uri uri) {
		// This check with false runs on the calling thread. A repeat check with true runs on a new
		// thread, and the listener is told only if that check also passes. The navigation is
		// blocked in both cases.
		if (LoginManager.isLoggedIn(view.getContext(), false)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (LoginManager.isLoggedIn(view.getContext(), true)) {
						Common.flushCookies();
						listener.onLoginSuccess(formJson);
						try {
							dialog.dismiss();
						} catch (Exception e) {
							Common.logException(e);
						}
					}
				}
			}).start();
			return true;
		}
		try {
			// A URI with no scheme, host or path throws in these checks. The catch logs the
			// exception and lets the host test below run.
			if (uri != null && uri.getScheme().equalsIgnoreCase("bankid")) {
				Intent launchintent = new Intent(Intent.ACTION_VIEW, uri);
				view.getContext().startActivity(launchintent);
				return true;
			}
			if (uri != null && 
				(uri.getHost().equalsIgnoreCase("www.stockholm.se") || uri.getHost().equalsIgnoreCase("stockholm.se")) &&
				(uri.getPath().startsWith("/loggain") || uri.getPath().startsWith("/mobiltbankid"))
			) {
				Intent launchintent = new Intent(Intent.ACTION_VIEW, uri);
				view.getContext().startActivity(launchintent);
				return true;
			}
		} catch (Exception e) {
			Common.logException(e);
		}
		// For example, login001.stockholm.se matches, because it starts with "login" and ends with
		// ".stockholm.se".
		if (uri != null && uri.getHost() != null && uri.getHost().startsWith("login") && uri.getHost().endsWith(".stockholm.se")) {
			if (
				uri.getQueryParameter("TYPE") != null &&
				uri.getPath().startsWith("/siteminderagent/forms/aelever.jsp")
			) {
				// If this form is reached with a TYPE parameter and there is no login, the code
				// shows a failure message and reloads the login form.
				if (LoginManager.isLoggedIn(view.getContext(), false) == false) {
					new MaterialAlertDialogBuilder(view.getContext()).setTitle(R.string.login_failed_title).setMessage(R.string.login_failed_text).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
					view.loadUrl("https://login001.stockholm.se/siteminderagent/forms/aelever.jsp?SMAUTHREASON=0&SMAGENTNAME=login001-ext.stockholm.se&SMQUERYDATA=null&TARGET=-SM-https://fns.stockholm.se/ng/timetable/timetable-viewer/fns.stockholm.se/");
				}
				return true;
			} else {
				try {
					if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
					dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
				} catch (Exception e) {
					Common.logException(e);
				}
				return false;
			}
		}
		// Any URL outside the login hosts is kept out of the WebView.
		return true;
	}
	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
		return handleUrlLoading(view, req.getUrl());
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return handleUrlLoading(view, Uri.parse(url));
	}

	public void setProgressBar(View progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, InterceptingWebResourceRequest ir) {
		// Overwritten on every intercepted request, so onLoginSuccess receives the form data of
		// the most recent request, not necessarily the one that completed the login.
		formJson = ir.getFormJson();
		// Fetch plain .jsp pages through the app's own HTTP client and hand HTML back to the WebView
		if (
			(ir.getMethod().equalsIgnoreCase("get") || ir.getMethod().equals("METHOD_OLD_API")) &&
			!ir.getUrl().getPath().contains("NECS") &&
			ir.getUrl().getPath().contains(".jsp")
		) {
			OkHttpClient client = DataFetcher.getDefaultClient();
			Request request = new Request.Builder().url(ir.getUrl().toString()).get().build();
			try {
				Response response = DataFetcher.executeRequest(view.getContext(), client, request);
				// Non-HTML responses are closed and fall through to the default handling below.
				if (response.body().contentType().toString().startsWith("text/html")) {
					InputStream is = response.body().byteStream();
					// The body stream is left open so the WebView can read the page from it.
					return new WebResourceResponse("text/html", "UTF-8", is);
				}
				response.close();
			} catch (IOException e) {
				Common.logException(e);
			}
		}
		// This is reached for requests that don't match, for non-HTML responses and after an
		// IOException.
		return super.shouldInterceptRequest(view, ir);
	}
}
