/*
 * List adapter that renders settlement application rows, each showing the application id, apply
 * time and the order, refund and settlement totals suffixed with 元. Each row is inflated once and
 * then recycled through a ViewHolder kept in the view's tag. The list is held by reference, so
 * addData grows the caller's list and refreshData swaps it. Neither call redraws the list, so
 * callers need notifyDataSetChanged to see either change.
 */
package cn.quamelio.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quamelio.guide.R;
import cn.quamelio.guide.bean.C05_JieSuanZhongData;

import java.util.List;

public class C05_JieSuanZhongAdapter extends BaseAdapter{
	private List<C05_JieSuanZhongData> list;
	private Context mContext;
	private LayoutInflater mInflater;

	public C05_JieSuanZhongAdapter(Context context,List<C05_JieSuanZhongData> list){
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
		// Gives back the position index rather than the row's data object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row pays for inflation and the findViewById lookups; a recycled row reads
		// its cached holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.c05_jiesuanzhong_listitem,
					null);

			holder.c05_item_orderno = (TextView) convertView
					.findViewById(R.id.c05_item_orderno);
			holder.c05_item_reftime = (TextView) convertView
					.findViewById(R.id.c05_item_reftime);
			holder.c05_item_lookmx = (TextView) convertView
					.findViewById(R.id.c05_item_lookmx);
			holder.c05_item_dingdan_allmoney = (TextView) convertView
					.findViewById(R.id.c05_item_dingdan_allmoney);
			holder.c05_item_tuikuan_allmoney = (TextView) convertView
					.findViewById(R.id.c05_item_tuikuan_allmoney);
			holder.c05_item_jiesuan_allmoney = (TextView) convertView
					.findViewById(R.id.c05_item_jiesuan_allmoney);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All five bound fields are rewritten on every call, so a recycled row carries no text
		// over from its earlier position.
		holder.c05_item_orderno.setText("申请单号:"+list.get(position).getID());
		holder.c05_item_reftime.setText("申请时间:"+list.get(position).getApply_time());
		holder.c05_item_dingdan_allmoney.setText("订单总金额:"+list.get(position).getOrder_total_amount()+"元");
		holder.c05_item_tuikuan_allmoney.setText("退款总金额:"+list.get(position).getRefound_total_amount()+"元");
		holder.c05_item_jiesuan_allmoney.setText("结算总金额:"+list.get(position).getBalance_total_amount()+"元");
		return convertView;
	}

	public List<C05_JieSuanZhongData> getData() {
		return list;
	}

	/**
	 * Replaces the held reference only; the old list object is left as it was.
	 */
	public void refreshData(List<C05_JieSuanZhongData> list) {
		this.list = list;
	}

	public void addData(List<C05_JieSuanZhongData> list) {
		this.list.addAll(list);
	}

	public static class ViewHolder {
		private TextView c05_item_orderno;
		private TextView c05_item_reftime;
		private TextView c05_item_lookmx;
		private TextView c05_item_dingdan_allmoney;
		private TextView c05_item_tuikuan_allmoney;
		private TextView c05_item_jiesuan_allmoney;
	}
}
