/*
 * Replacement server (see GuideServer): certification data, service info, sellable goods and guide labels.
 */
package guideserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static guideserver.GuideServer.fail;
import static guideserver.GuideServer.ok;

class ServiceRoutes {

	private static final String[] AUTH_FIELDS = {"realName", "email", "card_no", "guide_no", "cardPath", "guidePath", "guideType"};

	static void register(GuideServer s) {
		s.guideRoute("user/guider/getAuthInfo", (req, guide) -> {
			JSONObject items = new JSONObject(true);
			items.put("mobile", guide.getString("mobile"));
			for (String field : AUTH_FIELDS) {
				items.put(field, text(guide, field));
			}
			items.put("status", guide.getString("authStatus"));
			items.put("statusDesc", text(guide, "statusDesc"));
			return ok(items);
		});
		// saving the certification data sends the guide back to review
		s.guideRoute("user/guider/AuthInfo", (req, guide) -> {
			for (String field : AUTH_FIELDS) {
				guide.put(field, req.param(field));
			}
			guide.put("authStatus", "0");
			guide.remove("statusDesc");
			return ok(null);
		});

		s.guideRoute("user/guider/getSerItemInfo", (req, guide) -> {
			JSONObject items = new JSONObject(true);
			items.put("fee", text(guide, "fee"));
			items.put("havaCar", text(guide, "havaCar"));
			items.put("languageStr", names(s.state.getJSONObject("languages"), text(guide, "language")));
			items.put("serviceStr", names(s.state.getJSONObject("services"), text(guide, "service")));
			items.put("city", String.join(",", codes(text(guide, "serviceCity"))));
			items.put("cityStr", names(cities(s), text(guide, "serviceCity")));
			return ok(items);
		});
		// type: fee, language, havaCar, service or city; empty codes are dropped
		s.guideRoute("user/guider/updateSerItem", (req, guide) -> {
			String type = req.param("type");
			String data = req.param("data");
			JSONObject catalogue = "language".equals(type) ? s.state.getJSONObject("languages")
					: "service".equals(type) ? s.state.getJSONObject("services") : "city".equals(type) ? cities(s) : null;
			if (catalogue != null) {
				for (String code : codes(data)) {
					if (!catalogue.containsKey(code)) {
						return fail("0001", "无效的选项：" + code);
					}
				}
				data = String.join(",", codes(data));
			} else if ("fee".equals(type) ? !data.matches("\\d+(\\.\\d{0,2})?") : !("havaCar".equals(type) && data.matches("[YN]"))) {
				return fail("0001", "参数错误");
			}
			guide.put("city".equals(type) ? "serviceCity" : type, data);
			return ok(null);
		});

		// the whole goods catalogue, with the guide's own price and description where chosen
		s.guideRoute("user/guider/getGuiderGoods", (req, guide) -> {
			JSONArray items = new JSONArray();
			for (Object o : s.list("goods")) {
				JSONObject item = (JSONObject) ((JSONObject) o).clone();
				JSONObject mine = mine(guide, "goods", "standardId", item.getString("standardId"));
				if (mine != null) {
					item.put("fee", mine.getString("fee"));
					item.put("content", mine.getString("content"));
				}
				item.put("is_valid", mine != null ? "Y" : "N");
				items.add(item);
			}
			return ok(items);
		});
		s.guideRoute("user/guider/saveGuiderGoods", (req, guide) -> {
			if (s.find("goods", "standardId", req.param("standardId")) == null) {
				return fail("0001", "服务不存在");
			}
			JSONObject mine = mine(guide, "goods", "standardId", req.param("standardId"));
			if (mine == null) {
				mine = new JSONObject(true);
				mine.put("standardId", req.param("standardId"));
				list(guide, "goods").add(mine);
			}
			mine.put("fee", req.param("fee"));
			mine.put("content", req.param("content"));
			return ok(null);
		});
		s.guideRoute("user/guider/removeGuiderGoods", (req, guide) -> {
			JSONObject mine = mine(guide, "goods", "standardId", req.param("standardId"));
			if (mine == null) {
				return fail("0001", "该服务未上架");
			}
			list(guide, "goods").remove(mine);
			return ok(null);
		});

		// the guide's labels: {id, styleId, styleName, content}
		s.guideRoute("user/guider/getGuiderStyletagList", (req, guide) -> {
			JSONArray items = new JSONArray();
			for (Object o : list(guide, "labels")) {
				JSONObject item = (JSONObject) ((JSONObject) o).clone();
				item.put("styleName", s.find("labels", "styleId", item.getString("styleId")).getString("styleName"));
				items.add(item);
			}
			return ok(items);
		});
		// the catalogue labels that the guide has not chosen yet
		s.guideRoute("user/guider/getGuiderStyletagSelList", (req, guide) -> {
			JSONArray items = new JSONArray();
			for (Object o : s.list("labels")) {
				JSONObject item = (JSONObject) ((JSONObject) o).clone();
				if (mine(guide, "labels", "styleId", item.getString("styleId")) == null) {
					item.put("content", "");
					items.add(item);
				}
			}
			return ok(items);
		});
		s.guideRoute("user/guider/saveGuiderStyletag", (req, guide) -> {
			String styleId = req.param("styleId");
			if (s.find("labels", "styleId", styleId) == null || mine(guide, "labels", "styleId", styleId) != null) {
				return fail("0001", "该标签不可添加");
			}
			int n = 1;
			while (mine(guide, "labels", "id", "l" + n) != null) {
				n++;
			}
			JSONObject label = new JSONObject(true);
			label.put("id", "l" + n);
			label.put("styleId", styleId);
			label.put("content", req.param("content"));
			list(guide, "labels").add(label);
			return ok(null);
		});
		s.guideRoute("user/guider/updateGuiderStyletag", (req, guide) -> {
			JSONObject label = mine(guide, "labels", "id", req.param("id"));
			if (label == null) {
				return fail("0001", "标签不存在");
			}
			label.put("content", req.param("content"));
			return ok(null);
		});
		s.guideRoute("user/guider/removeGuiderStyletag", (req, guide) -> {
			JSONObject label = mine(guide, "labels", "id", req.param("id"));
			if (label == null) {
				return fail("0001", "标签不存在");
			}
			list(guide, "labels").remove(label);
			return ok(null);
		});
	}

