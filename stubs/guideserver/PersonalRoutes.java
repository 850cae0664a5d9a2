/*
 * Replacement server (see GuideServer): personal data, cover image and the city list.
 */
package guideserver;

import com.alibaba.fastjson.JSONObject;

import static guideserver.GuideServer.ok;

class PersonalRoutes {

	/** The fields of getPerInfo that are stored as they are ("" when unset). */
	private static final String[] PER_INFO = { "name", "realName", "guideType", "sex", "birthday", "signature",
			"selfIntroduction", "headImagePath", "coverImgPath" };
	/** The fields that updatePerInfo changes when they are sent non-empty. */
	private static final String[] UPDATABLE = { "headImagePath", "linkPhone", "name", "sex", "city", "birthday",
			"signature", "selfIntroduction" };

	static void register(GuideServer s) {
		s.guideRoute("user/guider/getPerInfo", (req, guide) -> {
			JSONObject items = new JSONObject(true);
			for (String field : PER_INFO) {
				String value = guide.getString(field);
				items.put(field, value == null ? "" : value);
			}
			JSONObject city = s.find("cities", "code", guide.getString("city"));
			items.put("cityStr", city == null ? "" : city.getString("name"));
			return ok(items);
		});
		s.guideRoute("user/guider/updatePerInfo", (req, guide) -> {
			for (String field : UPDATABLE) {
				if (!req.param(field).isEmpty()) {
					guide.put(field, req.param(field));
				}
			}
			return ok(null);
		});
		s.guideRoute("user/guider/SaveCoverImgPath", (req, guide) -> {
			guide.put("coverImgPath", req.param("coverImgPath"));
			return ok(null);
		});
		// URLs.GetCity_HTTP: the cities the app offers, items {"code","name"}
		s.route("pub/getNickNameList", req -> ok(s.list("cities")));
	}
}
