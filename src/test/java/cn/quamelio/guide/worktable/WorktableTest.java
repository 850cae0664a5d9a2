/*
 * Drives the worktable, the calendar and the guide book under Robolectric against the test server,
 * and changes that server's records directly to steer what the screens show. Each test signs in
 * first so that the app holds a token. The worktable helper returns only after the guide's name
 * has appeared and the loads have settled. Records are changed between pause and resume so that
 * the worktable fetches them again. The calendar is built from the intent the worktable started,
 * so its dates reflect the same server state that marked() reads back.
 */
package cn.quamelio.guide.worktable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.R;
import cn.quamelio.guide.ServerTestCase;
import cn.quamelio.guide.calendar.CalendarActivity;
import cn.quamelio.guide.common.DateUtils;
import cn.quamelio.guide.guide_activity.G01_GuiderValuableBook;
import cn.quamelio.guide.http_urls.URLs;
import cn.quamelio.guide.personal_activity.LoginActivity;
import cn.quamelio.guide.worktable_activity.W01_WorktableActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Worktable figures, the service calendar and the guide book, against the replacement server. */
public class WorktableTest extends ServerTestCase {

	/**
	 * Today plus this many days as yyyy-MM-dd, the form LocalDate.toString gives and the server's
	 * dates use; day(-1) is yesterday.
	 */
	private static String day(int days) {
		return LocalDate.now().plusDays(days).toString();
	}

	private static String text(W01_WorktableActivity w01, int id) {
		return ((TextView) w01.findViewById(id)).getText().toString();
	}

	/** The worktable, started as MainActivity's tab starts it (no extras), once its figures are shown. */
	private ActivityController<W01_WorktableActivity> worktable() throws Exception {
		// setup returns before the server has answered, so a non-empty guide name is taken as the
		// sign that the figures have been filled in.
		ActivityController<W01_WorktableActivity> c = Robolectric.buildActivity(W01_WorktableActivity.class).setup();
		await(() -> text(c.get(), R.id.w01_guidename).length() > 0);
		settle();
		return c;
	}

