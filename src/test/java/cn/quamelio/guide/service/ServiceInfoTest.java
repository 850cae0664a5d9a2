/*
 * Robolectric tests for the service info screen, its per-field detail screen and the service-city
 * screens, signed in as G1 against guide g1's server record. Robolectric starts no activity by
 * itself, so edit and addCity build the next screen from the started intent and act on it. They
 * then pass its result code and intent back to the caller through receiveResult, as the system
 * would. openServiceInfo waits for the seeded price before any row is tapped. The other tests open
 * the detail and city screens directly with chosen extras to reach their refusals.
 */
package cn.quamelio.guide.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.R;
import cn.quamelio.guide.personal_activity.LoginActivity;
import cn.quamelio.guide.personal_activity.SelectCityActivity;
import cn.quamelio.guide.personal_activity.ServiceInfoActivity;
import cn.quamelio.guide.personal_activity.ServiceInfoDetaileActivity;
import cn.quamelio.guide.sortlist.address.ChooseServerCityActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

/** Service info and its fields, and service cities. */
public class ServiceInfoTest extends ServiceScreens {

	private ServiceInfoActivity openServiceInfo() throws Exception {
		signIn(G1, PWD);
		ServiceInfoActivity info = open(ServiceInfoActivity.class);
		// The seeded fee of 500 is shown as "500元/天".
		await(() -> "500元/天".equals(text(info, R.id.service_info_price)));
		return info;
	}

	/** Taps a row of the service info, edits on the detail screen, saves and returns its result. */
	private void edit(ServiceInfoActivity info, int row, Consumer<Activity> edits) throws Exception {
		tap(info, row);
		// detail.intent both builds the detail screen and goes back into receiveResult, so the
		// result is matched to the request that started it.
		IntentForResult detail = next(info);
		ServiceInfoDetaileActivity screen = open(ServiceInfoDetaileActivity.class, detail.intent);
		edits.accept(screen);
		tap(screen, R.id.service_infodetail_surebtn);
		// The result code and intent are read only after the screen has finished, when they are
		// final.
		await(screen::isFinishing);
		ShadowActivity shadow = shadowOf(screen);
		shadowOf(info).receiveResult(detail.intent, shadow.getResultCode(), shadow.getResultIntent());
	}

