/*
 * Drives the launcher screen under Robolectric and checks where it sends the user: the intro pager
 * on the first launch, then the login screen. A second launch in the same test goes straight to
 * login, with the access extra set both times.
 */
package cn.quamelio.guide.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import cn.quamelio.guide.R;
import cn.quamelio.guide.ServerTestCase;
import cn.quamelio.guide.personal_activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The launcher animates, then opens the intro pages on the first launch and the login screen later. */
public class AccessActivityTest extends ServerTestCase {

	/**
	 * Builds and sets up the launcher, advances the main looper clock by 1.5 s so the launcher's
	 * delayed work runs, and returns the intent it started. The result is null if nothing was
	 * started in that time.
	 */
	private Intent launch() {
		AccessActivity access = Robolectric.buildActivity(AccessActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return shadowOf(access).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsIntroThenLoginAndLaterLaunchesGoToLogin() {
		Intent welcome = launch();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

		WelcomeActivity intro = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.welcome_viewpager);
		// Moves the pager to its last page, index count - 1, before tapping done, as a user would
		// after swiping through.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		intro.findViewById(R.id.welcome_done).performClick();
		Intent login = shadowOf(intro).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("access", login.getStringExtra("access"));

		// This second launch runs in the same test, so whatever the first pass through the intro
		// stored is still in place; that is what sends it straight to login.
		Intent later = launch();
		assertEquals(LoginActivity.class.getName(), later.getComponent().getClassName());
		assertEquals("access", later.getStringExtra("access"));
	}
}
