/*
 * List adapter that renders settlement order rows, inflating one layout per row and caching its
 * text views in a ViewHolder tag so rows can be recycled. Each row shows the order number, type,
 * completion time, buyer name and phone, order and refund totals, and a settlement amount whose
 * source field depends on the type string passed in. The adapter holds the caller's list by
 * reference: addData appends into it and refreshData swaps it. Neither redraws the list, so
 * callers need notifyDataSetChanged afterwards.
 */
package cn.quamelio.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quamelio.guide.R;
import cn.quamelio.guide.bean.C02_KeJieSuanData;

import java.util.List;

public class C02_KeJieSuanAdapter extends BaseAdapter{
	private List<C02_KeJieSuanData> list;
	private Context mContext;
	private LayoutInflater mInflater;
	private String type;

	public C02_KeJieSuanAdapter(Context context,List<C02_KeJieSuanData> list,String mType){
		super();
		mContext = context;
		this.list = list;
		this.type=mType;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index, not the row object; fetch row data through getData()
		// instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// views are looked up once; recycled rows reuse the holder stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.c02_kejiesuan_listitem,
					null);

			holder.c02_item_orderno = (TextView) convertView
					.findViewById(R.id.c02_item_orderno);
			holder.c02_item_reftitle = (TextView) convertView
					.findViewById(R.id.c02_item_reftitle);
			holder.c02_item_reftime = (TextView) convertView
					.findViewById(R.id.c02_item_reftime);
			holder.c02_item_username = (TextView) convertView
					.findViewById(R.id.c02_item_username);
			holder.c02_item_phone = (TextView) convertView
					.findViewById(R.id.c02_item_phone);
			holder.c02_item_dingdan_allmoney = (TextView) convertView
					.findViewById(R.id.c02_item_dingdan_allmoney);
			holder.c02_item_tuikuan_allmoney = (TextView) convertView
					.findViewById(R.id.c02_item_tuikuan_allmoney);
			holder.c02_item_jiesuan_allmoney = (TextView) convertView
					.findViewById(R.id.c02_item_jiesuan_allmoney);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.c02_item_orderno.setText("订单号:"+list.get(position).getOrder_number());
		holder.c02_item_reftitle.setText(list.get(position).getOrder_type_name());
		holder.c02_item_reftime.setText("完成时间:"+list.get(position).getActual_time());
		holder.c02_item_username.setText("游客姓名:"+list.get(position).getBuyer_real_name());
		holder.c02_item_phone.setText("手机号码:"+list.get(position).getBuyer_mobile());
		holder.c02_item_dingdan_allmoney.setText("订单总金额:"+list.get(position).getAmount()+"元");
		holder.c02_item_tuikuan_allmoney.setText("退款金额:"+list.get(position).getRefund_amount()+"元");
		// With type "c02" the row shows getCan_balance_amount(); any other type string, for
		// example "c05", shows getBalance_amount().
		if("c02".equals(type.toString())){
			holder.c02_item_jiesuan_allmoney.setText("结算总金额:"+list.get(position).getCan_balance_amount()+"元");
		}else{
			holder.c02_item_jiesuan_allmoney.setText("结算总金额:"+list.get(position).getBalance_amount()+"元");
		}
		return convertView;
	}

	public List<C02_KeJieSuanData> getData() {
		return list;
	}

	public void refreshData(List<C02_KeJieSuanData> list) {
		this.list = list;
	}

	/**
	 * Appends to the same list object given to the constructor or to refreshData, so the caller's
	 * list grows too.
	 */
	public void addData(List<C02_KeJieSuanData> list) {
		this.list.addAll(list);
	}

	public static class ViewHolder {
		private TextView c02_item_orderno;
		private TextView c02_item_reftitle;
		private TextView c02_item_reftime;
		private TextView c02_item_username;
		private TextView c02_item_phone;
		private TextView c02_item_dingdan_allmoney;
		private TextView c02_item_tuikuan_allmoney;
		private TextView c02_item_jiesuan_allmoney;
	}

}
