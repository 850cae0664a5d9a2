/*
 * Short steps for driving activities under Robolectric. A screen is fully set up before its views
 * are read, input goes to views found by id, and results are checked through the shadow's started
 * intents, the inherited server's records or the latest toast.
 */
package cn.quamelio.guide.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.quamelio.guide.ServerTestCase;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** What a person does on the screens of certification, service, goods and labels. */
abstract class ServiceScreens extends ServerTestCase {

	static final String G1 = "13800000001";
	static final String PWD = "guide_123";

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() runs create, start and resume and makes the screen visible, so click listeners
		// are in place before any tap.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	static IntentForResult next(Activity screen) {
		// Removes the intent it returns, and gives null when no screen was started for a result.
		return shadowOf(screen).getNextStartedActivityForResult();
	}

	/** The row view at this position, laid out. */
	static View row(ListView list, int position) {
		// Without populateItems the list has no child views, so getChildAt would give null.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	JSONObject guide(String id) {
		return server.find("guides", "id", id);
	}

	void awaitToast(String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
