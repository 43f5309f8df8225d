/*
 * Adapts a list of MedicalLibTypeVO to rows of the medical image library. Each row shows an icon
 * loaded from the item's URL (with a default picture), the type name, the image count with a unit
 * string, and a date. Rows are recycled through a ViewHolder kept in the view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.welrinia.cpicprivatedoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrinia.common.util.BitmapUtil;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.bean.MedicalLibTypeVO;

import java.util.List;

/**
 * 病历图库的类型列表：图标、类型名称、图片数量、更新日期。
 */
public class MedicalLibItemAdapter extends BaseAdapter {

	private Context context;
	private List<MedicalLibTypeVO> list;

	public MedicalLibItemAdapter(Context context, List<MedicalLibTypeVO> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.activity_item_medical_type, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.recordImg);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_time = (TextView) convertView.findViewById(R.id.recordDateTxt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MedicalLibTypeVO vo = list.get(position);
		BitmapUtil.loadImageView(context, vo.getIconUrl(), holder.iv_icon,
				R.drawable.default_medical);
		holder.tv_type.setText(vo.getName());
		// Count and unit are joined directly, for example 12 followed by the unit string.
		holder.tv_num.setText(vo.getIMAGECOUNT() + context.getString(R.string.unit_zhang));
		// The date shows only when the full time string is present; when it is null the field is
		// cleared, so a recycled row keeps no old date.
		holder.tv_time.setText(vo.getFullTimeStr() == null ? "" : vo.getDateStr());
		return convertView;
	}

	class ViewHolder {
		public ImageView iv_icon;
		public TextView tv_type;
		public TextView tv_num;
		public TextView tv_time;
	}
}
