/*
 * List adapter that shows orders using the settlement order bean, with the order number, type,
 * buyer name and phone, the settlement amount from getCan_balance_amount() and a status line. Rows
 * are recycled through a ViewHolder stored in the view tag. The list is shared with the caller by
 * reference: addData appends into it and refreshData swaps it. Neither call triggers a redraw.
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

public class C07_DaiQueRenJinEAdapter extends BaseAdapter{
	private List<C02_KeJieSuanData> list;
	private Context mContext;
	private LayoutInflater mInflater;

	public C07_DaiQueRenJinEAdapter(Context context,List<C02_KeJieSuanData> list){
		super();
		mContext = context;
		this.list = list;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the bean; use getData() to reach row data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its six text views are cached once; a recycled row reads the
		// holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.c07_daiqueren_listitem,
					null);

			holder.c07_item_orderno = (TextView) convertView
					.findViewById(R.id.c07_item_orderno);
			holder.c07_item_reftitle = (TextView) convertView
					.findViewById(R.id.c07_item_reftitle);
			holder.c07_item_status = (TextView) convertView
					.findViewById(R.id.c07_item_status);
			holder.c07_item_username = (TextView) convertView
					.findViewById(R.id.c07_item_username);
			holder.c07_item_phone = (TextView) convertView
					.findViewById(R.id.c07_item_phone);
			holder.c07_item_jiesuan_allmoney = (TextView) convertView
					.findViewById(R.id.c07_item_jiesuan_allmoney);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.c07_item_orderno.setText("订单号:"+list.get(position).getOrder_number());
		holder.c07_item_reftitle.setText(list.get(position).getOrder_type_name());
		// Default status text, kept when getStatus() matches none of the codes "0" to "7" below;
		// for example, status "9" keeps this text, while "2" replaces it.
		holder.c07_item_status.setText("订单状态:待确认");
		holder.c07_item_username.setText("游客姓名:"+list.get(position).getBuyer_real_name());
		holder.c07_item_phone.setText("手机号:"+list.get(position).getBuyer_mobile());
		holder.c07_item_jiesuan_allmoney.setText("结算总金额:"+list.get(position).getCan_balance_amount()+"元");
		// Status codes are compared as strings, and each step of the chain calls getStatus() again
		// on the same bean; codes "5" and "7" set identical text.
		if (list.get(position).getStatus().equals("0"))
			holder.c07_item_status.setText("订单状态:待付款 ");
		else if (list.get(position).getStatus().equals("1"))
			holder.c07_item_status.setText("订单状态:已付款");
		else if (list.get(position).getStatus().equals("2"))
			holder.c07_item_status.setText("订单状态:交易成功");
		else if (list.get(position).getStatus().equals("3"))
			holder.c07_item_status.setText("订单状态:退款待确认");
		else if (list.get(position).getStatus().equals("4"))
			holder.c07_item_status.setText("订单状态:仲裁待确认");
		else if (list.get(position).getStatus().equals("5"))
			holder.c07_item_status.setText("订单状态:退款中");
		else if (list.get(position).getStatus().equals("6"))
			holder.c07_item_status.setText("订单状态:交易关闭");
		else if (list.get(position).getStatus().equals("7"))
			holder.c07_item_status.setText("订单状态:退款中");
		return convertView;
	}

	public List<C02_KeJieSuanData> getData() {
		return list;
	}

	public void refreshData(List<C02_KeJieSuanData> list) {
		this.list = list;
	}

	/**
	 * Mutates the held list in place, and that list is the caller's own object.
	 */
	public void addData(List<C02_KeJieSuanData> list) {
		this.list.addAll(list);
	}

	public static class ViewHolder {
		private TextView c07_item_orderno;
		private TextView c07_item_reftitle;
		private TextView c07_item_status;
		private TextView c07_item_username;
		private TextView c07_item_phone;
		private TextView c07_item_jiesuan_allmoney;
	}

}
