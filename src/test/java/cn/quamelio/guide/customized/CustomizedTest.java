/*
 * Exercises the customized-request screens against the test server from ServerTestCase: the
 * four-tab list with its paging, refresh and status tabs, the request page shown in a
 * BridgeWebView, and the reply form. The WebView is only asked for the URL it loaded. The helpers
 * therefore fetch that HTML over HttpURLConnection, post forms themselves, and call the app's
 * bridge handler with what a script call found in the page would pass. Rows are read back by
 * rendering the list adapter's views, skipping its header.
 */
package cn.quamelio.guide.customized;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.R;
import cn.quamelio.guide.ServerTestCase;
import cn.quamelio.guide.jsbridge.BridgeWebView;
import cn.quamelio.guide.widget.XListView;
import cn.quamelio.guide.worktable_activity.CustomizedDetailActivity;
import cn.quamelio.guide.worktable_activity.CustomizedManageActivity;
import cn.quamelio.guide.worktable_activity.CustomizedReplyFangAn;
import cn.quamelio.guide.worktable_activity.W01_WorktableActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Customized requests in four tabs, a request's page and the reply page. */
public class CustomizedTest extends ServerTestCase {

	@Test
	public void requestsByStatusInFourTabsRefreshAndLoadMore() throws Exception {
		// Signs in first so the list requests carry a token for this guide.
		signIn("13800000001", "guide_123");
		Activity worktable = Robolectric.buildActivity(W01_WorktableActivity.class).setup().get();
		worktable.findViewById(R.id.w01_my_dingzhi).performClick();
		Intent intent = shadowOf(worktable).getNextStartedActivity();
		assertEquals(CustomizedManageActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<CustomizedManageActivity> screen = Robolectric.buildActivity(CustomizedManageActivity.class, intent)
				.setup();
		FragmentActivity tabs = screen.get();
		// Tab 0 lists every status. Rows arrive asynchronously, so the test polls with await until
		// the first page of 10 is in.
		XListView all = tab(tabs, 0);
		await(() -> rows(all) == 10);
		// m1..m4 are awaiting a reply, replied, replied and ordered; m7 is cancelled
		assertEquals("DZ2026120001 待回复 待回复 林晓 3天", row(all, 0));
		assertEquals("DZ2026120003 已回复 修改方案 刘洋 1天", row(all, 2));
		assertEquals("DZ2026120004 已下单 完成定制 何静 4天", row(all, 3));
		assertEquals("DZ2026120007 已取消 已取消 罗斌 3天", row(all, 6));

		// A refused load-more shows the server's text and the next one asks for the same page.
		String token = AppContext.getInstance().getProperty("token");
		AppContext.getInstance().setProperty("token", "expired");
		footer(all).findViewById(R.id.xlistview_footer_content).performClick();
		await(() -> "登录超时，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		AppContext.getInstance().setProperty("token", token);
		footer(all).findViewById(R.id.xlistview_footer_content).performClick();
		// 11 rows means the retried load-more asked for page 2 again and did not skip past it;
		// that page holds the single remaining row.
		await(() -> rows(all) == 11);
		assertEquals("DZ2026120011 已取消 已取消 曹阳 2天", row(all, 10));
		// Back from a request's page the list shows its first page again, without repeating rows.
		screen.pause().resume();
		await(() -> rows(all) == 10);

		// Marks m1 replied directly in the server's data. A pull-to-refresh must then show the new
		// status in row 0 without changing the count.
		server.find("mades", "made_id", "m1").put("replyStatus", "1");
		pull(all);
		await(() -> rows(all) == 10 && row(all, 0).contains("已回复"));

		// Expected order numbers per tab, indexed by tab number; index 0 is unused because tab 0
		// was checked above. DZ2026120001 appears under tab 2 because m1 was just marked replied.
		String[][] expected = { {}, { "DZ2026120002", "DZ2026120005", "DZ2026120009" },
				{ "DZ2026120001", "DZ2026120003", "DZ2026120006", "DZ2026120010" }, { "DZ2026120004", "DZ2026120008" } };
		for (int i = 1; i <= 3; i++) {
			((RadioGroup) tabs.findViewById(R.id.rg_nav_content)).getChildAt(i).performClick();
			XListView list = tab(tabs, i);
			// Waits for the selected tab's rows to arrive before reading them.
			await(() -> rows(list) > 0);
			String[] shown = new String[rows(list)];
			for (int r = 0; r < shown.length; r++) {
				// Only the order number, the first space-separated field of row(), is compared.
				shown[r] = row(list, r).split(" ")[0];
			}
			assertArrayEquals(expected[i], shown);
		}

		// Position 2 is the second data row, because position 0 is the list's header; row() reads
		// i + 1 for the same reason. In tab 3 that is DZ2026120008, which the extras show to be m8
		// with status 2.
		tab(tabs, 3).performItemClick(null, 2, 0);
		Intent detail = shadowOf(tabs).getNextStartedActivity();
		assertEquals(CustomizedDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("m8 a8 2", detail.getStringExtra("madeId") + " " + detail.getStringExtra("answerId") + " "
				+ detail.getStringExtra("status"));
	}

	@Test
	public void detailPageDownloadsTheDocumentAndDials() throws Exception {
		// With status 0 the reply button is shown with its label; with status 2, checked at the
		// end, it is hidden.
		CustomizedDetailActivity activity = Robolectric.buildActivity(CustomizedDetailActivity.class, detail("0"))
				.setup().get();
		assertEquals("回复方案", ((TextView) activity.findViewById(R.id.customized_detaile_huifu)).getText());
		BridgeWebView web = (BridgeWebView) activity.findViewById(R.id.customized_detaile_webView);
		// The page is fetched directly, both to check its content and to find the script calls
		// that bridge() imitates.
		String page = fetch(shadowOf(web).getLastLoadedUrl(), null);
		assertTrue(page.contains("DZ2026120001") && page.contains("林晓") && page.contains("亲子游，想去动物园和西湖"));

		// The document handler downloads a file and opens it with ACTION_VIEW. That start goes
		// through the application and may come after the download, hence the wait on the
		// application's started activities. The saved file is then compared byte for byte with
		// what the server holds.
		bridge(web, "documentHandler", page);
		await(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
		Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertArrayEquals(server.files.get("download/made-m1.doc"), Files.readAllBytes(new File(view.getData().getPath()).toPath()));

		bridge(web, "telPickerHandler", page);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:13900002001"), dial.getData());
		// only BACK leaves the page
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(activity.isFinishing());

		Activity ordered = Robolectric.buildActivity(CustomizedDetailActivity.class, detail("2")).setup().get();
		assertEquals(View.GONE, ordered.findViewById(R.id.customized_detaile_huifu).getVisibility());
	}

	@Test
	public void replyPageStoresThePlanAndReportsReplyCode() throws Exception {
		// signIn returns the token, which the reply page's URL must carry as a query parameter.
		String token = signIn("13800000001", "guide_123");
		CustomizedDetailActivity detail = Robolectric.buildActivity(CustomizedDetailActivity.class, detail("0"))
				.setup().get();
		detail.findViewById(R.id.customized_detaile_huifu).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals("a1", intent.getStringExtra("answerId"));
		CustomizedReplyFangAn reply = (CustomizedReplyFangAn) Robolectric.buildActivity(
				CustomizedReplyFangAn.class, intent).setup().get();
		BridgeWebView web = (BridgeWebView) reply.findViewById(R.id.customized_reply_fangan_webView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://service.example/pdinf/user/guider/madeReply/a1?token=" + token, url);
		String form = fetch(url, null);
		assertTrue(form.contains("DZ2026120001") && form.contains("<textarea name=\"reply\">"));

		// The server's response to the post is itself a page whose script calls replyCode, so it
		// is fed to bridge() next. The stored row is checked first, straight from server data.
		String answer = submit(form, "第一天西湖，第二天动物园");
		JSONObject made = server.find("mades", "answer_id", "a1");
		assertEquals("1", made.getString("replyStatus"));
		assertEquals("第一天西湖，第二天动物园", made.getString("reply"));
		bridge(web, "replyCode", answer);
		assertEquals("回复方案成功!", ShadowToast.getTextOfLatestToast());
		// After a successful reply, the reply page finishes. The request page's WebView, fetched
		// again, now shows the stored reply text.
		assertTrue(reply.isFinishing());
		assertTrue(fetch(shadowOf((BridgeWebView) detail.findViewById(R.id.customized_detaile_webView))
				.getLastLoadedUrl(), null).contains("第一天西湖，第二天动物园"));
	}

	@Test
	public void emptyReplyFailsAndAnUnknownTokenGets1001() throws Exception {
		signIn("13800000001", "guide_123");
		Intent intent = new Intent().putExtra("answerId", "a2");
		CustomizedReplyFangAn reply = Robolectric.buildActivity(CustomizedReplyFangAn.class, intent).setup().get();
		BridgeWebView web = (BridgeWebView) reply.findViewById(R.id.customized_reply_fangan_webView);
		String form = fetch(shadowOf(web).getLastLoadedUrl(), null);
		// A reply of a single space counts as empty: the page reports failure, stays open, and the
		// row keeps replyStatus 0.
		bridge(web, "replyCode", submit(form, " "));
		assertEquals("回复方案失败,请重试!", ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());
		assertEquals("0", server.find("mades", "answer_id", "a2").getString("replyStatus"));

		// Emptying the server's tokens makes the same URL answer with JSON carrying code 1001
		// instead of a page.
		server.tokens.clear();
		assertEquals("1001", JSONObject.parseObject(fetch(shadowOf(web).getLastLoadedUrl(), null)).getString("code"));
	}

	/** The extras that the list gives for m1 (a1) with this status. */
	private static Intent detail(String status) {
		return new Intent().putExtra("madeId", "m1").putExtra("answerId", "a1").putExtra("status", status);
	}

	/** Posts the page's form with the hidden fields and this reply, as the WebView would. */
	private static String submit(String form, String text) throws Exception {
		// The form's action attribute gives only a path; it is joined to the service host used
		// throughout these tests.
		Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(form);
		assertTrue(action.find());
		// Only the reply is URL-encoded, so " " becomes reply=+. Hidden values are appended
		// exactly as they appear in the HTML and must therefore need no encoding.
		StringBuilder body = new StringBuilder("reply=" + URLEncoder.encode(text, "UTF-8"));
		Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(form);
		while (hidden.find()) {
			body.append('&').append(hidden.group(1)).append('=').append(hidden.group(2));
		}
		return fetch("http://service.example" + action.group(1), body.toString());
	}

	/** Fetches a page through the proxy settings, with a form body as POST. */
	private static String fetch(String url, String form) throws Exception {
		// Setting doOutput makes HttpURLConnection send a POST; with a null form the request stays
		// a GET.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			conn.setDoOutput(true);
			conn.getOutputStream().write(form.getBytes("UTF-8"));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			// Reads byte by byte until -1 and decodes the whole body as UTF-8 at the end, so
			// multibyte characters are never split between reads.
			for (int b; (b = in.read()) != -1;) {
				out.write(b);
			}
		}
		return out.toString("UTF-8");
	}

	/** Does what the page's script does: calls the app's bridge handler with the data the page gives. */
	private static void bridge(BridgeWebView web, String handler, String page) {
		// Matches callHandler('<handler>', JSON.stringify({key:'value'})) with exactly one key and
		// a single-quoted value, and rebuilds that object as JSON. The handler name goes into the
		// pattern unquoted, so it must contain no regex metacharacters.
		Matcher call = Pattern.compile("callHandler\\('" + handler + "', JSON.stringify\\(\\{(\\w+):'([^']*)'\\}\\)\\)")
				.matcher(page);
		assertTrue(call.find());
		JSONObject data = new JSONObject();
		data.put(call.group(1), call.group(2));
		((BridgeWebView.AppBridge) shadowOf(web).getJavascriptInterface("AppBridge")).callHandler(handler,
				data.toJSONString());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static XListView tab(FragmentActivity tabs, int i) {
		// Page fragments are found by the android:switcher:<pager id>:<position> tag that
		// FragmentPagerAdapter gives them. The tab's page must already exist, which is why the
		// loop clicks a tab before reading it.
		return (XListView) tabs.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.route_mViewPager + ":" + i).getView()
				.findViewById(R.id.fragment_mycustomized_all_lv);
	}

	private static int rows(XListView list) {
		// Counts data rows only, by unwrapping the HeaderViewListAdapter that adds the header and
		// footer; gives 0 before any adapter is set.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View footer(XListView list) {
		// The footer is the last position of the outer adapter, count - 1, rendered fresh so its
		// load-more content can be clicked.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Row i as shown: number, status, reply action, name and days. */
	private static String row(XListView list, int i) {
		// Position i + 1 skips the header, so i = 0 is the first data row. The five fields are
		// joined by single spaces.
		View row = list.getAdapter().getView(i + 1, null, list);
		StringBuilder shown = new StringBuilder();
		for (int id : new int[] { R.id.customized_lv_item_no, R.id.mycustomized_lv_item_status,
				R.id.customized_lv_item_replystatus, R.id.customized_lv_item_name, R.id.customized_lv_item_time }) {
			shown.append(shown.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
		}
		return shown.toString();
	}

	/** Drags the list down well past its header and lets go. */
	private static void pull(View list) {
		// Every event shares the down time t. The 16 moves run from y 10 to y 760 in steps of 50,
		// and the up comes at y 800, far past the header's height.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 10; y <= 800; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 50, 800, 0));
	}
}
