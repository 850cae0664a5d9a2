/*
 * Smoke-tests every Activity in the manifest. It reads the declared activities from the package
 * manager and gives each one an intent with every extra key some caller passes: the plain keys all
 * hold "1", plus date strings, two one-item date lists and an empty GuiderLabelsInfo. It then
 * drives the activity through Robolectric's full setup and checks that the content frame received
 * a child view. Because it extends ServerTestCase, screens that call the server while starting
 * reach the local replacement server.
 */
package cn.quamelio.guide;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import cn.quamelio.guide.bean.GuiderLabelsInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Every Activity of the manifest starts with the extras its callers give and shows its layout. */
public class ScreensStartTest extends ServerTestCase {

	@Test
	public void everyActivityStartsAndShowsItsLayout() throws Exception {
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("cn.quamelio.guide", PackageManager.GET_ACTIVITIES).activities;
		// With an empty array the loop would pass without starting anything, so a floor on the
		// count makes a manifest that could not be read fail here instead.
		assertTrue(activities.length >= 45);
		for (ActivityInfo info : activities) {
			Intent intent = new Intent().setComponent(new ComponentName("cn.quamelio.guide", info.name));
			for (String key : new String[] { "title", "content", "fee", "type", "id", "status", "orderId", "amount",
					"refTitle", "num", "time", "refund_amount", "reason", "madeId", "answerId", "balanceId", "name",
					"money", "balanceType", "balanceNo", "alipay", "value", "detailType", "datail", "style" }) {
				intent.putExtra(key, "1");
			}
			intent.putExtra("startDate", "2026-12-01").putExtra("endDate", "2027-01-01").putExtra("cal_end", "2027-01-01");
			intent.putStringArrayListExtra("isorder", new ArrayList<String>(Arrays.asList("2026-12-05")));
			intent.putStringArrayListExtra("noorder", new ArrayList<String>(Arrays.asList("2026-12-06")));
			intent.putExtra("labelInfo", new GuiderLabelsInfo());
			Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
					.setup().get();
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			// The activity's class name is the failure message, so a screen that inflated nothing
			// is named in the report.
			assertTrue(info.name, content.getChildCount() > 0);
		}
	}
}
