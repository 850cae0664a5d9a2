/*
 * Robolectric tests for the guide's sellable services (P04 list and P05 editor) and labels (list,
 * edit and add screens), signed in as G1. They run against the server's seeded goods catalogue and
 * label list. goods and label read a row as one pipe-joined string, so a whole row is compared in
 * a single assert. tapInRow item-clicks a row before clicking a view inside it. Results are
 * checked on screen, after a list reloads on pause and resume, and on g1's server record.
 */
package cn.quamelio.guide.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.quamelio.guide.R;
import cn.quamelio.guide.bean.GuiderLabelsInfo;
import cn.quamelio.guide.personal_activity.AddGuideLabelActivity;
import cn.quamelio.guide.personal_activity.EditLabelsActivity;
import cn.quamelio.guide.personal_activity.GuideLabelsActivity;
import cn.quamelio.guide.personal_activity.P04_KeShouGuanLi_Service;
import cn.quamelio.guide.personal_activity.P05_UpdateServiceData;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Sellable services and guide labels. */
public class GoodsAndLabelsTest extends ServiceScreens {

	/** A row's text: title, price, description and the switch ("on"/"off"). */
	private static String goods(ListView list, int position) {
		View row = row(list, position);
		ImageView on = (ImageView) row.findViewById(R.id.p04_service_item_servicesyn_btn);
		return ((TextView) row.findViewById(R.id.p04_service_item_servicetitle)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.p04_service_item_servicesmoney)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.p04_service_item_servicescontent)).getText() + "|"
				+ (shadowOf(on.getDrawable()).getCreatedFromResId() == R.drawable.p05_setting_on ? "on" : "off");
	}

	/** Taps a row, as the list wants before its title or switch answer, then the view in it. */
	private static void tapInRow(ListView list, int position, int id) {
		View row = row(list, position);
		// The position is passed as the item id as well.
		list.performItemClick(row, position, position);
		row.findViewById(id).performClick();
	}

	private static String label(ListView list, int position) {
		View row = row(list, position);
		return ((TextView) row.findViewById(R.id.tx_label_title)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.tx_label_summary)).getText();
	}

	@Test
	public void goodsAreSwitchedOnAndOffAndEdited() throws Exception {
		signIn(G1, PWD);
		ActivityController<P04_KeShouGuanLi_Service> controller = Robolectric.buildActivity(P04_KeShouGuanLi_Service.class).setup();
		P04_KeShouGuanLi_Service p04 = controller.get();
		ListView list = (ListView) p04.findViewById(R.id.p04_service_listview);
		// The seeded catalogue holds three goods.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("半日导游服务|320元|西湖半日游，讲解断桥、白堤与苏堤|on", goods(list, 0));
		assertEquals("全日导游服务|500元|八小时以内的景点讲解|off", goods(list, 1));

		// Row 1 is switched on and then row 0 off. Once off, row 0 shows 300元 and another
		// description instead of 320元 and its own text, so an off row's price and text differ from
		// an on row's.
		tapInRow(list, 1, R.id.p04_service_item_servicesyn_btn);
		await(() -> goods(list, 1).endsWith("on"));
		tapInRow(list, 0, R.id.p04_service_item_servicesyn_btn);
		await(() -> "半日导游服务|300元|四小时以内的景点讲解|off".equals(goods(list, 0)));
		// Only the good with standardId "2" remains chosen on the record.
		JSONArray chosen = guide("g1").getJSONArray("goods");
		assertEquals(1, chosen.size());
		assertEquals("2", chosen.getJSONObject(0).getString("standardId"));

		tapInRow(list, 1, R.id.p04_service_item_servicetitle);
		P05_UpdateServiceData p05 = open(P05_UpdateServiceData.class, shadowOf(p04).getNextStartedActivity());
		assertEquals("全日导游服务", text(p05, R.id.p05_service_title));
		assertEquals("500", text(p05, R.id.p05_service_money));
		// The description "八小时以内的景点讲解" is 10 characters, so 150 - 10 = 140 characters remain of
		// the 150 allowed.
		assertEquals("140/150", text(p05, R.id.count_txv));
		type(p05, R.id.p05_service_money, "560");
		type(p05, R.id.p05_service_content, "八小时讲解，含午餐");
		tap(p05, R.id.p05_service_sure_btn);
		await(p05::isFinishing);
		// Pausing and resuming reloads the list; row 1 then shows the new price and text and stays
		// on.
		controller.pause().resume();
		await(() -> "全日导游服务|560元|八小时讲解，含午餐|on".equals(goods(list, 1)));
	}

	@Test
	public void aRowScrolledOntoAnotherItemSwitchesThatItem() throws Exception {
		for (String id : new String[] { "4", "5" }) {// a catalogue longer than the screen
			// Each copy is a clone of the third good with its own standardId, so adding 4 and 5
			// leaves the source entry unchanged and makes five goods.
			server.list("goods").add(((JSONObject) server.list("goods").getJSONObject(2).clone()).fluentPut("standardId", id));
		}
		signIn(G1, PWD);
		P04_KeShouGuanLi_Service p04 = open(P04_KeShouGuanLi_Service.class);
		ListView list = (ListView) p04.findViewById(R.id.p04_service_listview);
		await(() -> list.getAdapter() != null && list.getChildCount() > 0);
		View first = list.getChildAt(0);
		// Item-clicks the first row so that its view is the chosen one; the loop below scrolls
		// until that same view is recycled for a later position.
		list.performItemClick(first, 0, 0);
		// scrolled down, the first row's view comes back for the fifth item, which is off
		for (int i = 0; i < 40 && list.getPositionForView(first) <= 0; i++) {
			list.scrollListBy(20);
		}
		// The recycled view's switch must act on the item it now shows (id 5), so the record ends
		// with two goods, with id 5 second.
		first.findViewById(R.id.p04_service_item_servicesyn_btn).performClick();
		awaitToast("设置成功");
		JSONArray chosen = guide("g1").getJSONArray("goods");
		assertEquals(2, chosen.size());
		assertEquals("5", chosen.getJSONObject(1).getString("standardId"));
	}

	@Test
	public void labelsAreListedEditedDeletedAndAdded() throws Exception {
		signIn(G1, PWD);
		ActivityController<GuideLabelsActivity> controller = Robolectric.buildActivity(GuideLabelsActivity.class).setup();
		GuideLabelsActivity labels = controller.get();
		ListView list = (ListView) labels.findViewById(R.id.label_list);
		await(() -> list.getAdapter().getCount() == 3);// two labels and the footer
		assertEquals("幽默风趣|讲解生动有趣", label(list, 0));
		assertEquals("热情周到|全程贴心服务", label(list, 1));

		// Clicking a label row starts the edit screen for that label.
		list.performItemClick(row(list, 0), 0, 0);
		EditLabelsActivity edit = open(EditLabelsActivity.class, shadowOf(labels).getNextStartedActivity());
		assertEquals("幽默风趣", text(edit, R.id.tx_title));
		// The spaces around the new text test trimming: the row must show it without them.
		type(edit, R.id.et_label_content, " 段子不断 ");
		tap(edit, R.id.btn_save);
		await(edit::isFinishing);
		controller.pause().resume();
		await(() -> "幽默风趣|段子不断".equals(label(list, 0)));

		// The second label is deleted from its own row button, with no item click; the count drops
		// to 2, one label plus the footer.
		row(list, 1).findViewById(R.id.btn_del).performClick();
		awaitToast("删除成功");
		await(() -> list.getAdapter().getCount() == 2);

		// Row 1 is now the footer, whose add button starts the add screen.
		row(list, 1).findViewById(R.id.btn_add_label).performClick();
		AddGuideLabelActivity add = open(AddGuideLabelActivity.class, shadowOf(labels).getNextStartedActivity());
		// The choices load with btn_label4 visible and btn_label5 invisible; btn_label1 offers the
		// label just deleted.
		await(() -> add.findViewById(R.id.btn_label4).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, add.findViewById(R.id.btn_label5).getVisibility());
		assertEquals("热情周到", text(add, R.id.btn_label1));
		tap(add, R.id.btn_label1);
		type(add, R.id.et_label_signature, "有问必答");
		tap(add, R.id.btn_save_label);
		awaitToast("标签新增成功");
		controller.pause().resume();
		// The re-added label shows at position 1 with its new signature.
		await(() -> list.getAdapter().getCount() == 3 && "热情周到|有问必答".equals(label(list, 1)));
	}

	@Test
	public void formsRefuseEmptyInputAndAStaleLabelIsNotSaved() throws Exception {
		signIn(G1, PWD);
		// P05 is opened directly with an empty fee, so the empty-price check fires first.
		Bundle extras = new Bundle();
		extras.putString("title", "全日导游服务");
		extras.putString("id", "2");
		extras.putString("fee", "");
		P05_UpdateServiceData p05 = open(P05_UpdateServiceData.class, new Intent().putExtras(extras));
		tap(p05, R.id.p05_service_sure_btn);
		awaitToast("请填写服务价格");
		type(p05, R.id.p05_service_money, "300");
		tap(p05, R.id.p05_service_sure_btn);
		// With a price but no description, the next check fires.
		awaitToast("请填写相应的补充说明");

		AddGuideLabelActivity add = open(AddGuideLabelActivity.class);
		// The label choices must load before saving is tried; with none chosen, the label check
		// comes before the signature check.
		await(() -> add.findViewById(R.id.btn_label3).getVisibility() == View.VISIBLE);
		tap(add, R.id.btn_save_label);
		awaitToast("请选择标签");
		tap(add, R.id.btn_label0);
		tap(add, R.id.btn_save_label);
		awaitToast("请填写签名");

		// a label removed in between: the server refuses, the screen stays open
		GuiderLabelsInfo stale = new GuiderLabelsInfo();
		// l9 is not among g1's labels. The save fails, the screen stays open, and the record still
		// holds 2 labels.
		stale.setID("l9");
		stale.setContent("旧内容");
		EditLabelsActivity edit = open(EditLabelsActivity.class, new Intent().putExtra("labelInfo", stale));
		type(edit, R.id.et_label_content, "新内容");
		tap(edit, R.id.btn_save);
		awaitToast("保存失败");
		assertEquals(2, guide("g1").getJSONArray("labels").size());
	}
}
