/*
 * Binds order records to list rows, showing a cover image, status label, order number, product
 * title, departure date, unit price, quantity and total amount. getView maps the numeric status
 * code to a label, reading the platform status as well for status 4. For order type 1 it hides the
 * unit price and quantity. Covers load through a BitmapManager seeded with a default image. The
 * list is held by reference, so refreshData and addData change what later getCount and getView
 * calls see, and the caller must redraw afterwards.
 */
package cn.quamelio.guide.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quamelio.guide.R;
import cn.quamelio.guide.bean.OrderFragmentBean;
import cn.quamelio.guide.common.BitmapManager;
import cn.quamelio.guide.common.StringUtils;

import java.util.List;

public class OrderManageAdapter extends BaseAdapter {

	private List<OrderFragmentBean> list;
	private Context context;
	/**
	 * Created once in the constructor with the default cover image and shared by all rows.
	 */
	private BitmapManager bmpManage = null;

	public OrderManageAdapter(Context context, List<OrderFragmentBean> list) {
		this.list = list;
		this.context = context;
		bmpManage = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.authname_click_bg));
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a fresh row inflates the layout and looks up its nine views. A recycled row reuses
		// the holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_route_order_detail_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.activity_route_orderdetail_lv_item_icon = (ImageView) convertView
					.findViewById(R.id.activity_route_orderdetail_lv_item_icon);
			viewHolder.activity_route_orderdetail_lv_item_type = (TextView) convertView
					.findViewById(R.id.activity_route_orderdetail_lv_item_type);
			viewHolder.activity_route_orderdetail_lv_item_no = (TextView) convertView
					.findViewById(R.id.activity_route_orderdetail_lv_item_no);
			viewHolder.activity_route_orderdetail_lv_item_name = (TextView) convertView
					.findViewById(R.id.activity_route_orderdetail_lv_item_name);
			viewHolder.activity_route_orderdetail_lv_item_single_price = (TextView) convertView
					.findViewById(R.id.activity_route_orderdetail_lv_item_single_price);
			viewHolder.activity_route_orderdetail_lv_item_date = (TextView) convertView
					.findViewById(R.id.activity_route_orderdetail_lv_item_date);
			viewHolder.activity_route_orderdetail_list_item_order_much = (TextView) convertView
					.findViewById(R.id.activity_route_orderdetail_lv_item_much);
			viewHolder.activity_route_orderdetail_list_item_order_buyername = (TextView) convertView
					.findViewById(R.id.activity_route_orderdetail_list_item_order_buyername);
			viewHolder.activity_route_orderdetail_lv_item_allmoney = (TextView) convertView
					.findViewById(R.id.activity_route_orderdetail_lv_item_allmoney);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 初始化订单封面
		if (!TextUtils.isEmpty(list.get(position).getRefImg())) {
			// The URL built from StringUtils.subAt of the path is stored as the image view's tag
			// before loading starts. An empty or null path shows the default image instead.
			String str = StringUtils.subAt(list.get(position).getRefImg());
			String url = "http://imgmod.example/" + str;
			viewHolder.activity_route_orderdetail_lv_item_icon.setTag(url);
			bmpManage.loadBitmap(url,
					viewHolder.activity_route_orderdetail_lv_item_icon);
		} else {
			viewHolder.activity_route_orderdetail_lv_item_icon
					.setImageResource(R.drawable.authname_click_bg);
		}

		// 判断订单状态
		if (list.get(position).getStatus().equals("0")) {
			// getStatus must not return null, since equals is called on its result. Codes map to
			// labels as follows: 0 awaiting payment, 1 paid, 2 trade succeeded, 3 refund awaiting
			// confirmation, 5 and 7 refunding, 6 trade closed. Any other code leaves the label the
			// recycled row last showed.
			viewHolder.activity_route_orderdetail_lv_item_type.setText("待付款 ");
		} else if (list.get(position).getStatus().equals("1")) {
			viewHolder.activity_route_orderdetail_lv_item_type.setText("已付款");
		} else if (list.get(position).getStatus().equals("2")) {
			viewHolder.activity_route_orderdetail_lv_item_type.setText("交易成功");
		} else if (list.get(position).getStatus().equals("3")) {
			viewHolder.activity_route_orderdetail_lv_item_type.setText("退款待确认");
		} else if (list.get(position).getStatus().equals("4")) {
			// 判断如果退款被拒绝 了，需要判断周有没有平台客服是否接入仲裁操作
			if ("2".equals(list.get(position).getPlat_status())) {
				// When plat_status is 2, both branches of this seller_iscertain check show the
				// arbitration-awaiting-confirmation label. Any other plat_status, null included,
				// shows refund refused.
				if ("Y".equals(list.get(position).getSeller_iscertain())) { // 仲裁待确认是Y
					viewHolder.activity_route_orderdetail_lv_item_type
							.setText("仲裁待确认");
				} else {
					viewHolder.activity_route_orderdetail_lv_item_type
							.setText("仲裁待确认");
				}
			} else {
				viewHolder.activity_route_orderdetail_lv_item_type
						.setText("拒绝退款");
			}
		} else if (list.get(position).getStatus().equals("5")) {
			viewHolder.activity_route_orderdetail_lv_item_type.setText("退款中");
		} else if (list.get(position).getStatus().equals("6")) {
			viewHolder.activity_route_orderdetail_lv_item_type.setText("交易关闭");
		} else if (list.get(position).getStatus().equals("7")) {
			viewHolder.activity_route_orderdetail_lv_item_type.setText("退款中");
		}
		viewHolder.activity_route_orderdetail_lv_item_no.setText(list.get(
				position).getOrderNumber());// 订单编号

		// 初始化商品名称
		if (!"".equals(StringUtils.cutOut2(list.get(position).getRefTitle()))) {
			// Shows the StringUtils.cutOut2 form of the title unless that comes back empty, in
			// which case the raw title is shown.
			viewHolder.activity_route_orderdetail_lv_item_name.setText(StringUtils
					.cutOut2(list.get(position).getRefTitle()));
		} else {
			viewHolder.activity_route_orderdetail_lv_item_name.setText(list
					.get(position).getRefTitle());
		}

		viewHolder.activity_route_orderdetail_lv_item_date.setText("出发时间:"
				+ list.get(position).getRefDate());
		viewHolder.activity_route_orderdetail_lv_item_single_price.setText("¥"
				+ list.get(position).getUnitPrice());
		viewHolder.activity_route_orderdetail_list_item_order_much.setText(
				"x" + list.get(position).getNum());// 订单数量
		// 订单类型为1时隐藏单价和数量
		viewHolder.activity_route_orderdetail_list_item_order_much
				.setVisibility(View.VISIBLE);
		viewHolder.activity_route_orderdetail_lv_item_single_price
				.setVisibility(View.VISIBLE);
		// Both views were just made visible, so a recycled row that was hidden for type 1 shows
		// them again. Type 1 then hides them with INVISIBLE, which keeps their space in the
		// layout.
		if ("1".equals(list.get(position).getOrderType())) {
			viewHolder.activity_route_orderdetail_lv_item_single_price
					.setVisibility(View.INVISIBLE);
			viewHolder.activity_route_orderdetail_list_item_order_much
					.setVisibility(View.INVISIBLE);
		}
		viewHolder.activity_route_orderdetail_lv_item_allmoney.setText("¥"
				+ list.get(position).getAmount());
		// The buyer-name view is filled from StringUtils.cutOut of the product title, not from a
		// buyer field.
		viewHolder.activity_route_orderdetail_list_item_order_buyername
				.setText(StringUtils.cutOut(list.get(position).getRefTitle()));
		return convertView;
	}

	/**
	 * Swaps the list reference without redrawing, so the caller must call notifyDataSetChanged
	 * after it.
	 */
	public void refreshData(List<OrderFragmentBean> list) {
		this.list = list;
	}

	/**
	 * Appends into the held list object itself, so the list passed earlier to the constructor or
	 * to refreshData also grows.
	 */
	public void addData(List<OrderFragmentBean> list) {
		this.list.addAll(list);
	}

	public List<OrderFragmentBean> getData() {
		return list;
	}

	class ViewHolder {
		public ImageView activity_route_orderdetail_lv_item_icon;
		public TextView activity_route_orderdetail_lv_item_type;
		public TextView activity_route_orderdetail_lv_item_no;
		public TextView activity_route_orderdetail_lv_item_name;
		public TextView activity_route_orderdetail_lv_item_date;
		public TextView activity_route_orderdetail_list_item_order_much;
		public TextView activity_route_orderdetail_list_item_order_buyername;
		public TextView activity_route_orderdetail_lv_item_allmoney;
		public TextView activity_route_orderdetail_lv_item_single_price;
	}

}
