/*
 * Binds a list of settlement records to ListView rows, one row per record showing its ID, total
 * amount, apply date and finish date. The adapter holds the caller's list by reference. getView
 * reads it by position, refreshData swaps it and addData appends to it, so a change appears only
 * after the caller tells the list view to redraw.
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
import cn.quamelio.guide.common.DateUtils;

import java.util.List;

public class C08_YiJiSuanLiShiAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, not copied. getCount and getView read it directly, and addData appends
	 * into this same list object.
	 */
	private List<C05_JieSuanZhongData> list;
	private LayoutInflater mInflater;

	public C08_YiJiSuanLiShiAdapter(Context context, List<C05_JieSuanZhongData> list) {
		super();
		this.mContext = context;
		this.list = list;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position itself rather than the record, so a caller that wants the record should
	 * use getData().get(position).
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Only a fresh row inflates the layout and looks up its four text views. A recycled row
		// reuses the holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.c08_yijisuan_listitem, null);
			holder.c08_item_orderno = (TextView) convertView.findViewById(R.id.c08_item_orderno);
			holder.c08_item_jiesuan_allmoney = (TextView) convertView.findViewById(R.id.c08_item_jiesuan_allmoney);
			holder.c08_item_shenqingdate = (TextView) convertView.findViewById(R.id.c08_item_shenqingdate);
			holder.c08_item_jiesuandate = (TextView) convertView.findViewById(R.id.c08_item_jiesuandate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.c08_item_orderno.setText("申请单号:" + list.get(position).getID());
		String money = list.get(position).getBalance_total_amount() + "元";
		holder.c08_item_jiesuan_allmoney.setText(money);
		// The timestamp must match yyyy-MM-dd HH:mm:ss and is shortened to yyyy-MM-dd, dropping
		// the clock time. A null time shows the label alone.
		if (list.get(position).getApply_time() != null) {
			String applyTime = list.get(position).getApply_time();
			String applydate = DateUtils.formatDate(DateUtils.parseToDate(applyTime, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd");
			holder.c08_item_shenqingdate.setText("申请时间:" + applydate);
		} else {
			holder.c08_item_shenqingdate.setText("申请时间:");
		}

		if (list.get(position).getFini_time() != null) {
			String finiTime = list.get(position).getFini_time();
			String jiesuandate = DateUtils.formatDate(DateUtils.parseToDate(finiTime, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd");
			holder.c08_item_jiesuandate.setText("结算时间:" + jiesuandate);
		} else {
			holder.c08_item_jiesuandate.setText("结算时间:");
		}
		return convertView;
	}

	public List<C05_JieSuanZhongData> getData() {
		return list;
	}

	/**
	 * Replaces the list reference. Neither this method nor addData redraws, so the caller must
	 * call notifyDataSetChanged afterwards.
	 */
	public void refreshData(List<C05_JieSuanZhongData> list) {
		this.list=list;
	}
	/**
	 * Appends into the list object currently held, which is the one passed to the constructor or
	 * to refreshData, so that caller's list grows too.
	 */
	public void addData(List<C05_JieSuanZhongData> list) {
		this.list.addAll(list);
	}
	public static class ViewHolder {
		private TextView c08_item_orderno;
		private TextView c08_item_jiesuan_allmoney;
		private TextView c08_item_shenqingdate;
		private TextView c08_item_jiesuandate;
	}
}
