/*
 * Replacement server (see GuideServer): accounts, SMS codes, version check, uploads and location.
 */
package guideserver;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

import static guideserver.GuideServer.fail;
import static guideserver.GuideServer.ok;

class AccountRoutes {

	static void register(GuideServer s) {
		s.route("pub/sendSMS", req -> {
			String mobile = req.param("mobile");
			if (!mobile.matches("1\\d{10}")) {
				return fail("0003", "手机号码格式不正确");
			}
			if ("forgetpasswordsms".equals(req.param("type")) && s.find("guides", "mobile", mobile) == null) {
				return fail("0004", "该手机号码未注册");
			}
			s.sendSms(mobile, req.param("type"));
			return ok(null);
		});
		s.route("user/guideRegist", req -> {
			String mobile = req.param("mobile");
			if (s.find("guides", "mobile", mobile) != null) {
				return fail("0020", "该手机号码已注册");
			}
			if (!s.checkSms(mobile, "REG_USER", req.param("smscode"))) {
				return fail("0005", "验证码错误");
			}
			if (req.param("password").length() < 6) {
				return fail("0006", "密码长度为6至20个字符");
			}
			JSONObject guide = new JSONObject(true);
			guide.put("id", "g" + (s.list("guides").size() + 1));
			guide.put("mobile", mobile);
			guide.put("password", req.param("password"));
			guide.put("authStatus", "none");
			s.list("guides").add(guide);
			return ok(token(s.issueToken(guide)));
		});
		s.route("user/guideLogin", req -> {
			JSONObject guide = s.find("guides", "mobile", req.param("mobile"));
			if (guide == null) {
				return fail("0004", "该手机号码未注册");
			}
			if (!guide.getString("password").equals(req.param("password"))) {
				return fail("0002", "密码错误");
			}
			JSONObject items = token(s.issueToken(guide));
			if ("none".equals(guide.getString("authStatus"))) {
				JSONObject reply = fail("0040", "请填写认证资料");
				reply.put("data", ok(items).get("data"));
				return reply;
			}
			items.put("isAuth", guide.getString("authStatus"));
			return ok(items);
		});
		s.route("pub/myinfoForModPwd", req -> {
			JSONObject guide = s.find("guides", "mobile", req.param("mobile"));
			if (guide == null) {
				return fail("0004", "该手机号码未注册");
			}
			if (!s.checkSms(req.param("mobile"), "forgetpasswordsms", req.param("smscode"))) {
				return fail("0005", "验证码错误");
			}
			guide.put("password", req.param("password"));
			return ok(token(s.issueToken(guide)));
		});
		s.guideRoute("user/guest/modifyPwd", (req, guide) -> {
			if (!guide.getString("password").equals(req.param("oldPassword"))) {
				return fail("0002", "原密码错误");
			}
			guide.put("password", req.param("password"));
			return ok(token(req.param("token")));
		});
		s.guideRoute("user/guest/loginOut", (req, guide) -> {
			s.tokens.remove(req.param("token"));
			return ok(null);
		});
		s.guideRoute("pub/guest/uploadlbsinfo", (req, guide) -> {
			guide.put("longitude", req.param("longitude"));
			guide.put("latitude", req.param("latitude"));
			return ok(null);
		});
		s.route("pub/appVersionInfo", req -> {
			JSONObject version = s.state.getJSONObject("versions").getJSONObject(req.param("appType"));
			return version == null ? fail("0001", "暂无版本信息") : ok(version);
		});
		s.route("pub/download/", req -> s.files.get("download/" + req.rest));
		s.route("pub/uploadFile", req -> {
			byte[] file = req.files.get("file");
			if (file == null) {
				return fail("0012", "上传失败");
			}
			String path = "upload/" + req.param("type").replaceAll("\\W", "") + "/"
					+ req.param("filename").replaceAll("\\W", "") + "-" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
			s.files.put(path, file);
			JSONObject items = new JSONObject();
			items.put("imgPath", path);
			return ok(items);
		});
	}

	private static JSONObject token(String token) {
		JSONObject items = new JSONObject(true);
		items.put("token", token);
		return items;
	}
}
