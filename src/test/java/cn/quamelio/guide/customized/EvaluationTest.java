/*
 * Checks the guide's rating summary screen and the paged evaluation list against the test server,
 * including how both react when the server no longer knows the token. The summary is read from its
 * TextViews once the guide's name has loaded. The list, a PullToRefreshListView, is read by
 * rendering its adapter's row and footer views. It is driven by synthetic touch events for a
 * refresh and by a direct scroll-state callback for load-more.
 */
package cn.quamelio.guide.customized;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import cn.quamelio.guide.R;
import cn.quamelio.guide.ServerTestCase;
import cn.quamelio.guide.personal_activity.LoginActivity;
import cn.quamelio.guide.widget.PullToRefreshListView;
import cn.quamelio.guide.worktable_activity.EvaluateActivity;
import cn.quamelio.guide.worktable_activity.EvaluateManageActivity;
import cn.quamelio.guide.worktable_activity.W01_WorktableActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The rating summary and the evaluation list. */
public class EvaluationTest extends ServerTestCase {

	@Test
	public void ratingSummaryIsComputedFromTheGuidesEvaluations() throws Exception {
		signIn("13800000001", "guide_123");
		Activity worktable = Robolectric.buildActivity(W01_WorktableActivity.class).setup().get();
		worktable.findViewById(R.id.w01_my_pingjia).performClick();
		Intent intent = shadowOf(worktable).getNextStartedActivity();
		assertEquals(EvaluateManageActivity.class.getName(), intent.getComponent().getClassName());
		Activity summary = Robolectric.buildActivity(EvaluateManageActivity.class, intent).setup().get();
		// The guide's name appearing is the signal that the summary request has come back.
		await(() -> "张伟".equals(text(summary, R.id.evaluate_manage_guidename)));
		// 12 evaluations, 9 of them averaging 4 or more; scores sum to 50, 52 and 53; all 155 / 36 = 4.3
		assertEquals("好评率75%", text(summary, R.id.evaluate_manage_haopinglv));
		assertEquals("12", text(summary, R.id.evaluate_manage_allcount_tv));
		assertEquals("4.2", text(summary, R.id.evaluate_manage_fuwuzhil));
		assertEquals("4.3", text(summary, R.id.evaluate_manage_fuwutaidu));
		assertEquals("4.4", text(summary, R.id.evaluate_manage_miaosuyizhi));
		// For this summary the leve4 view is visible and leve5 invisible; a guide with no
		// evaluations has even leve1 GONE.
		assertEquals(View.VISIBLE, summary.findViewById(R.id.evaluate_manage_leve4).getVisibility());
		assertEquals(View.INVISIBLE, summary.findViewById(R.id.evaluate_manage_leve5).getVisibility());

		summary.findViewById(R.id.evaluate_manage_allcount).performClick();
		assertEquals(EvaluateActivity.class.getName(),
				shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void summaryWithoutEvaluationsShowsNoStarsAndAnUnknownTokenShowsTheServersText() throws Exception {
		signIn("13800000002", "guide_123");
		Activity summary = Robolectric.buildActivity(EvaluateManageActivity.class).setup().get();
		await(() -> "李娜".equals(text(summary, R.id.evaluate_manage_guidename)));
		assertEquals("好评率0%", text(summary, R.id.evaluate_manage_haopinglv));
		// With no evaluations the averages stay empty rather than showing a number.
		assertEquals("", text(summary, R.id.evaluate_manage_fuwuzhil));
		assertEquals(View.GONE, summary.findViewById(R.id.evaluate_manage_leve1).getVisibility());

		signIn("13800000001", "guide_123");
		// The token stays stored in the app but is dropped on the server, so the next summary load
		// is refused and the server's text is toasted.
		server.tokens.clear();
		Robolectric.buildActivity(EvaluateManageActivity.class).setup();
		await(() -> "登录超时，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void evaluationListRefreshesWithANewDataToastAndLoadsTheNextPage() throws Exception {
		signIn("13800000001", "guide_123");
		EvaluateActivity activity = Robolectric.buildActivity(EvaluateActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.evaluate_listview);
		// The footer text is the load signal: it changes once the first page of 10 is in.
		await(() -> "更多".equals(footerText(list)));
		assertEquals(10, rows(list));
		assertEquals("王小明", row(list, 0, R.id.evaluate_manage_item_name));
		assertEquals("4分", row(list, 1, R.id.evaluate_manage_item_fwtd));

		// Copies the first evaluation under a new order number with a createTime later than any
		// other. After the refresh it is row 0, and the page still holds 10 rows.
		JSONObject evaluation = new JSONObject();
		evaluation.putAll(server.list("evaluations").getJSONObject(0));
		evaluation.put("order_number", "GD2026120005");
		evaluation.put("name", "吴昊");
		evaluation.put("createTime", "9999-01-01");
		server.list("evaluations").add(evaluation);
		pull(list);
		await(() -> ShadowToast.getLatestToast() != null);
		// The refresh toast uses a custom view, so its text is read from that view's
		// new_data_toast_message TextView rather than through getTextOfLatestToast.
		assertEquals("更新了1条数据", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.new_data_toast_message)).getText().toString());
		assertEquals("吴昊", row(list, 0, R.id.evaluate_manage_item_name));
		assertEquals(10, rows(list));

		// Selecting the last position and reporting SCROLL_STATE_IDLE to the list's scroll
		// listener triggers load-more here. The 13 rows after it are the 12 seeded plus the one
		// added, and the footer then reports that everything is loaded.
		list.setSelection(list.getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> "已加载全部".equals(footerText(list)));
		assertEquals(13, rows(list));
		assertEquals("沈静", row(list, 12, R.id.evaluate_manage_item_name));
	}

	@Test
	public void emptyListAndUnknownToken() throws Exception {
		signIn("13800000002", "guide_123");
		PullToRefreshListView list = (PullToRefreshListView) Robolectric.buildActivity(EvaluateActivity.class)
				.setup().get().findViewById(R.id.evaluate_listview);
		await(() -> "暂无数据".equals(footerText(list)));

		server.tokens.clear();
		// With tokens cleared, the list toasts the timeout text and starts the login screen.
		EvaluateActivity activity = Robolectric.buildActivity(EvaluateActivity.class).setup().get();
		await(() -> "登陆超时，请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Drags the list down well past its header and lets go. */
	private static void pull(View list) {
		// All events share the down time t. Moves go from y 10 to y 760 in steps of 50, and the
		// release at y 800 is far past the header.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 10; y <= 800; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 50, 800, 0));
	}

	private static int rows(PullToRefreshListView list) {
		// Unwraps the HeaderViewListAdapter, so the count leaves out the header and footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The text that the list shows in a view of row i. */
	private static String row(PullToRefreshListView list, int i, int id) {
		// Position i + 1 skips the header view at position 0.
		return ((TextView) list.getAdapter().getView(i + 1, null, list).findViewById(id)).getText().toString();
	}

	private static String footerText(PullToRefreshListView list) {
		// The footer is the last adapter position, count - 1. Its listview_foot_more TextView
		// holds the state text that the tests wait on.
		return ((TextView) list.getAdapter().getView(list.getCount() - 1, null, list)
				.findViewById(R.id.listview_foot_more)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
