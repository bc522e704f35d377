/*
 * Shows a web page in a WebView that also follows every link it loads, with a progress dialog on
 * screen until loading passes half way. Setup happens in onActivityCreated, because it needs the
 * view inflated in onCreateView. onStart reports screen 41 to the host activity and refreshes its
 * toolbar.
 */
package com.app.yesu.getinspired;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.fragmentactivity.GetInspiredFragmentActivity;

public class FragmentGetInspired extends Fragment {

	private WebView webView = null;

	private void initWebView() {

		// getView is non-null only after onCreateView, which is why this runs from
		// onActivityCreated.
		webView = (WebView) getView().findViewById(R.id.webViewGetInspired);
		webView.setWebViewClient(new InspiredWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		
		CommonUtils.showProgressDialog(getActivity());
		
		webView.setWebChromeClient(new WebChromeClient() {
			 public void onProgressChanged(WebView view, int progress) {
				 CommonUtils.logError("progress", "" + progress);
				 // Progress runs from 0 to 100; the dismissal repeats on every callback at 50 or
				 // above, and any exception it throws is ignored.
				 if (progress >= 50) {
					 try {
						 CommonUtils.logError("cancelProgress", "" + "cancelProgress");
						 CommonUtils.dismissProgressDialog();
					} catch (Exception e) {
					}
				 }
			   }
			});

		webView.loadUrl("http://www.app-host.example/getinspired");
	}

	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		initWebView();
		
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With a null parent, the root's XML layout parameters are not applied.
		View view = inflater.inflate(R.layout.fragment_get_inspired, null);

		return view;
	}

	@Override
	public void onStart() {
		// The host must be GetInspiredFragmentActivity, or the casts below throw
		// ClassCastException.
		super.onStart();
		((GetInspiredFragmentActivity) getActivity()).setCurrentScreen(41);
		((GetInspiredFragmentActivity) getActivity()).updateToolbar();
	}

	
	public  class InspiredWebViewClient extends WebViewClient	{

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Returning true after loading the URL here keeps navigation inside this WebView
			// instead of passing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
