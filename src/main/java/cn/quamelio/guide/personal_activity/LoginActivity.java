/*
 * Runs the login screen. It checks for an app update, starts location tracking, and sends the
 * entered phone number and password to the server. Each network call runs on a worker Thread and
 * posts a Message to a Handler built on the main thread, which then updates the UI. A successful
 * login saves the account and token, uploads the location, signs in to the chat server and seeds
 * the local contact list. The screen then either opens MainActivity or just finishes, depending on
 * which intent extra launched it. mLocationClient is shared with AppContext and is stopped in
 * onStop and after a successful login.
 */
package cn.quamelio.guide.personal_activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppException;
import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseActivity;
import cn.quamelio.guide.activity.MainActivity;
import cn.quamelio.guide.bean.Update;
import cn.quamelio.guide.common.Constants;
import cn.quamelio.guide.common.StringUtils;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.common.UpdateManager;
import cn.quamelio.guide.dialog.LoadingDialog;
import cn.quamelio.guide.dialog.LoginOut_Dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户登录页面
 */
public class LoginActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private AppContext appContext;
	private TextView avtivity_login_back;
	private EditText avtivity_login_phonenum;
	private EditText avtivity_login_psd;
	private TextView avtivity_login_bt;
	private TextView avtivity_login_forgetpsd;
	private TextView avtivity_login_register;
	/**
	 * Taken from AppContext in onCreate, so the same client object is started and stopped
	 * elsewhere in the app.
	 */
	private LocationClient mLocationClient;
	/**
	 * Replaced with a new LoadingDialog on every login_pwd call; the login Handler dismisses it
	 * whatever the result.
	 */
	private LoadingDialog dialog = null;
	/**
	 * 点击后退的时间
	 */
	private long keyTime = 0;

	/**
	 * These two fields are read only by InitLocation when it builds the LocationClientOption.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "bd09ll";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		appContext = (AppContext) getApplication();
		// The activity is registered before anything else runs so that AppManager.finishActivity
		// and finishAllActivity can close it later.
		AppManager.getAppManager().addActivity(this); // 添加Activity方法
		detectionUpdate();// 检查更新

		findviewid();

		// mLocationClient must be assigned before sendLBS, because sendLBS leads to getLonLat,
		// which uses the client.
		mLocationClient = appContext.mLocationClient;
		// 开始定位
		sendLBS();
	}

	/**
	 * 初始化控件
	 */
	private void findviewid() {
		// This branch runs only when the launching intent has conflict equal to "unlogin". The
		// dialog then offers to log in again with the stored account, without the user typing
		// anything.
		if (getIntent().getStringExtra("conflict") != null
				&& "unlogin".equals(getIntent().getStringExtra("conflict"))) {

			LoginOut_Dialog.tuikuan_queren(LoginActivity.this, "您的账号已在其它设备上登陆，您已被迫下线，请重新登陆!",
					null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// login_pwd is called only when both stored values are non-null and
							// non-empty; otherwise confirming the dialog does nothing here.
							if (null != appContext.getProperty("user.email")
									&& null != appContext
											.getProperty("user.pwd")
									&& !"".equals(appContext
											.getProperty("user.email"))
									&& !"".equals(appContext
											.getProperty("user.pwd"))) {
								login_pwd(
										appContext.getProperty("user.email"),
										appContext.getProperty("user.pwd"));
							}
						}
					}, "取消", "立即登录");
		}
		avtivity_login_back = (TextView) findViewById(R.id.avtivity_login_back);
		avtivity_login_phonenum = (EditText) findViewById(R.id.avtivity_login_phonenum);
		avtivity_login_psd = (EditText) findViewById(R.id.avtivity_login_psd);
		avtivity_login_bt = (TextView) findViewById(R.id.avtivity_login_bt);
		avtivity_login_forgetpsd = (TextView) findViewById(R.id.avtivity_login_forgetpsd);
		avtivity_login_register = (TextView) findViewById(R.id.avtivity_login_register);

		avtivity_login_back.setOnClickListener(this);
		avtivity_login_forgetpsd.setOnClickListener(this);
		avtivity_login_register.setOnClickListener(this);
		avtivity_login_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back button's listener is set in findviewid, but this switch has no case for its id,
		// so clicks on it have no effect in this method.
		switch (v.getId()) {
		case R.id.avtivity_login_forgetpsd:
			openActivity(ForgetPwdActivity.class);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.avtivity_login_bt:
			// 登录按钮的点击
			String userName = avtivity_login_phonenum.getText().toString()
					.trim();
			String password = avtivity_login_psd.getText().toString().trim();
			// The checks run in order: network, then phone format, then password. login_pwd runs
			// only if all three pass. If isMobileNO fails, this branch shows no toast of its own.
			if (appContext.isNetworkConnected()) {// 判断网络是否连接
				if (StringUtils.isMobileNO(LoginActivity.this, userName)) {
					if (!TextUtils.isEmpty(password)) {
						login_pwd(userName, password);
					} else
						UIHelper.ToastMessage(LoginActivity.this, "请输入密码");
				}
			} else {
				UIHelper.ToastMessage(LoginActivity.this, "网络连接异常，请检查网络设置");
			}

			break;
		case R.id.avtivity_login_register:
			// 点击注册按钮
			openActivity(RegisterActivity.class);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	// 登录判断账号是否存在
	public void login_pwd(final String mobile, final String password) {
		dialog = new LoadingDialog(LoginActivity.this, "正在登录...", true);
		// The Handler has no Looper argument, so it binds to the thread running login_pwd. Callers
		// reach it from click listeners and dialog buttons on the main thread, which is why
		// handleMessage may touch views and start activities.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dialog.dismiss();
				if (msg.what == 1) {
					final JSONObject jsonObject = (JSONObject) msg.obj;
					// When the code is "0000", the account and token are saved before isAuth is
					// checked. So a user sent to an authentication screen is still stored as
					// logged in.
					if ("0000".equals(jsonObject.getString("code"))) {
						appContext.saveAccountInfo(
								mobile,
								password,
								((JSONObject) jsonObject.getJSONObject("data")
										.get("items")).getString("token"));
						// isAuth picks the next screen. "0" opens
						// P03_BianJiRenZhengZiLiaoActivity, "1" completes the login, and "2" opens
						// P02_RenZhengZiLiaoActivity. Any other value shows nothing after the
						// save.
						if ("0".equals(((JSONObject) jsonObject
								.getJSONObject("data").get("items")).getString("isAuth"))) {
							openActivity(P03_BianJiRenZhengZiLiaoActivity.class);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
							UIHelper.ToastMessage(LoginActivity.this,
									"您的认证信息正在审核中，请耐心等待哦...");
						} else if ("1"
								.equals(((JSONObject) jsonObject
										.getJSONObject("data").get("items"))
										.getString("isAuth"))) {
							UIHelper.ToastMessage(LoginActivity.this, "登陆成功");
							// 登陆成功后的保存状态
							uploadLBS(((JSONObject) jsonObject
									.getJSONObject("data").get("items"))
									.getString("token"));
							// Location updates are stopped once a single upload has been
							// requested, so the 10 s scan from InitLocation does not keep running
							// after login.
							mLocationClient.stop();
							
							loginHuanXin(mobile, "123456");

							// Four intent extras (access, conflict "unlogin", logout "logout", and
							// any bj) all lead to opening MainActivity first. With none of them,
							// the activity only finishes and returns to the screen that launched
							// it.
							if (getIntent().getStringExtra("access") != null) {
								openActivity(MainActivity.class);
								AppManager.getAppManager().finishActivity(
										LoginActivity.this);
							} else if (getIntent().getStringExtra("conflict") != null
									&& "unlogin".equals(getIntent()
											.getStringExtra("conflict"))) {
								openActivity(MainActivity.class);
								AppManager.getAppManager().finishActivity(
										LoginActivity.this);
							} else if (getIntent().getStringExtra("logout") != null
									&& "logout".equals(getIntent()
											.getStringExtra("logout"))) {
								openActivity(MainActivity.class);
								AppManager.getAppManager().finishActivity(
										LoginActivity.this);
							} else if (getIntent().getStringExtra("bj") != null) {
								openActivity(MainActivity.class);
								AppManager.getAppManager().finishActivity(
										LoginActivity.this);
							} else {
								AppManager.getAppManager().finishActivity(
										LoginActivity.this);
							}
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						} else if ("2"
								.equals(((JSONObject) jsonObject
										.getJSONObject("data").get("items"))
										.getString("isAuth"))) {
							openActivity(P02_RenZhengZiLiaoActivity.class);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
							UIHelper.ToastMessage(LoginActivity.this,
									"您的认证信息未通过审核，请重新提交认证信息...");
						}
						// 判断成功，接下来的跳转
					} else if ("0040".equals(jsonObject.getString("code"))) {
						// With code "0040", nothing is saved until the user taps the confirm
						// button. Only then is the token stored and the authentication form
						// opened.
						LoginOut_Dialog.tuikuan_queren(LoginActivity.this,
								"亲爱的游客，欢迎登录去游旅行导游版客户端，您需要填写认证资料并经平台审核通过才能成为导游!",
								null, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										appContext
												.saveAccountInfo(
														mobile,
														password,
														((JSONObject) jsonObject
																.getJSONObject("data")
																.get("items"))
																.getString("token"));
										// 未认证就跳转到未认证界面
										openActivity(P03_BianJiRenZhengZiLiaoActivity.class);
										overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);
									}
								}, "取消", "去填写");
					} else {
						// Any other server code shows the server's own codeDesc text.
						UIHelper.ToastMessage(LoginActivity.this,
								jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(LoginActivity.this, "登陆失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(LoginActivity.this);
				}
			}
		};
		// Results map to Message.what as follows: 1 for a non-null JSONObject, 0 for null, and -1
		// for an exception, which is wrapped by AppException.run and shown through makeToast.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.login_pwd(mobile,
							password);
					if (jsonObject != null) {
						msg.what = 1;
						msg.obj = jsonObject;
					} else {
						msg.what = 0;
						msg.obj = null;
					}
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = AppException.run(e);
					if (Constants.isOutDebugInfo) {
						e.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}
		}.start();

	}

	
	/**
	 * 经纬度,登陆后上传
	 */
	public void uploadLBS(final String token) {

		// This uses the same worker-thread and Handler pattern as login_pwd, but handleMessage
		// changes nothing for any outcome. The upload is sent and its reply is ignored.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					final JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {

					}
				} else if (msg.what == 0) {
				} else if (msg.what == -1) {
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.uploadLBS(token);
					if (jsonObject != null) {
						msg.what = 1;
						msg.obj = jsonObject;
					} else {
						msg.what = 0;
						msg.obj = null;
					}
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = AppException.run(e);
					if (Constants.isOutDebugInfo) {
						e.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 经纬度,打开界面时开始定位
	 */
	public void sendLBS() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// 获取经纬度
					getLonLat();
				} else if (msg.what == 0) {
				} else if (msg.what == -1) {
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The worker thread always posts what = 1, so getLonLat runs on the main
					// thread once the Handler receives the message.
					msg.what = 1;
					msg.obj = "Y";
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = AppException.run(e);
					if (Constants.isOutDebugInfo) {
						e.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 经纬度
	 */
	public void getLonLat() {
		// 设置定位参数并开始定位
		InitLocation();
		// Options are applied before start, so the client starts already using the mode,
		// coordinate type and 10000 ms scan interval.
		mLocationClient.start();
	}

	@Override
	protected void onStop() {
		// Stopping here ends location scanning whenever the screen is hidden, including when login
		// opens another activity.
		mLocationClient.stop();
		super.onStop();
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor); // 返回的定位结果是百度经纬度
		int span = 10000;
		option.setScanSpan(span); // 设置发起定位请求的间隔时间为10000ms
		mLocationClient.setLocOption(option);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The phone field is refilled on every resume from the stored user.email property, so text
		// the user typed is replaced if the activity is resumed.
		if (null != appContext.getProperty("user.email")) {
			// 回显账号
			avtivity_login_phonenum
					.setText(appContext.getProperty("user.email"));
		}
	}

	/**
	 * 登陆环信
	 * 
	 * @param currentUsername 手机号，登录名前加 "g_"
	 * @param currentPassword 登录成功后保存的密码
	 */

	public void loginHuanXin(String currentUsername, String currentPassword) {
		// Without a network the method returns before contacting the chat server, so saved
		// properties are not changed.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login("g_" + currentUsername, "123456",
				new EMCallBack() {

					// The chat login uses "g_" plus the mobile number as the user name. On success
					// the same prefixed name is stored in AppContext.
					@Override
					public void onSuccess() {
						// 登陆成功，保存用户名密码
						AppContext.getInstance().setUserName(
								"g_" + currentUsername);
						AppContext.getInstance().setPassword(currentPassword);
						// If loading groups, loading conversations or seeding contacts throws, the
						// app logs out of chat and returns early. The nickname update below then
						// never runs.
						try {
							// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
							// ** manually load all local groups and
							// conversations in case we are auto login
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance()
									.loadAllConversations();
							// 处理好友和群组
							initializeContacts();
						} catch (Exception e) {
							e.printStackTrace();
							// 取好友或者群聊失败，不让进入主页面
							runOnUiThread(new Runnable() {
								public void run() {
									AppContext.getInstance().logout(null);
									Toast.makeText(
											getApplicationContext(),
											R.string.login_failure_failed,
											Toast.LENGTH_LONG).show();
								}
							});
							return;
						}
						// 更新当前用户的nickName

						EMChatManager.getInstance().updateCurrentUserNick(
								AppContext.currentUserNick.trim());
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, final String message) {
						// The error toast is posted through runOnUiThread, so it appears on the
						// main thread whichever thread calls this callback.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.Login_failed)
												+ message, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				});
	}

	/**
	 * 初始化联系人列表：添加申请与通知、群聊和Robot三项，存入内存和db
	 */
	private void initializeContacts() {
		// Map keys equal each User's username, so a later put with the same key replaces the entry
		// instead of adding a duplicate.
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);
		// 添加"Robot"
		User robotUser = new User();
		String strRobot = getResources().getString(R.string.robot_chat);
		robotUser.setUsername("item_robots");
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);
		// 存入内存
		AppContext.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(LoginActivity.this);
		// The map values are copied into a List because saveContactList is called with a
		// List<User>.
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	/**
	 * 检测新版本
	 */
	private void detectionUpdate() {
		// 1.判断网络有没有连接
		if (appContext.isNetworkConnected()) {
			// The update check runs only when the network is connected; otherwise a toast is shown
			// and no request is made.
			updateVersion();
		} else {
			UIHelper.ToastMessage(LoginActivity.this, "网络连接异常...");
		}
	}

	/**
	 * 通过接口获取版本信息
	 * 
	 */
	public void updateVersion() {

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					final JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {
						// Update parsing happens only when the serialized data.items is neither
						// null nor an empty string. The parsed object's appurl is saved only when
						// isCheckUp returns true.
						if (JSON.toJSONString(jsonObject.getJSONObject("data")
								.get("items")) == null
								|| "".equals(JSON
										.toJSONString(jsonObject.getJSONObject("data")
												.get("items")))) {
						} else {
							Update update = JSON.parseObject(
									JSON.toJSONString(jsonObject.getJSONObject("data")
											.get("items")),
									Update.class);
							if (update != null) {
								// 检测是否提示更新
								boolean _istip = appContext.isCheckUp();
								if (_istip) {
									// 保存下载地址
									appContext
											.saveUpdateVersionUrl(update.getAppurl());
									UpdateManager.getUpdateManager()
											.checkAppUpdate(
													LoginActivity.this,
													update.getVersionnum(),
													update.getRemark(), false);// 检查更新
								}
							}
						}
					}
				} else if (msg.what == 0) {
				} else if (msg.what == -1) {
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// This is the same Thread and Handler scheme as login_pwd, with
					// "AndroidGuider" passed to appContext.updateVersion. When the result is 0 or
					// -1, the Handler does nothing.
					JSONObject jsonObject = appContext
							.updateVersion("AndroidGuider");
					if (jsonObject != null) {
						msg.what = 1;
						msg.obj = jsonObject;
					} else {
						msg.what = 0;
						msg.obj = null;
					}
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = AppException.run(e);
					if (Constants.isOutDebugInfo) {
						e.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first key-down of a back press is handled; repeats and key-up events fall
		// through to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// Example: a first press at 10000 ms sets keyTime to 10000. A second press at 11500 ms
			// is only 1500 ms later, which is within 2000, so the app logs out and closes every
			// activity. If the second press comes at 12500 ms instead, it just shows the hint
			// again.
			if (System.currentTimeMillis() - keyTime > 2000) {
				Toast.makeText(this, R.string.back_exit_tips, 2000).show();
				this.keyTime = System.currentTimeMillis();
			} else {
				AppContext.getInstance().logout(null);
				AppManager.getAppManager().finishAllActivity();
				this.finish();
			}
			// Returning true consumes the back press in both branches, so the default back action
			// never runs for it.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
