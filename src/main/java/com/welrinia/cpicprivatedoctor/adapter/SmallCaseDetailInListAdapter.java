/*
 * Lists the sections of one small case as rows of item_small_case_detail_new, each showing the
 * section's case type name, content and images. Only the first row also shows the creator's
 * header, taken from the separate SmallCaseItemVO passed to the constructor rather than from the
 * section list. getView reuses rows through a ViewHolder in the view tag and rebuilds the image
 * views on each bind.
 */
package com.welrinia.cpicprivatedoctor.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrinia.common.util.BitmapUtil;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.bean.smallCase.SmallCaseDetailItemVo;
import com.welrinia.cpicprivatedoctor.bean.smallCase.SmallCaseImageVO;
import com.welrinia.cpicprivatedoctor.bean.smallCase.SmallCaseItemVO;
import com.welrinia.cpicprivatedoctor.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class SmallCaseDetailInListAdapter extends BaseAdapter {

	private Context mContext;
	private List<SmallCaseDetailItemVo> listData;
	/**
	 * Supplies the header fields for position 0 only; the sections themselves come from listData.
	 */
	private SmallCaseItemVO detailVo;

	public SmallCaseDetailInListAdapter(Context context,
			List<SmallCaseDetailItemVo> data, SmallCaseItemVO detailVO) {
		this.mContext = context;
		this.listData = data;
		this.detailVo = detailVO;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, though getItem and getView index it without that check.
		return listData != null ? listData.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return listData.get(position);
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
			convertView = View.inflate(mContext,
					R.layout.item_small_case_detail_new, null);
			holder.infoCon = (LinearLayout) convertView
					.findViewById(R.id.infoCon);
			holder.iv_msg_head = (RoundedImageView) convertView
					.findViewById(R.id.iv_msg_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_upTime = (TextView) convertView
					.findViewById(R.id.tv_upTime);
			holder.tv_zhicheng = (TextView) convertView
					.findViewById(R.id.tv_zhicheng);
			holder.tv_whosWbl = (TextView) convertView
					.findViewById(R.id.whosWbl);
			holder.case_title = (TextView) convertView
					.findViewById(R.id.case_title);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.conLinear = (LinearLayout) convertView
					.findViewById(R.id.imgCon);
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
		SmallCaseDetailItemVo vo = listData.get(position);
		// Each branch sets infoCon's visibility, so a recycled first row does not leave the header
		// showing at a later position.
		if (position == 0) {
			holder.infoCon.setVisibility(View.VISIBLE);
			BitmapUtil.loadImageView(mContext, detailVo.getSMALLCASECREATORURL(),
					holder.iv_msg_head, R.drawable.default_doctor_head);
			holder.tv_name.setText(detailVo.getSMALLCASECREATOR());
			String upTime =  detailVo.getCaseTime();
			// drop the seconds part of the time
			int lastIndexOfSec = upTime.lastIndexOf(":");
			if (lastIndexOfSec != -1) {
				upTime= upTime.substring(0, lastIndexOfSec);
			}
			holder.tv_upTime.setText(upTime);
			holder.tv_zhicheng.setText(detailVo.getZhicheng());
			holder.tv_whosWbl.setText(detailVo.getCaseTitle());
		} else {
			holder.infoCon.setVisibility(View.GONE);
		}
		holder.case_title.setText(vo.getCaseTypeName());
		holder.tv_content.setText(vo.getCONTENT());
		List<SmallCaseImageVO> imgList = vo.getSMALLCASEIMAGE();
		// A null image list hides imgCon; an empty one leaves it visible but with no images.
		if (imgList == null) {
			holder.conLinear.setVisibility(View.GONE);
		} else {
			holder.conLinear.setVisibility(View.VISIBLE);
			// The old ImageViews and their list are cleared before rebuilding so a recycled row
			// keeps none of another section's images.
			holder.childrenList.clear();
			holder.conLinear.removeAllViews();
			for (int i = 0; i < imgList.size(); i++) {
				// Each image gets a fresh ImageView sized to its content, with a 5 pixel top
				// margin and centred horizontally, then loads the large image URL through
				// BitmapUtil with default_medical.
				ImageView imgView = new ImageView(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 5, 0, 0);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				imgView.setLayoutParams(params);
				BitmapUtil.loadImageView(mContext,
						imgList.get(i).getBIGURL(), imgView,
						null, R.drawable.default_medical);
				holder.childrenList.add(imgView);
				holder.conLinear.addView(imgView);
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's views plus childrenList, the ImageViews added to conLinear on the latest
	 * bind.
	 */
	class ViewHolder {
	 
		LinearLayout infoCon;
		LinearLayout conLinear;
		RoundedImageView iv_msg_head;
		TextView tv_name;
		TextView tv_upTime;
		TextView tv_zhicheng;
		TextView tv_whosWbl;
		TextView case_title;
		TextView tv_content;

		List<ImageView> childrenList = new ArrayList<ImageView>();
	}
 
}
