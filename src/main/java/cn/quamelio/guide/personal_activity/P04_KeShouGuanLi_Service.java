/*
 * Shows the signed-in user's sellable services in a list and lets each one be switched on or off
 * or opened for editing. initview checks the token saved in AppContext. With a token,
 * updateServiceList fetches the items on a worker thread and a Handler applies them to the shared
 * list and adapter on the UI thread; without one, the login screen opens. Tapping a row's title
 * opens P05_UpdateServiceData with that item's fields, and its switch calls removeGuiderGoods or
 * saveGuiderGoods, each of which reloads the list on success. Later onResume calls reload the list
 * again, so edits made in P05 show on return.
 */
package cn.quamelio.guide.personal_activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppException;
import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseActivity;
import cn.quamelio.guide.adapter.P04_ServiceAdapter;
import cn.quamelio.guide.bean.P04_ServiceData;
import cn.quamelio.guide.common.Constants;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.dialog.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 可售管理
 */
public class P04_KeShouGuanLi_Service extends BaseActivity implements View.OnClickListener {

	private TextView p04_service_back;
	private ListView p04_service_listview;

	/**
	 * Built on the first successful load and reused after that through refreshData; it stays null
	 * until then, so the row click handlers can only run once rows exist.
	 */
	private P04_ServiceAdapter adapter;
	/**
	 * Replaced by a newly parsed list on each successful load rather than refilled in place.
	 */
	private List<P04_ServiceData> list = new ArrayList<P04_ServiceData>();

