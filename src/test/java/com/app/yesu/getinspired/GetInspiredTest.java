/*
 * Tests GetInspiredTest opens GetInspiredFragmentActivity and plays the WebView engine's part by
 * hand through the shadow's clients. It checks the loaded URL, that JavaScript is on, and that the
 * progress dialog stays at 30 but closes by 50. It also checks that a tapped link is loaded in the
 * same view.
 */
package com.app.yesu.getinspired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.fragmentactivity.GetInspiredFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GetInspiredTest {

    @Test
    public void pageLoadsInItsWebViewLinksStayInsideAndProgressCloses() throws Exception {
        GetInspiredFragmentActivity host = Robolectric.buildActivity(GetInspiredFragmentActivity.class).setup().get();
        Device.settle();
        WebView web = (WebView) host.findViewById(R.id.webViewGetInspired);
        assertEquals("http://www.app-host.example/getinspired", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is showing while the page loads.
        assertTrue(progress.isShowing());

        // the engine's part: progress reports, then a tapped link
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 30);
        assertTrue(progress.isShowing());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        // The closing point lies somewhere above 30 and at or below 50; the test does not pin it
        // more closely.
        assertFalse(progress.isShowing());
        // Returning true means the app handles the link itself, here by loading it in this same
        // WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.app-host.example/story/1"));
        assertEquals("http://www.app-host.example/story/1", shadowOf(web).getLastLoadedUrl());
    }
}
