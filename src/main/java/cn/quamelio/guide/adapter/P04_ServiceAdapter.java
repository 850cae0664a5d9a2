/*
 * Binds a list of P04_ServiceData to rows showing the title, the fee with a yuan suffix, the
 * description and an on/off image. Row views are recycled through a ViewHolder kept in the view
 * tag, so findViewById runs only when a row is first inflated.
 */
package cn.quamelio.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quamelio.guide.R;
import cn.quamelio.guide.bean.P04_ServiceData;

import java.util.List;

/**
 * 可售服务列表：名称、价格、说明和上架开关
 */
public class P04_ServiceAdapter extends BaseAdapter {
	private List<P04_ServiceData> list;
	private LayoutInflater mInflater;

	public P04_ServiceAdapter(Context context, List<P04_ServiceData> list) {
		super();
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// getCount reads the list directly, so the constructor and refreshData need a non-null
		// list.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the inflater does not apply the root layout
			// parameters from the XML.
			convertView = mInflater.inflate(R.layout.p04_serviceadapter_listitem, null);
			holder.p04_service_item_servicetitle = (TextView) convertView
					.findViewById(R.id.p04_service_item_servicetitle);
			holder.p04_service_item_servicesmoney = (TextView) convertView
					.findViewById(R.id.p04_service_item_servicesmoney);
			holder.p04_service_item_servicescontent = (TextView) convertView
					.findViewById(R.id.p04_service_item_servicescontent);
			holder.p04_service_item_servicesyn_btn = (ImageView) convertView
					.findViewById(R.id.p04_service_item_servicesyn_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		P04_ServiceData data = list.get(position);
		holder.p04_service_item_servicetitle.setText(data.getTitle());
		// The fee text is used as given, e.g. 200 shows as 200元.
		holder.p04_service_item_servicesmoney.setText(data.getFee() + "元");
		holder.p04_service_item_servicescontent.setText(data.getContent());
		// 上架显示开，其他显示关
		holder.p04_service_item_servicesyn_btn.setImageResource("Y".equals(data.getIs_valid())
				? R.drawable.p05_setting_on : R.drawable.p05_setting_off);
		return convertView;
	}

	/**
	 * Returns the live list, not a copy, so caller changes appear on the next redraw.
	 */
	public List<P04_ServiceData> getData() {
		return list;
	}

	public void refreshData(List<P04_ServiceData> list) {
		// Only swaps the list reference; the rows change once the adapter is told its data
		// changed.
		this.list = list;
	}

	/**
	 * Caches the four child views of one row. The private fields are still reachable from getView
	 * because this is a nested class.
	 */
	public static class ViewHolder {
		public TextView p04_service_item_servicetitle;
		private TextView p04_service_item_servicesmoney;
		private TextView p04_service_item_servicescontent;
		public ImageView p04_service_item_servicesyn_btn;
	}
}
