/*
 * Holds the app's server addresses as static string constants. URL_HOST is the base, and nearly
 * every other constant is URL_HOST followed by a relative path. The join is plain string
 * concatenation with no separator added, so the result is exactly the base text followed by the
 * path text. G01_GuiderValuableBook builds its page address the same way, by appending its own
 * path and query to URL_HOST. Paths are grouped under the prefixes "pub/", "user/guider/" and
 * "user/guest/".
 */
package cn.quamelio.guide.http_urls;

import java.io.Serializable;

/**
 * The class declares only static fields, and Java serialization never writes static fields, so an
 * instance carries no serialized data.
 */
public class URLs implements Serializable {
    /**
     * 正式
     */
	public final static String URL_HOST = "http://api.guidehub.example/pdinf/";// 地址配置文件
	/**
	 * Stands apart from URL_HOST, so changing the API base does not move the image address.
	 */
	public final static String IMAGE_HTTP = "http://img.guidehub.example/";//图片地址
	/**
	 * Login and registration sit directly under "user/", outside the guider and guest groups.
	 */
	public final static String Login_HTTP = URL_HOST + "user/guideLogin";//登录接口
	public final static String Regist_HTTP = URL_HOST +"user/guideRegist";//注册
	public final static String SendCode_HTTP = URL_HOST +"pub/sendSMS";//发送短信验证码
	public final static String myOrderList_HTTP = URL_HOST + "user/guider/orderList";//订单列表
	public final static String MyInfo_HTTP = URL_HOST + "user/guider/getPerInfo";//我的信息
	/**
	 * The trailing slash means any text appended after this constant becomes one more path
	 * segment.
	 */
	public final static String MyOrderDetail_HTTP = URL_HOST + "user/guest/ordersDetail/";//订单详情
	public final static String GetAreaCode_HTTP = URL_HOST + "pub/getAreaCodeJson";//航班区域码
	public final static String LBS_HTTP = URL_HOST + "pub/guest/uploadlbsinfo";//lbs信息发送
	public final static String AuthInfo_HTTP = URL_HOST + "user/guider/getAuthInfo";//审核信息
	public final static String UpdatePwd_HTTP = URL_HOST + "pub/myinfoForModPwd";//修改密码
	public final static String UpdateVersion_HTTP = URL_HOST + "pub/appVersionInfo";//版本更新检测
	public final static String NickNmaeList_HTTP = URL_HOST + "pub/getNickNameList"; //登录页面昵称列表
	public final static String saveAuthInfo_HTTP = URL_HOST + "user/guider/AuthInfo"; //游侠认证信息保存
	public final static String GetCity_HTTP = URL_HOST + "pub/getNickNameList"; //登录页面昵称列表
	public final static String getGuiderLabels_HTTP = URL_HOST + "/user/guider/getGuiderStyletagList"; //游侠标签信息获取
	public final static String removeGuiderLabel_HTTP = URL_HOST + "/user/guider/removeGuiderStyletag"; //移除游侠标签
	public final static String updateLabelContent_HTTP = URL_HOST + "/user/guider/updateGuiderStyletag";//更改标签内容
	public final static String getBeSelectedLabels_HTTP = URL_HOST + "/user/guider/getGuiderStyletagSelList";//获取选中的标签列表
	public final static String saveGuiderTag_HTTP = URL_HOST + "user/guider/saveGuiderStyletag";//保存导游标签
	public final static String getSerItemInfo_HTTP = URL_HOST + "user/guider/getSerItemInfo";//获取导游服务档期
	public final static String updateSerItem_HTTP = URL_HOST + "user/guider/updateSerItem";//更新导游档期
	public final static String getBalandar_HTTP = URL_HOST + "user/guider/myWorkbenchInfo";//获取工作台日历
	public final static String updateBalandar_HTTP = URL_HOST + "user/guider/updateWorkbenchInfo";//更新工作台日历
	public final static String myWorkInfo_HTTP = URL_HOST + "user/guider/myWorkInfo";//工作台上面的信息统计
	public final static String perInfo_HTTP = URL_HOST + "user/guider/getPerInfo";//游侠的基本信息
	public final static String updatePerInfo_HTTP = URL_HOST + "user/guider/updatePerInfo";//更新游侠基本信息
	/**
	 * Unlike the neighbouring guider endpoints, this path has no "user/" prefix.
	 */
	public final static String madeDetaile_HTTP = URL_HOST+"guider/madeInfo";//约侠详情
	public final static String UploadFile_HTTP = URL_HOST + "pub/uploadFile";//图片上传
	public final static String removeGuiderGoods_HTTP = URL_HOST + "user/guider/removeGuiderGoods";//修改服务项目和价格
	public final static String updateServiceList_HTTP = URL_HOST + "user/guider/getGuiderGoods";//获取服务项目和价格列表
	public final static String removeGuiderAllTags_HTTP = URL_HOST + "user/guider/removeGuiderStyletags";//清空导游标签
	public final static String saveFMimgPath_HTTP = URL_HOST+"user/guider/SaveCoverImgPath";//保存封面图片路径
	public final static String saveGuiderGoods_HTTP = URL_HOST+"user/guider/saveGuiderGoods";//保存导游商品
	public final static String evaluationInfo_HTTP = URL_HOST + "user/guider/evaluationInfo";//游侠订单页面获得点评文字
	public final static String guideOrderEvaluation_HTTP = URL_HOST + "user/guider/orderEvaluation";//点评保存
	public final static String myMadeList_HTTP = URL_HOST + "user/guider/myMadeList";//我的小约
	/**
	 * Ends with a slash like MyOrderDetail_HTTP, so an appended value forms the last path segment.
	 */
	public final static String madeReply_HTTP = URL_HOST + "user/guider/madeReply/";//报名
	/**
	 * The finance endpoints share the "user/guider/finance/" sub-path, while applyBalanceAcc_HTTP
	 * is directly under "user/guider/".
	 */
	public final static String financeReport_HTTP = URL_HOST + "user/guider/finance/report";//财务报表
	public final static String financeOrderList_HTTP = URL_HOST + "user/guider/finance/orderList";//财务报表订单
	public final static String financeBlanceList_HTTP = URL_HOST + "user/guider/finance/balanceList";//提现信息列表
	public final static String applyBalanceAcc_HTTP = URL_HOST + "user/guider/applyBalanceAcc";//余额结转
	public final static String balanceOrderList_HTTP = URL_HOST + "user/guider/finance/balanceOrderList";//余额结算的订单
	public final static String refundAmount_HTTP = URL_HOST + "user/guider/refundAmount";//保证金转退款
	public final static String updateAmount_HTTP = URL_HOST + "user/guider/updateAmount";//保证金修改
	public final static String arbitrationAffirm_HTTP = URL_HOST + "user/guider/arbitrationAffirm";//申请仲裁
	public final static String updateBalanceNo_HTTP = URL_HOST + "user/guider/finance/updateBalanceNo";//批量更新结算号

	/**
	 * Logout sits under "user/guest/", not under the guider group used by most constants here.
	 */
	public final static String LoginOut_HTTP = URL_HOST + "user/guest/loginOut";//登出

	/**
	 * This is a different path from UpdatePwd_HTTP, which is under "pub/", so the two constants
	 * address separate endpoints.
	 */
	public final static String ModifyPwd_HTTP = URL_HOST + "user/guest/modifyPwd";//修改密码
}
