/*
 * Checks MainActivity's tab host. Each radio button brings its tab's screen to the front, the
 * messages tab clears the stored unread count and broadcasts a zero badge, and pressing back twice
 * inside the tip window exits. The Config shadows let the framework's TabHost and TabActivity code
 * run, and TabScreens takes over LocalActivityManager's startActivity and getCurrentActivity. It
 * builds each tab's activity once and returns that activity's window, which the host then shows in
 * its tab content.
 */
package cn.quamelio.guide.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.R;
import cn.quamelio.guide.ServerTestCase;
import cn.quamelio.guide.activity.MainActivity;
import cn.quamelio.guide.guide_activity.G01_GuiderValuableBook;
import cn.quamelio.guide.personal_activity.P01_PersonalActivity;
import cn.quamelio.guide.worktable_activity.W01_WorktableActivity;

import com.easemob.chatuidemo.activity.HxMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The main tabs, the messages tab's unread reset and back twice to exit. */
@Config(shadows = { MainActivityTest.FrameworkTabHost.class, MainActivityTest.FrameworkTabSpec.class,
		MainActivityTest.FrameworkTabActivity.class, MainActivityTest.TabScreens.class })
public class MainActivityTest extends ServerTestCase {

	/*
	 * Robolectric's own shadows of TabActivity, TabHost and TabSpec only record the tabs (getTabHost() even
	 * returns a TabHost outside the layout), and its ActivityThread cannot start embedded activities
	 * (startActivityNow). These let the framework's TabActivity and TabHost run and start each tab's
	 * screen in the host, as LocalActivityManager does on a device.
	 */
	@Implements(TabHost.class)
	public static class FrameworkTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class FrameworkTabSpec {
	}

	@Implements(TabActivity.class)
	public static class FrameworkTabActivity extends ShadowActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class TabScreens {
		/**
		 * Keyed by tab id, so switching back to a tab returns the same activity with its state.
		 */
		private final Map<String, Activity> screens = new HashMap<String, Activity>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// A known id reuses its activity; an unknown id builds the class named in the intent
			// through create, start, postCreate and resume, and keeps it for next time.
			current = screens.get(id);
			if (current == null) {
				current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).create().start().postCreate(null).resume().get();
				screens.put(id, current);
			}
			// TabHost receives this window, and shownTab expects the window's decor view to be the
			// child shown in the tab content.
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// Stays null until the first tab has been started.
			return current;
		}
	}

	// Clicks a radio button, then requires every child of the tab content to be shown exactly when
	// it is the current tab's decor view.
	private Activity shownTab(MainActivity main, int button) {
		main.findViewById(button).performClick();
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.tabcontent);
		for (int i = 0; i < content.getChildCount(); i++) {
			assertEquals(content.getChildAt(i) == tab.getWindow().getDecorView(), content.getChildAt(i).isShown());
		}
		return tab;
	}

	@Test
	public void radioButtonsShowTheirTabsAndTheMessagesTabClearsTheUnreadCount() throws Exception {
		signIn("13800000001", "guide_123");
		// An unread count of 3 must survive the other tabs and be cleared only when the messages
		// tab opens.
		AppContext.getInstance().setProperty("msgNum", "3");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The worktable tab is already current once the main screen has been set up.
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof W01_WorktableActivity);

		assertTrue(shownTab(main, R.id.radio_button3) instanceof P01_PersonalActivity);
		assertTrue(shownTab(main, R.id.radio_button4) instanceof G01_GuiderValuableBook);
		assertEquals("3", AppContext.getInstance().getProperty("msgNum"));
		assertTrue(shownTab(main, R.id.radio_button2) instanceof HxMainActivity);
		// The count is set to an empty string, not removed.
		assertEquals("", AppContext.getInstance().getProperty("msgNum"));
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The latest broadcast must be the badge update, with badge_count 0 and not the default of
		// -1.
		Intent badge = broadcasts.get(broadcasts.size() - 1);
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
		assertEquals(0, badge.getIntExtra("badge_count", -1));
		assertTrue(shownTab(main, R.id.radio_button1) instanceof W01_WorktableActivity);
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		signIn("13800000001", "guide_123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String tip = main.getString(R.string.back_exit_tips);

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(tip, ShadowToast.getTextOfLatestToast());
		// Sleeping past two seconds makes the next press act like a first press again: the tip
		// shows anew and the screen stays.
		Thread.sleep(2100);
		ShadowToast.reset();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(tip, ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// A third press straight after the second falls inside the window and finishes the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
