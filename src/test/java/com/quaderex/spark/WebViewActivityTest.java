/*
 * Tests WebViewActivity, which takes its address from the "jumpWebViewUrl" extra. The tests cover
 * the initial load, the error view shown on a load error and cleared when a link is followed, the
 * back key going back in the web history, and an empty address showing the error view and a toast.
 */
package com.quaderex.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * The address goes in through the same extra used by the activities that open this one.
     */
    private WebViewActivity start(String url) {
        Intent intent = new Intent().putExtra("jumpWebViewUrl", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsUrlAndShowsErrorsUntilLink() {
        WebViewActivity activity = start("https://example.org/a.html");
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        View error = activity.findViewById(R.id.viewError);
        assertEquals("https://example.org/a.html", shadow.getLastLoadedUrl());
        assertEquals(View.GONE, error.getVisibility());

        // A proxy whose methods all answer false, so the request reports that it is not for the
        // main frame.
        WebResourceRequest subFrame = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        shadow.getWebViewClient().onReceivedError(webView, subFrame, null);
        // The test expects the error view to appear even for this sub-frame error.
        assertEquals(View.VISIBLE, error.getVisibility());
        // Returning true means the activity's client loads the link itself; doing so also hides
        // the error view.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/b.html"));
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("https://example.org/b.html", shadow.getLastLoadedUrl());

        shadow.setCanGoBack(true);
        // With history available, the back key is consumed and goes back in the web view instead
        // of closing the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
    }

    @Test
    public void emptyUrlShowsErrorAndToast() {
        WebViewActivity activity = start("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewError).getVisibility());
        // An empty address also shows a toast with the fixed message.
        assertEquals("url 为空", ShadowToast.getTextOfLatestToast());
    }
}
