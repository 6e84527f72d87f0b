package com.selmemex.smart_movement.helper;

import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays an animation-list XML frame by frame on an ImageView. Only the frame on screen is
 * loaded, so long animations of large images do not hold every bitmap at once.
 */
public class MyAnimationDrawable {

	/**
	 * Reads the items (android:drawable, android:duration in ms) of the animation-list resourceId
	 * and shows them in order, once. onStart runs before the first frame, onComplete after the
	 * last frame's duration; either may be null.
	 */
	public static void animateRawManuallyFromXML(int resourceId, final ImageView imageView,
			Runnable onStart, final Runnable onComplete) {
		final List<int[]> frames = new ArrayList<int[]>(); // {drawable id, duration}
		XmlResourceParser parser = imageView.getContext().getResources().getXml(resourceId);
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("item")) {
					int drawable = 0;
					int duration = 0;
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if (parser.getAttributeName(i).equals("drawable")) {
							drawable = parser.getAttributeResourceValue(i, 0);
						} else if (parser.getAttributeName(i).equals("duration")) {
							duration = parser.getAttributeIntValue(i, 0);
						}
					}
					frames.add(new int[] { drawable, duration });
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}

		if (onStart != null) {
			onStart.run();
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			private int index = 0;

			@Override
			public void run() {
				if (index < frames.size()) {
					int[] frame = frames.get(index++);
					imageView.setImageResource(frame[0]);
					handler.postDelayed(this, frame[1]);
				} else if (onComplete != null) {
					onComplete.run();
				}
			}
		});
	}
}
