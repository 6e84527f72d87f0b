package com.selmemex.smart_movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.selmemex.smart_movement.helper.DeviceHelper;
import com.yundong.trasense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Help: the static help of the scan screen, and the FAQ page of the update server in the Me screen's popup. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void staticHelpThenFaqPageFromServer() throws Exception {
		DeviceHelper.saveDefaultDevice(DeviceHelper.TYPE_DEVICE_H03);
		Activity main = AppStart.launch("http://127.0.0.1:2"); // first start: the scan screen
		AppStart.await(() -> AppStart.texts(main).contains("Refreshing")); // its scan has started
		AppStart.click(main, R.id.rl_help);
		assertTrue(AppStart.texts(main).contains("1. Turn on Bluetooth on your phone."));
		AppStart.click(main, R.id.button_back);
		AppStart.click(main, R.id.button_back);

		AppStart.click(main, R.id.text_help);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		WebView page = popup.getContentView().findViewById(R.id.web_help);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals("http://127.0.0.1:2/faq/H01/H01-FAQ_En.htm", shadowOf(page).getLastLoadedUrl());
	}
}
