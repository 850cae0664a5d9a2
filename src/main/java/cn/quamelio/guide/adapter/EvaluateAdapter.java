/*
 * Binds evaluation records to list rows, showing the reviewer's avatar, order number, name,
 * comment text and three scores. The constructor decodes the default avatar once and hands it to a
 * BitmapManager. getView then uses that manager to load each row's avatar from an image host URL
 * built from the record's head image path. Each score is drawn as its number followed by 分, and
 * only the number is tinted.
 */
package cn.quamelio.guide.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quamelio.guide.R;
import cn.quamelio.guide.bean.EvaluateManageListBean;
import cn.quamelio.guide.common.BitmapManager;
import cn.quamelio.guide.common.StringUtils;
import cn.quamelio.guide.widget.CircleImageView;

import java.util.List;

public class EvaluateAdapter extends BaseAdapter {

	private List<EvaluateManageListBean> listBean;
	private Context context;
	/**
	 * Shared by all rows and built with the default avatar bitmap, which is decoded once in the
	 * constructor.
	 */
	private BitmapManager bmpManage = null;

	public EvaluateAdapter(Context context, List<EvaluateManageListBean> listBean) {
		this.context = context;
		this.listBean = listBean;
		bmpManage = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.authname_click_bg));
	}

	@Override
	public int getCount() {
		return listBean.size();
	}

	@Override
	public Object getItem(int position) {
		return listBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row inflates the item layout and caches its seven views in a holder kept in the
		// view's tag. A recycled row reuses that holder instead of looking the views up again.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.appraise_manage_all_item, null);
			holder=new ViewHolder();
			holder.evaluate_manage_item_headimage=(CircleImageView)convertView.findViewById(R.id.evaluate_manage_item_headimage);
			holder.evaluate_manage_item_madeno=(TextView)convertView.findViewById(R.id.evaluate_manage_item_madeno);
			holder.evaluate_manage_item_fwzl=(TextView)convertView.findViewById(R.id.evaluate_manage_item_fwzl);
			holder.evaluate_manage_item_fwtd=(TextView)convertView.findViewById(R.id.evaluate_manage_item_fwtd);
			holder.evaluate_manage_item_msxf=(TextView)convertView.findViewById(R.id.evaluate_manage_item_msxf);
			holder.evaluate_manage_item_name=(TextView)convertView.findViewById(R.id.evaluate_manage_item_name);
			holder.evaluate_manage_item_content=(TextView)convertView.findViewById(R.id.evaluate_manage_item_content);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		//初始化头像
		if (!TextUtils.isEmpty(listBean.get(position).getHeadImagePath())) {
			// The path goes through StringUtils.subAt and is appended to the image host. An empty
			// or null path shows the default avatar instead, which also replaces any image a
			// recycled row still holds.
			String str = StringUtils.subAt(listBean.get(position).getHeadImagePath());
			String url = "http://imgmod.example/" + str;
			bmpManage.loadBitmap(url,holder.evaluate_manage_item_headimage);
		}else {
			holder.evaluate_manage_item_headimage.setImageResource(R.drawable.authname_click_bg);
		}
		//设置score 颜色和特效
		SpannableString strFwzl=new SpannableString(listBean.get(position).getScore_fwzl()+"分");
		SpannableString strFwtd=new SpannableString(listBean.get(position).getScore_fwtd()+"分");
		SpannableString strMsxf=new SpannableString(listBean.get(position).getScore_msxf()+"分");
		ForegroundColorSpan colorSpan = new ForegroundColorSpan( 0xffff4400 ); //设置字体颜色为红色
		// The span ends one character before the end, so the trailing 分 keeps its default colour.
		// For a score of 4 the text 4分 has length 2, so only index 0, the digit, is tinted. For
		// 4.5 the text 4.5分 has length 4, so indexes 0 to 2 are tinted.
		strFwzl.setSpan( colorSpan, 0, strFwzl.length()-1, Spanned.SPAN_INCLUSIVE_INCLUSIVE ); //将该颜色引用添加到关键字上，替换默认颜色
		strFwtd.setSpan( colorSpan, 0, strFwtd.length()-1, Spanned.SPAN_INCLUSIVE_INCLUSIVE ); //将该颜色引用添加到关键字上，替换默认颜色
		strMsxf.setSpan( colorSpan, 0, strMsxf.length()-1, Spanned.SPAN_INCLUSIVE_INCLUSIVE ); //将该颜色引用添加到关键字上，替换默认颜色
		//初始化信息
		holder.evaluate_manage_item_madeno.setText(listBean.get(position).getOrder_number());
		holder.evaluate_manage_item_fwzl.setText(strFwzl);
		holder.evaluate_manage_item_fwtd.setText(strFwtd);
		holder.evaluate_manage_item_msxf.setText(strMsxf);
		holder.evaluate_manage_item_name.setText(listBean.get(position).getName());
		holder.evaluate_manage_item_content.setText(listBean.get(position).getContent());
		return convertView;
	}
	/**
	 * Holds one row's views so that getView need not look them up again each time the row is
	 * recycled.
	 */
	public class ViewHolder{
		public CircleImageView evaluate_manage_item_headimage;
		public TextView evaluate_manage_item_madeno;
		public TextView evaluate_manage_item_fwzl;
		public TextView evaluate_manage_item_fwtd;
		public TextView evaluate_manage_item_msxf;
		public TextView evaluate_manage_item_name;
		public TextView evaluate_manage_item_content;
	}

}