	/** Taps add on the city screen, picks the city in the city list and hands the choice back. */
	private void addCity(SelectCityActivity cities, String name) throws Exception {
		tap(cities, R.id.select_city_add);
		IntentForResult add = next(cities);
		// The city list is started with style "add".
		assertEquals("add", add.intent.getStringExtra("style"));
		ChooseServerCityActivity choose = open(ChooseServerCityActivity.class, add.intent);
		ListView list = (ListView) choose.findViewById(R.id.custom_destination_country_lvcountry);
		// Ten cities are listed before filtering; typing the name must narrow the list to exactly
		// one.
		await(() -> list.getAdapter().getCount() == 10);
		type(choose, R.id.custom_destination_filter_edit, name);
		assertEquals(1, list.getAdapter().getCount());
		// Clicking that item sets the result on the city list, and the result is then passed back
		// to the city screen.
		shadowOf(list).performItemClick(0);
		shadowOf(cities).receiveResult(add.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
	}

	@Test
	public void serviceInfoShowsNamesAndEachFieldIsEdited() throws Exception {
		ServiceInfoActivity info = openServiceInfo();
		assertEquals("有", text(info, R.id.service_info_car));
		assertEquals("中文,英语", text(info, R.id.service_info_language));
		assertEquals("行程安排,车辆服务", text(info, R.id.service_info_service_all));
		assertEquals("杭州,上海", text(info, R.id.service_info_address));

		// The new price is given with a decimal and later shows as "650.5元/天".
		edit(info, R.id.service_info_price, s -> type(s, R.id.service_infodetail_price, "650.5"));
		// The result is French and Japanese only: English is dropped and the two Chinese taps
		// cancel out, so the language screen starts with nothing chosen.
		edit(info, R.id.service_info_language, s -> {
			tap(s, R.id.service_infodetail_france);
			tap(s, R.id.service_infodetail_chinese);
			tap(s, R.id.service_infodetail_japanese);
			tap(s, R.id.service_infodetail_chinese);
		});
		// Saving the car screen with no edits turns "有" into "无", so that screen also does not
		// start from the stored value.
		edit(info, R.id.service_info_car, s -> { });
		// Styles 3 and 6 are shown as 住宿安排,景点解说 and stored as service "4,5"; the stored ids are
		// not the view numbers.
		edit(info, R.id.service_info_service_all, s -> {
			tap(s, R.id.service_infodetail_servicestyle3);
			tap(s, R.id.service_infodetail_servicestyle6);
		});
		// Only the last edit is awaited; the asserts that follow expect the three earlier edits to
		// show as well.
		await(() -> "住宿安排,景点解说".equals(text(info, R.id.service_info_service_all)));
		assertEquals("650.5元/天", text(info, R.id.service_info_price));
		assertEquals("法语,日语", text(info, R.id.service_info_language));
		assertEquals("无", text(info, R.id.service_info_car));
		assertEquals("4,5", guide("g1").getString("service"));
	}

	@Test
	public void serviceCitiesAreAddedRemovedAndSubmitted() throws Exception {
		ServiceInfoActivity info = openServiceInfo();
		tap(info, R.id.service_info_address);
		IntentForResult select = next(info);
		// The city screen is started with request code 2, and its sure button also sets result
		// code 2.
		assertEquals(2, select.requestCode);
		SelectCityActivity cities = open(SelectCityActivity.class, select.intent);
		assertEquals("杭州", text(cities, R.id.select_city_city1));
		assertEquals("上海", text(cities, R.id.select_city_city2));

		addCity(cities, "北京");
		assertEquals("北京", text(cities, R.id.select_city_city3));
		// A fourth add is refused with the limit toast, since three cities are the most allowed.
		tap(cities, R.id.select_city_add);
		assertEquals("您的服务城市上线为3", ShadowToast.getTextOfLatestToast());

		// In the mode that select_city_bianji turns on, tapping a city removes it and hides its
		// slot.
		tap(cities, R.id.select_city_bianji);
		tap(cities, R.id.select_city_city1);
		assertEquals(View.INVISIBLE, cities.findViewById(R.id.select_city_city1).getVisibility());
		tap(cities, R.id.select_city_surebtn);
		await(cities::isFinishing);
		assertEquals(2, shadowOf(cities).getResultCode());
		// The record holds the remaining codes in slot order: 310000 for 上海, then 110100 for the
		// added 北京.
		assertEquals("310000,110100", guide("g1").getString("serviceCity"));

		// Passing the result back with code 2 makes info show the remaining names.
		shadowOf(info).receiveResult(select.intent, 2, shadowOf(cities).getResultIntent());
		await(() -> "上海,北京".equals(text(info, R.id.service_info_address)));
	}

	@Test
	public void duplicateCitiesAndEmptyChoicesAreRefused() throws Exception {
		signIn(G1, PWD);
		// Codes and names are passed in matching order: 330100 goes with 杭州 and 310000 with 上海.
		Intent intent = new Intent(AppContext.getInstance(), SelectCityActivity.class)
				.putExtra("citycode", "330100,310000").putExtra("cityname", "杭州,上海");
		SelectCityActivity cities = open(SelectCityActivity.class, intent);
		tap(cities, R.id.select_city_bianji);
		tap(cities, R.id.select_city_city1);
		// 杭州 is gone, but 上海 is still in slot 2, so adding it again is refused as a duplicate and
		// slot 1 stays hidden.
		addCity(cities, "上海");
		assertEquals("不能选择相同的服务城市", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, cities.findViewById(R.id.select_city_city1).getVisibility());
		// Removing the last city leaves none, so the sure button is refused.
		tap(cities, R.id.select_city_city2);
		tap(cities, R.id.select_city_surebtn);
		awaitToast("请选择您所服务的城市");

		// The "datail" extra selects which field the detail screen edits, here "price" and then
		// "service".
		ServiceInfoDetaileActivity price = open(ServiceInfoDetaileActivity.class,
				new Intent().putExtra("datail", "price"));
		tap(price, R.id.service_infodetail_surebtn);
		awaitToast("请填写服务价格");
		ServiceInfoDetaileActivity service = open(ServiceInfoDetaileActivity.class,
				new Intent().putExtra("datail", "service"));
		tap(service, R.id.service_infodetail_surebtn);
		awaitToast("请选择服务");
		// None of the refused saves reached the record: the cities and the fee are still as
		// seeded.
		assertEquals("330100,310000", guide("g1").getString("serviceCity"));
		assertEquals("500", guide("g1").getString("fee"));
	}

	@Test
	public void anUnknownTokenSendsServiceInfoToLogin() throws Exception {
		AppContext.getInstance().setProperty("token", "no-such-token");
		ServiceInfoActivity info = open(ServiceInfoActivity.class);
		awaitToast("登陆超时，请重新登陆");
		assertEquals(LoginActivity.class.getName(), next(info).intent.getComponent().getClassName());
	}
}