	/** Taps "my calendar" and gives the intent that opens CalendarActivity. */
	private Intent openCalendar(W01_WorktableActivity w01) throws Exception {
		// The calendar may start only after a server call, so the wait peeks without removing;
		// getNextStartedActivity then removes the intent, and a later call sees only a newer one.
		w01.findViewById(R.id.w01_my_rili).performClick();
		await(() -> shadowOf(w01).peekNextStartedActivity() != null);
		Intent intent = shadowOf(w01).getNextStartedActivity();
		assertEquals(CalendarActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static TextView cell(CalendarActivity calendar, String date) {
		// Each calendar cell is tagged with its yyyy-MM-dd date; a date outside the shown window
		// gives null, and the caller's next call on it throws.
		return (TextView) calendar.findViewById(R.id.date_pick_linearlayout).findViewWithTag(date);
	}

	/** The guide's marked dates as the server keeps them. */
	private List<String> marked() {
		List<String> dates = new ArrayList<String>();
		// Reads the server's own record rather than the screen, so it shows what a save actually
		// stored.
		for (Object o : server.find("guides", "id", "g1").getJSONArray("freeDates")) {
			dates.add(((JSONObject) o).getString("serviceDate"));
		}
		return dates;
	}

	private static String fetch(String url) throws Exception {
		// Fetches the page over plain HTTP, outside the WebView, so its text can be checked;
		// try-with-resources closes the stream.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void worktableShowsTheFiguresComputedFromTheGuidesOrders() throws Exception {
		signIn("13800000001", "guide_123");
		W01_WorktableActivity w01 = worktable().get();
		assertEquals("张伟", text(w01, R.id.w01_guidename));
		assertEquals("中级导游", text(w01, R.id.w01_guidelevel));
		assertEquals("14", text(w01, R.id.w01_all_dingdan));
		assertEquals("2800元", text(w01, R.id.w01_all_money));
		assertEquals("2", text(w01, R.id.w01_today_dingdan));
		assertEquals("2", text(w01, R.id.w01_daifukuan));
		// the head image comes from the image host (16x16; the placeholder is 48x48)
		ImageView head = (ImageView) w01.findViewById(R.id.w01_guidehead);
		await(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 16);
	}

	@Test
	public void figuresFollowTheOrdersAndAnUnknownTokenShowsTheTimeout() throws Exception {
		signIn("13800000001", "guide_123");
		ActivityController<W01_WorktableActivity> c = worktable();
		// Finishing o1, moving o2's creation to today and raising guideType to 3 should move
		// income from 2800 to 3400, today's orders from 2 to 3, orders awaiting payment from 2 to
		// 1 and the level to 特级.
		server.find("orders", "orderId", "o1").put("status", "2");
		server.find("orders", "orderId", "o2").put("createDate", day(0));
		server.find("guides", "id", "g1").put("guideType", "3");
		// The test expects the worktable to fetch its figures again on resume, which is why a
		// pause and resume follow the record changes.
		c.pause().resume();
		await(() -> text(c.get(), R.id.w01_all_money).equals("3400元"));
		assertEquals("3", text(c.get(), R.id.w01_today_dingdan));
		assertEquals("1", text(c.get(), R.id.w01_daifukuan));
		assertEquals("特级导游", text(c.get(), R.id.w01_guidelevel));

		// The server does not know this token, so a fresh worktable should show the timeout toast
		// and leave the name empty.
		AppContext.getInstance().setProperty("token", "unknown");
		// Without this reset, a toast from earlier in the test could satisfy the wait.
		ShadowToast.reset();
		W01_WorktableActivity w01 = Robolectric.buildActivity(W01_WorktableActivity.class).setup().get();
		await(() -> "登录超时，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(w01, R.id.w01_guidename));
		ShadowToast.reset();
		// With no data loaded, the calendar button repeats the timeout toast and starts no screen.
		w01.findViewById(R.id.w01_my_rili).performClick();
		await(() -> "登录超时，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(w01).getNextStartedActivity());
	}

	@Test
	public void calendarMarksAndClearsFreeDatesAndTheWorktableShowsTheChange() throws Exception {
		signIn("13800000001", "guide_123");
		// the guide's paid orders fall inside the window that the worktable asks for
		server.find("orders", "orderId", "o3").put("refDate", day(3));
		server.find("orders", "orderId", "o4").put("refDate", day(4));
		ActivityController<W01_WorktableActivity> c = worktable();
		// With o3 and o4 dated 3 and 4 days ahead, those days are booked (isorder), while 2, 5 and
		// 9 are the guide's marked free days (noorder).
		Intent intent = openCalendar(c.get());
		assertEquals(day(0), intent.getStringExtra("startDate"));
		// The window runs from today to the same day one month later.
		assertEquals(DateUtils.addMonth(day(0), 1), intent.getStringExtra("endDate"));
		assertEquals(Arrays.asList(day(3), day(4)), intent.getStringArrayListExtra("isorder"));
		assertEquals(Arrays.asList(day(2), day(5), day(9)), intent.getStringArrayListExtra("noorder"));
		// The worktable is paused here so that the resume after saving makes it load the marked
		// dates again.
		c.pause();

		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
		// A booked day takes no taps, so it can be neither marked nor cleared.
		assertFalse(cell(calendar, day(3)).hasOnClickListeners());
		// Tapping a marked day (5) clears it and tapping an unmarked one (7) marks it: 7 turns
		// 0xff3399ff and 5 turns white.
		cell(calendar, day(5)).performClick();
		cell(calendar, day(7)).performClick();
		assertEquals(0xff3399ff, ((ColorDrawable) cell(calendar, day(7)).getBackground()).getColor());
		assertEquals(0xffffffff, ((ColorDrawable) cell(calendar, day(5)).getBackground()).getColor());
		// Save sends the marks that remain, so the server's list changes from 2, 5, 9 to 2, 7, 9,
		// and the screen finishes once the save has succeeded.
		calendar.findViewById(R.id.tv_cal_success).performClick();
		await(() -> calendar.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(day(2), day(7), day(9)), marked());

		c.resume();
		// Opening the calendar again after the resume shows that the worktable refetched the saved
		// dates.
		assertEquals(Arrays.asList(day(2), day(7), day(9)), openCalendar(c.get()).getStringArrayListExtra("noorder"));
	}

	@Test
	public void calendarRefusesBookedDatesAndUnknownTokensAndSavingNoneClearsTheWindow() throws Exception {
		String token = signIn("13800000001", "guide_123");
		server.find("orders", "orderId", "o3").put("refDate", day(3));
		AppContext app = AppContext.getInstance();
		String start = day(0), end = DateUtils.addMonth(start, 1);
		// A list that includes a booked day (3) is refused with 0002 and stores nothing; marked()
		// still gives the original 2, 5 and 9.
		assertEquals("0002", app.updateBalandar(token, start, end, day(2) + "," + day(3)).getString("code"));
		// An empty start date is refused with 0001.
		assertEquals("0001", app.getBalandar(token, "", end).getString("code"));
		assertEquals(Arrays.asList(day(2), day(5), day(9)), marked());

		// A free date two months ahead lies outside the window. Saving an empty list should clear
		// only the window's dates and leave this one.
		JSONObject outside = new JSONObject();
		outside.put("serviceDate", DateUtils.addMonth(start, 2));
		server.find("guides", "id", "g1").getJSONArray("freeDates").add(outside);
		assertEquals("0000", app.updateBalandar(token, start, end, "").getString("code"));
		assertEquals(Arrays.asList(DateUtils.addMonth(start, 2)), marked());
		JSONArray items = app.getBalandar(token, start, end).getJSONObject("data").getJSONArray("items");
		for (Object o : items) {
			assertEquals("Y", ((JSONObject) o).getString("isOrder"));
		}

		app.setProperty("token", "unknown");
		// The calendar takes its dates only from extras, so an intent built here can replace the
		// one the worktable would send.
		Intent intent = new Intent().putExtra("startDate", start).putExtra("endDate", end)
				.putStringArrayListExtra("isorder", new ArrayList<String>())
				.putStringArrayListExtra("noorder", new ArrayList<String>(Arrays.asList(day(2))));
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
		calendar.findViewById(R.id.tv_cal_success).performClick();
		await(() -> shadowOf(calendar).peekNextStartedActivity() != null);
		// The calendar's timeout text uses 登陆, unlike the worktable's 登录, and after it the
		// calendar sends the person to LoginActivity.
		assertEquals("登陆超时，请重新登陆", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guideBookShowsTheGuidesPagesAndBackGoesBackInItsHistory() throws Exception {
		String token = signIn("13800000001", "guide_123");
		G01_GuiderValuableBook book = Robolectric.buildActivity(G01_GuiderValuableBook.class).setup().get();
		WebView view = (WebView) book.findViewById(R.id.g01_webView);
		ShadowWebView web = shadowOf(view);
		String index = web.getLastLoadedUrl();
		// The book loads the index page with the sign-in token as a query parameter.
		assertEquals(URLs.URL_HOST + "user/guider/dybd/index?token=" + token, index);
		String page = fetch(index);
		// The page is passed as the message so that a failed check prints it.
		assertTrue(page, page.contains("张伟，中级导游"));

		// the WebView follows the page's first link and keeps both pages in its history
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		assertTrue(link.find());
		// The href is resolved against the index URL, so a relative link works.
		String section = new URL(new URL(index), link.group(1)).toString();
		assertTrue(fetch(section).contains("服务城市：杭州、上海"));
		// Both pages are pushed into the shadow's history so that back has an earlier page to
		// return to.
		web.pushEntryToHistory(index);
		web.pushEntryToHistory(section);
		// Back goes to the previous page (the index) instead of finishing the screen.
		book.findViewById(R.id.g01_back).performClick();
		assertEquals(index, view.getUrl());
		assertFalse(book.isFinishing());

		// For an unknown token the page body carries the code 1001 instead of the guide's book.
		assertTrue(fetch(URLs.URL_HOST + "user/guider/dybd/index?token=unknown").contains("\"1001\""));
	}
}
