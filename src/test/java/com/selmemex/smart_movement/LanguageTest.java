package com.selmemex.smart_movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.LaguageHelper;
import com.yundong.trasense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Language: a chosen language sets the locale and the font, and the screens are drawn anew in it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	@Test
	public void chosenLanguagesSetLocaleFontAndShowOnScreens() throws Exception {
		Activity main = AppStart.launch();
		AppStart.click(main, R.id.button_back);
		Fragment settings = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("FRAGMENT_SETTINGS");
		Typeface before = MyApp.getIntance().face;
		AppStart.click(main, R.id.layout_language);
		AppStart.click(main, R.id.button_switch); // off: not the system language
		AppStart.click(main, R.id.radio_0);
		AppStart.click(main, R.id.text_save);

		assertFalse(LaguageHelper.isSystemLanguage());
		assertEquals(LaguageHelper.TYPE_LANGUAGE_zh, LaguageHelper.getLaguageType());
		assertEquals(Locale.CHINA, main.getResources().getConfiguration().locale);
		assertNotSame(before, MyApp.getIntance().face);
		assertSame(MyApp.getIntance().face, ((TextView) main.findViewById(R.id.radio_me)).getTypeface());
		assertEquals(main.getString(R.string.Dialog_Save_succeeded), ShadowToast.getTextOfLatestToast());
		Fragment redrawn = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("FRAGMENT_SETTINGS");
		assertNotSame(settings, redrawn);
		assertTrue(redrawn.isVisible());
		assertShown(main, "FRAGMENT_SETTINGS", "我", "语言", "帮助");
		assertEquals("我", ((TextView) main.findViewById(R.id.radio_me)).getText().toString());
		AppStart.click(main, R.id.layout_language);
		assertShown(main, "FRAGMENT_SETTINGS_LANGUAGE", "返回", "保存", "使用系统语言");

		AppStart.click(main, R.id.radio_5); // Deutsch
		AppStart.click(main, R.id.text_save);
		assertEquals(Locale.GERMAN, main.getResources().getConfiguration().locale);
		assertShown(main, "FRAGMENT_SETTINGS", "Ich", "Sprache", "Hilfe");
		assertEquals("Ich", ((TextView) main.findViewById(R.id.radio_me)).getText().toString());
		AppStart.click(main, R.id.layout_language);
		assertShown(main, "FRAGMENT_SETTINGS_LANGUAGE", "Zurück", "Speichern", "Systemsprache verwenden");
	}

	private static void assertShown(Activity main, String screen, String... lines) {
		Fragment shown = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(screen);
		String texts = "\n" + AppStart.texts(shown.getView());
		for (String line : lines)
			assertTrue(texts, texts.contains("\n" + line + "\n"));
	}
}