	private static String text(JSONObject guide, String field) {
		String value = guide.getString(field);
		return value == null ? "" : value;
	}

	/** The non-empty codes of a comma-separated list. */
	private static List<String> codes(String data) {
		List<String> codes = new ArrayList<>();
		for (String code : data.split(",")) {
			if (!code.trim().isEmpty()) {
				codes.add(code.trim());
			}
		}
		return codes;
	}

	/** The names of the codes, joined by ",". */
	private static String names(JSONObject catalogue, String data) {
		List<String> names = new ArrayList<>();
		for (String code : codes(data)) {
			names.add(catalogue.getString(code));
		}
		return String.join(",", names);
	}

	private static JSONObject cities(GuideServer s) {
		JSONObject cities = new JSONObject();
		for (Object o : s.list("cities")) {
			cities.put(((JSONObject) o).getString("code"), ((JSONObject) o).getString("name"));
		}
		return cities;
	}

	private static JSONArray list(JSONObject guide, String name) {
		if (guide.getJSONArray(name) == null) {
			guide.put(name, new JSONArray());
		}
		return guide.getJSONArray(name);
	}

	/** The entry of the guide's goods or labels whose field equals the value, or null. */
	private static JSONObject mine(JSONObject guide, String name, String field, String value) {
		for (Object o : list(guide, name)) {
			if (value.equals(((JSONObject) o).getString(field))) {
				return (JSONObject) o;
			}
		}
		return null;
	}
}