	/**
	 * Set before a request starts and dismissed by that request's Handler; updateServiceList
	 * checks it for null because initview sets it only when a token was found, and onResume can
	 * still reload without it.
	 */
	private LoadingDialog dialog = null;
	/**
	 * True until the first onResume, which follows onCreate and must not load again because
	 * initview has already started a load.
	 */
	private boolean isFirst = true;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p04_guanliservice);
		AppManager.getAppManager().addActivity(this);

		appContext = (AppContext) getApplication();
		// findviewid must run first, because initview uses the ListView it looks up.
		findviewid();
		initview();
	}

	public void findviewid() {
		p04_service_back = (TextView) findViewById(R.id.p04_service_back);
		p04_service_listview = (ListView) findViewById(R.id.p04_service_listview);
		p04_service_back.setOnClickListener(this);
	}

	public void initview() {
		// A null or empty token means there is no session, so no request is sent and the login
		// screen opens instead.
		if (appContext.getProperty("token") != null && !"".equals(appContext.getProperty("token"))) {
			dialog = new LoadingDialog(this, "正在加载...", true);
			updateServiceList(appContext.getProperty("token"));
		} else {
			openActivity(LoginActivity.class);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

		//listview中调用接口
		p04_service_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// The title and switch listeners are set only here, when a row is clicked. The row
				// view is reused for other items as the list scrolls, so each looks up the position
				// its row shows when tapped.
				P04_ServiceAdapter.ViewHolder holder = (P04_ServiceAdapter.ViewHolder) view.getTag();
				//产品列表点击事件
				holder.p04_service_item_servicetitle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = p04_service_listview.getPositionForView(v);
						Bundle bundle = new Bundle();
						// These bundle keys are the extras P05_UpdateServiceData reads; id carries
						// the standardId, which that screen sends back with its save.
						bundle.putString("title", adapter.getData().get(position).getTitle());
						bundle.putString("id", adapter.getData().get(position).getStandardId());
						bundle.putString("type", adapter.getData().get(position).getType());
						bundle.putString("content", adapter.getData().get(position).getContent());
						bundle.putString("fee", adapter.getData().get(position).getFee());

						openActivity(P05_UpdateServiceData.class, bundle);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
				// 产品开关按钮点击事件
				holder.p04_service_item_servicesyn_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = p04_service_listview.getPositionForView(v);
						// Y switches the item off and N switches it on, resending its current fee
						// and content; any other value makes the tap do nothing.
						if ("Y".equals(adapter.getData().get(position).getIs_valid())) {
							removeGuiderGoods(appContext.getProperty("token"), adapter.getData().get(position)
									.getType(), adapter.getData().get(position).getStandardId());
						} else if ("N".equals(adapter.getData().get(position).getIs_valid())) {
							saveGuiderGoods(appContext.getProperty("token"), adapter.getData().get(position).getFee(),
									adapter.getData().get(position).getContent(), adapter.getData().get(position)
											.getType(), adapter.getData().get(position).getStandardId());
						}
					}
				});
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.p04_service_back:
				AppManager.getAppManager().finishActivity(this);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			default:
				break;

		}
	}

	// 获得设置接口
	public void updateServiceList(final String token) {
		// Made on the UI thread with that thread's Looper, so handleMessage runs there and may
		// touch views while the request runs on the thread below.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// what is 1 for a response, 0 when AppContext returned null and -1 for an
				// exception wrapped as AppException.
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// 0000 means success and 1001 an expired login; any other code shows the
					// server's codeDesc text.
					if ("0000".equals(jsonObject.getString("code"))) {
						list.clear();
						// The items array under data is written back to JSON text and parsed again
						// so fastjson maps each entry onto P04_ServiceData.
						list = JSON.parseArray(JSON.toJSONString(jsonObject.getJSONObject("data").get("items")),
								P04_ServiceData.class);

						// The first success attaches a new adapter to the ListView; later ones
						// hand the new list to the same adapter.
						if (adapter == null) {
							adapter = new P04_ServiceAdapter(P04_KeShouGuanLi_Service.this, list);
							p04_service_listview.setAdapter(adapter);
						} else {
							adapter.refreshData(list);
						}
						adapter.notifyDataSetChanged();
					} else if ("1001".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(P04_KeShouGuanLi_Service.this, "登陆超时，请重新登陆");
						openActivity(LoginActivity.class);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						UIHelper.ToastMessage(P04_KeShouGuanLi_Service.this, jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(P04_KeShouGuanLi_Service.this, "数据加载失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(P04_KeShouGuanLi_Service.this);
				}
			}
		};
		// The network call runs off the UI thread; each outcome, a JSON reply, null or an
		// exception, ends in one message to the Handler above.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.updateServiceList(token);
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

	// 关闭某个产品
	public void removeGuiderGoods(final String token, final String type, final String standardId) {
		// Replaces the shared dialog so this request's Handler can close it when the reply comes.
		dialog = new LoadingDialog(this, "正在保存...", true);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dialog.dismiss();
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(P04_KeShouGuanLi_Service.this, "设置成功");
						// After a successful change the list is fetched again so each switch shows
						// the server's new state.
						updateServiceList(token);
					} else if ("1001".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(P04_KeShouGuanLi_Service.this, "登陆超时，请重新登陆");
						openActivity(LoginActivity.class);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						UIHelper.ToastMessage(P04_KeShouGuanLi_Service.this, jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(P04_KeShouGuanLi_Service.this, "设置失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(P04_KeShouGuanLi_Service.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.removeGuiderGoods(token, type, standardId);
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

	// 设置某个产品、
	public void saveGuiderGoods(final String token, final String fee, final String content, final String type,
			final String standardId) {
		// Works like removeGuiderGoods but also sends fee and content, which the switch takes
		// unchanged from the row's item.
		dialog = new LoadingDialog(this, "正在保存...", true);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dialog.dismiss();
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(P04_KeShouGuanLi_Service.this, "设置成功");
						updateServiceList(token);
					} else if ("1001".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(P04_KeShouGuanLi_Service.this, "登陆超时，请重新登陆");
						openActivity(LoginActivity.class);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						UIHelper.ToastMessage(P04_KeShouGuanLi_Service.this, jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(P04_KeShouGuanLi_Service.this, "设置失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(P04_KeShouGuanLi_Service.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.saveGuiderGoods(token, fee, content, type, standardId);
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
	protected void onResume() {
		super.onResume();
		// Skips the first resume, which comes right after onCreate's load; every later return,
		// such as coming back from P05_UpdateServiceData after a save, reloads the list.
		if (!isFirst) {
			updateServiceList(appContext.getProperty("token"));
		}
		isFirst = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 重复事件不处理
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Closes through AppManager with the same slide-right animation as the back button in
			// onClick.
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}
}
