/*
 * Binds a list of MedicalCaseVO records to rows of activity_item_recorder, each showing the
 * record's date and time on two lines, its small image and, in edit mode, a selected or unselected
 * mark. getView reuses recycled rows through a ViewHolder kept in the view tag. It then looks up a
 * cached image by the small image URL before falling back to BitmapUtil.loadImageView, and reads
 * the shared isEditMode flag together with each record's selected field.
 */
package com.welrinia.cpicprivatedoctor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrinia.common.util.BitmapUtil;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.bean.ImageCacheVo;
import com.welrinia.cpicprivatedoctor.bean.MedicalCaseVO;
import com.welrinia.cpicprivatedoctor.manager.CachManager;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.List;

public class MedicalCaseAdapter extends BaseAdapter {

	private Context context;
	private List<MedicalCaseVO> list;
	/**
	 * Read on every getView call; setEditMode only stores it, so a caller needs
	 * notifyDataSetChanged before rows already on screen change.
	 */
	private boolean isEditMode = false;

	public MedicalCaseAdapter(Context context, List<MedicalCaseVO> list) {
		this.context = context;
		this.list = list;
	}
	
	public void setEditMode(boolean isEdit){
		this.isEditMode = isEdit;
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
		// The position serves as the id, so ids follow the current order of the list rather than
		// identifying a record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.activity_item_recorder, null);
			holder.tv_course_time = (TextView) convertView
					.findViewById(R.id.recordDateTxt);
			holder.iv_couse_img = (ImageView) convertView
					.findViewById(R.id.recordImg);
			holder.iv_mark = (ImageView) convertView.findViewById(R.id.selectedMark);
			// Returning false leaves the touch unconsumed, so clicks on the row still reach the
			// list.
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					return false;
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MedicalCaseVO medicalVo = list.get(position);
		holder.tv_course_time
				.setText(medicalVo.getDateStr() + "\n" + medicalVo.getTimeStr());
		// Each bind queries the cache for an ImageCacheVo whose url column equals the small image
		// URL. A hit decodes the stored bytes into a Bitmap; a miss hands the URL to BitmapUtil
		// together with default_medical.
		ImageCacheVo imgVo = CachManager.getInstance(context)
				.findFirst(Selector.from(ImageCacheVo.class)
						.where("url", "=", medicalVo.getSmallImgUrl()));
		if (imgVo != null) {
			// 使用缓存图片
			Bitmap bitmap = BitmapFactory.decodeByteArray(imgVo.imgBlog, 0,
					imgVo.imgBlog.length);
			holder.iv_couse_img.setImageBitmap(bitmap);
		} else {
			BitmapUtil.loadImageView(context, medicalVo.getSmallImgUrl(),
					holder.iv_couse_img, R.drawable.default_medical);// 网络加载图片
		}
		
		// Both branches set the mark's visibility because a recycled row may still show the
		// previous record's mark.
		if(isEditMode){
			holder.iv_mark.setVisibility(View.VISIBLE);
			if(medicalVo.selected){
				holder.iv_mark.setImageResource(R.drawable.selected);
			}else{
				holder.iv_mark.setImageResource(R.drawable.no_selecte);
			}
		}else{
			holder.iv_mark.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView tv_course_time;
		public ImageView iv_couse_img;
		public ImageView iv_mark;
	}
}
