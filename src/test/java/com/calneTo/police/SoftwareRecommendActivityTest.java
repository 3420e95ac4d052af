/*
 * Checks the recommended-software web screen: it opens on a home page, loads links on the same
 * host inside the WebView and then shows a back image, hands links on other hosts to the system as
 * ACTION_VIEW, and at the first page hides the back image and lets the back key ask to exit.
 */
package com.calneTo.police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.calneTo.police.activity.SoftwareRecommendActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class SoftwareRecommendActivityTest extends ScreenTest {

	private static final String HOME = "http://www.apps-site.example/ringtone/recommend/index.html";
	private static final String PAGE = "http://www.apps-site.example/ringtone/recommend/alarm.html";

	@Test
	public void linksOnTheSameHostOpenInsideOthersGoToTheSystem() {
		SoftwareRecommendActivity activity = Robolectric.setupActivity(SoftwareRecommendActivity.class);
		WebView web = activity.findViewById(R.id.wbSoftwarerecommend);
		View back = activity.findViewById(R.id.imgBackToSoftwarecommend);
		ShadowWebView shadowWeb = shadowOf(web);
		assertEquals(HOME, shadowWeb.getLastLoadedUrl());
		assertEquals(View.INVISIBLE, back.getVisibility());

		// true means the client handled the link itself, here by loading it in the same WebView.
		assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, PAGE));
		assertEquals(PAGE, shadowWeb.getLastLoadedUrl());
		assertEquals(View.VISIBLE, back.getVisibility());

		// A link on another host starts a view intent and leaves the WebView on the last loaded
		// page.
		assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "http://market.example/app"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://market.example/app", view.getDataString());
		assertEquals(PAGE, shadowWeb.getLastLoadedUrl());
	}

	@Test
	public void backImageGoesBackAndHidesAtTheFirstPageWhereTheBackKeyAsksToExit() {
		SoftwareRecommendActivity activity = Robolectric.setupActivity(SoftwareRecommendActivity.class);
		WebView web = activity.findViewById(R.id.wbSoftwarerecommend);
		View back = activity.findViewById(R.id.imgBackToSoftwarecommend);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAGE);
		// Two history entries are pushed so the WebView can go back once, landing on the home
		// page.
		shadowOf(web).pushEntryToHistory(HOME);
		shadowOf(web).pushEntryToHistory(PAGE);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Keys other than back are not consumed and do not go back.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(0, shadowOf(web).getGoBackInvocations());

		back.performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// Back at the first page, the image hides again.
		assertEquals(View.INVISIBLE, back.getVisibility());
		// Here the back key asks to exit instead of going back in the WebView.
		pressBack(activity);
	}
}
