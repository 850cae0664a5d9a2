/*
 * Robolectric tests for the personal centre screen and the settings screen, run against the server
 * object this test case holds. The first test signs in and changes the stored guide record before
 * the activity is built. It then checks the name, level and head image the screen loads, and the
 * screen each row opens. The second test plants a token the server does not know and expects a
 * redirect to login. The third test uses only SettingActivity and its about screen. shownWidth is
 * also imported by PhotoCropTest, where image widths tell apart which bitmap a view ended up
 * showing.
 */
package cn.quamelio.guide.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.R;
import cn.quamelio.guide.ServerTestCase;
import cn.quamelio.guide.personal_activity.AboutFragment;
import cn.quamelio.guide.personal_activity.GuideLabelsActivity;
import cn.quamelio.guide.personal_activity.LoginActivity;
import cn.quamelio.guide.personal_activity.P01_PersonalActivity;
import cn.quamelio.guide.personal_activity.P02_RenZhengZiLiaoActivity;
import cn.quamelio.guide.personal_activity.P04_KeShouGuanLi_Service;
import cn.quamelio.guide.personal_activity.PersonDataActivity;
import cn.quamelio.guide.personal_activity.ServiceInfoActivity;
import cn.quamelio.guide.personal_activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The personal centre and its settings. */
public class PersonalCentreTest extends ServerTestCase {

	/** The width of the bitmap that an image view shows. */
	static int shownWidth(ImageView view) {
		// The cast throws while the view still holds a drawable that is not a BitmapDrawable, and
		// getDrawable can be null before loading. The test images have distinct widths (16 px
		// here, 30, 54 and 20 px in PhotoCropTest), so the width identifies the file shown.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	private static String next(Activity activity) {
		// getNextStartedActivity removes the intent it returns from the shadow's queue, so each
		// call consumes exactly one started activity.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void personalCentreShowsTheGuideFromTheServerAndOpensItsScreens() throws Exception {
		signIn("13800000001", "guide_123");
		// The record is edited before the activity exists, so a level label matching type 3 shows
		// that the screen read this record as it loaded.
		server.find("guides", "id", "g1").put("guideType", "3");
		final P01_PersonalActivity p01 = Robolectric.buildActivity(P01_PersonalActivity.class).setup().get();
		final TextView name = (TextView) p01.findViewById(R.id.p01_username);
		// The name arrives from the server asynchronously; the asserts that follow read values
		// from the same response, so they run only once it is shown.
		await(() -> "张伟".equals(name.getText().toString()));
		assertEquals("特级导游", ((TextView) p01.findViewById(R.id.p01_guiderType)).getText().toString());
		// Loading the profile also stores the head path in the AppContext properties, the same key
		// PhotoCropTest checks after an upload.
		assertEquals("upload/seed/head1.jpg", AppContext.getInstance().getProperty("headPath"));
		// the head image comes from the image host that serves the stored upload (16 px wide)
		await(() -> shownWidth((ImageView) p01.findViewById(R.id.p01_headimage)) == 16);

		// rows and screens are parallel arrays: a click on rows[i] must start screens[i], so both
		// must keep the same length and order.
		int[] rows = { R.id.p01_relative_myperson, R.id.p01_renzheng_ziliao, R.id.p01_fuwu_imfor,
				R.id.p01_fuwu_manage, R.id.p01_guide_fengcai, R.id.setting_rl };
		Class<?>[] screens = { PersonDataActivity.class, P02_RenZhengZiLiaoActivity.class, ServiceInfoActivity.class,
				P04_KeShouGuanLi_Service.class, GuideLabelsActivity.class, SettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			p01.findViewById(rows[i]).performClick();
			// Because next consumes the intent, each pass checks only the activity started by the
			// click just before it.
			assertEquals(screens[i].getName(), next(p01));
		}
	}

	@Test
	public void anUnknownTokenSendsThePersonalCentreToLogin() throws Exception {
		// The token is set before the activity is built, so its first request already carries the
		// unknown token.
		AppContext.getInstance().setProperty("token", "no-such-token");
		P01_PersonalActivity p01 = Robolectric.buildActivity(P01_PersonalActivity.class).setup().get();
		await(() -> "登陆超时，请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), next(p01));
	}

	@Test
	public void settingsClearTheCacheAndOpenAboutWithItsBackButton() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.rl_clear).performClick();
		// After clearing, the cache size label must read "0K".
		assertEquals("0K", ((TextView) setting.findViewById(R.id.tv_clear)).getText().toString());

		setting.findViewById(R.id.rl_guanyu).performClick();
		// Robolectric does not launch started activities on its own, so the about screen is built
		// from the intent the settings screen started.
		AboutFragment about = Robolectric.buildActivity(AboutFragment.class, shadowOf(setting).getNextStartedActivity())
				.setup().get();
		about.findViewById(R.id.btn_back).performClick();
		// The about screen's back button finishes only that screen; settings keeps running until
		// its own back button is clicked.
		assertTrue(about.isFinishing());
		assertFalse(setting.isFinishing());
		setting.findViewById(R.id.btn_back).performClick();
		assertTrue(setting.isFinishing());
	}
}
