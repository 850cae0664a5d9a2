/*
 * Binds customization requests to list rows, showing the requester's avatar, request number, name,
 * duration in days and reply status. The reply status code sets the status label, the action text
 * and the background colour of the reply area. Avatars load through a BitmapManager seeded with a
 * default image. The list is held by reference, so refreshData and addData change what later
 * getView calls read.
 */
package cn.quamelio.guide.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quamelio.guide.R;
import cn.quamelio.guide.bean.CustomizedFragmentBean;
import cn.quamelio.guide.common.BitmapManager;
import cn.quamelio.guide.common.StringUtils;
import cn.quamelio.guide.widget.CircleImageView;

import java.util.List;

public class MyCustomizedAdapter extends BaseAdapter{
	private List<CustomizedFragmentBean> list;
	private Context context;
	/**
	 * Built once in the constructor with the default avatar and reused for every row's image load.
	 */
	private BitmapManager bmpManage = null;
	public MyCustomizedAdapter(Context context,List<CustomizedFragmentBean> list){
		this.context=context;
		this.list=list;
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
		ViewHolder viewHolder=null;
		// Inflation and view lookup run only for a fresh row. A recycled row takes its holder from
		// the view's tag.
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.fragment_customized_lv_item, null);
			viewHolder=new ViewHolder();
			viewHolder.customized_lv_item_icon=(CircleImageView)convertView.findViewById(R.id.customized_lv_item_icon);
			viewHolder.customized_lv_item_no=(TextView)convertView.findViewById(R.id.customized_lv_item_no);
			viewHolder.mycustomized_lv_item_status=(TextView)convertView.findViewById(R.id.mycustomized_lv_item_status);
			viewHolder.customized_lv_item_name=(TextView)convertView.findViewById(R.id.customized_lv_item_name);
			viewHolder.customized_lv_item_time=(TextView)convertView.findViewById(R.id.customized_lv_item_time);
			viewHolder.customized_lv_item_replystatus=(TextView)convertView.findViewById(R.id.customized_lv_item_replystatus);
			viewHolder.customized_relative=(RelativeLayout)convertView.findViewById(R.id.customized_lv_item_replystatus_relati);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// A non-empty head image path becomes a URL on the image host after StringUtils.subAt.
		// Otherwise the default avatar is set, replacing any image a recycled row still shows.
		if (!TextUtils.isEmpty(list.get(position).getHeadImagePath())) {
			String str = StringUtils.subAt(list.get(position).getHeadImagePath());
			String url = "http://imgmod.example/" + str;
			bmpManage.loadBitmap(url, viewHolder.customized_lv_item_icon);
		}else {
			viewHolder.customized_lv_item_icon.setImageResource(R.drawable.authname_click_bg);
		}
		//判断 回复状态显示
		if (list.get(position).getReplyStatus().equals("0")) {
			// getReplyStatus must not return null, since equals is called on its result. Codes 0
			// to 3 mean awaiting reply, replied (action: change plan), ordered (action: finish
			// customizing) and cancelled. Any other code sets neither the texts nor the colour, so
			// the row keeps what it last showed.
			viewHolder.mycustomized_lv_item_status.setText("待回复");  //待回复
			viewHolder.customized_lv_item_replystatus.setText("待回复");
			viewHolder.customized_relative.setBackgroundColor(Color.parseColor("#ffe8dc"));
		}else if (list.get(position).getReplyStatus().equals("1")) {
			viewHolder.mycustomized_lv_item_status.setText("已回复");  //已回复
			viewHolder.customized_lv_item_replystatus.setText("修改方案");
			viewHolder.customized_relative.setBackgroundColor(Color.parseColor("#ffe8dc"));
		}else if (list.get(position).getReplyStatus().equals("2")) {
			viewHolder.mycustomized_lv_item_status.setText("已下单");  //已下单
			viewHolder.customized_lv_item_replystatus.setText("完成定制");
			// Statuses "2" and "3" paint the reply area white; "0" and "1" set the layout's own
			// colour back, so a recycled row does not keep the white.
			viewHolder.customized_relative.setBackgroundColor(Color.parseColor("#ffffff"));
		}else if (list.get(position).getReplyStatus().equals("3")) {
			viewHolder.mycustomized_lv_item_status.setText("已取消");  //已取消
			viewHolder.customized_lv_item_replystatus.setText("已取消");
			viewHolder.customized_relative.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		viewHolder.customized_lv_item_no.setText(list.get(position).getMade_no());
		viewHolder.customized_lv_item_name.setText(list.get(position).getName());
		// Shows the day count followed by 天, so a value of 5 displays as 5天.
		viewHolder.customized_lv_item_time.setText(list.get(position).getDays()+"天");
		return convertView;
	}
	/**
	 * Swaps in a new list without redrawing, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void refreshData(List<CustomizedFragmentBean> list) {
		this.list=list;
	}
	/**
	 * Appends into the list currently held, so the list object given to the constructor or to
	 * refreshData grows as well.
	 */
	public void addData(List<CustomizedFragmentBean> list) {
		this.list.addAll(list);
	}
	public List<CustomizedFragmentBean> getData() {
		return list;
	}
	public class ViewHolder {
		public CircleImageView customized_lv_item_icon;
		public TextView customized_lv_item_no;
		public TextView mycustomized_lv_item_status;
		public TextView customized_lv_item_name;
		public TextView customized_lv_item_time;
		public TextView customized_lv_item_replystatus;
		public RelativeLayout customized_relative;
	}
}
