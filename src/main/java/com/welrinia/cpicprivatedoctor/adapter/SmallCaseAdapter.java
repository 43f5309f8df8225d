/*
 * Shows SmallCaseItemVO entries as rows of item_small_case with title, time, content, an unread
 * mark and the doctors' replies listed under each. getView reuses the row through a ViewHolder in
 * the view tag but rebuilds the reply views on every bind, inflating one item_yizhu_chat per
 * SmallCaseAnswerVO and filling it through a SonHolder. Tapping the rl_read area hands that row's
 * item to SmallCaseDetailScroll through its static setCaseVO and then starts that activity.
 */
package com.welrinia.cpicprivatedoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrinia.common.util.BitmapUtil;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.activity.smallCase.SmallCaseDetailScroll;
import com.welrinia.cpicprivatedoctor.bean.smallCase.SmallCaseAnswerVO;
import com.welrinia.cpicprivatedoctor.bean.smallCase.SmallCaseItemVO;
import com.welrinia.cpicprivatedoctor.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class SmallCaseAdapter extends BaseAdapter {

	private Context mContext;
	private List<SmallCaseItemVO> listData;

	public SmallCaseAdapter(Context context, List<SmallCaseItemVO> data) {
		this.mContext = context;
		this.listData = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, while getItem and getView still index the list
		// directly.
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
		// Final so the click listener created below can capture this row's item.
		final SmallCaseItemVO itemVo = listData.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_small_case, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.iv_mark = (ImageView) convertView.findViewById(R.id.iv_mark);
			holder.tv_case = (TextView) convertView.findViewById(R.id.tv_case);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_upTime);
			holder.rl_read = (RelativeLayout) convertView.findViewById(R.id.rl_read);
			holder.con = (LinearLayout) convertView.findViewById(R.id.itemCon);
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
		// The listener is attached on every bind, not only when the row is inflated, so a recycled
		// row opens the case it currently shows rather than the one it was created for. setCaseVO
		// runs before startActivity so the item is in place when the activity starts.
		holder.rl_read.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				SmallCaseDetailScroll.setCaseVO(itemVo);
				intent.setClass(mContext, SmallCaseDetailScroll.class);
				mContext.startActivity(intent);
			}
		});

		holder.tv_title.setText(itemVo.getCaseTitle());
		// 已读状态改变
		if (itemVo.getIsReaded()) {
			holder.iv_mark.setVisibility(View.GONE);
		} else {
			holder.iv_mark.setVisibility(View.VISIBLE);
		}
		holder.tv_time.setText(itemVo.getCaseTime());
		holder.tv_case.setText(itemVo.getContent());
		// 填充所属回复
		List<SmallCaseAnswerVO> listVo = itemVo.getAnswerList();
		// A null reply list hides the container; an empty list leaves it visible with no children.
		if (listVo == null) {
			holder.con.setVisibility(View.GONE);
		} else {
			holder.con.setVisibility(View.VISIBLE);
			// Views and holders from the previous bind are cleared together so children always
			// matches the replies now shown.
			holder.con.removeAllViews();
			holder.children.clear();
			for (int i = 0; i < listVo.size(); i++) {
				View chatView = View.inflate(mContext, R.layout.item_yizhu_chat, null);
				// The view is added before its params are copied: inflating with a null parent
				// leaves it without layout params, and addView gives it the container's defaults,
				// which the next lines copy and extend with a 10 pixel bottom margin.
				holder.con.addView(chatView);
				SonHolder sonView = new SonHolder(mContext, chatView);
				holder.children.add(sonView);
				sonView.setData(listVo.get(i));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(chatView.getLayoutParams());
				params.setMargins(0, 0, 0, 10);
				chatView.setLayoutParams(params);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_case;
		TextView tv_time;
		TextView tv_title;
		ImageView iv_mark;
		RelativeLayout rl_read;
		LinearLayout con;
		List<SonHolder> children = new ArrayList<SonHolder>();
	}

	/**
	 * Holds the four views of one reply row; it is built as a View with the adapter's context, but
	 * the inflated chatView, not this object, is what goes into the layout.
	 */
	class SonHolder extends View {
		RoundedImageView iv_msg_head;
		TextView tv_docName;
		TextView tv_content;
		TextView tv_time;

		/**
		 * Fills the head image through BitmapUtil with default_doctor_head, then the doctor name,
		 * answer text and time.
		 */
		public void setData(SmallCaseAnswerVO vo) {
			BitmapUtil.loadImageView(mContext, vo.getDocHeadUrl(), iv_msg_head,
					R.drawable.default_doctor_head);// 网络加载图片
			tv_docName.setText(vo.getDocName());
			tv_content.setText(vo.getAnswerDetail());
			tv_time.setText(vo.getTime());
		}

		public SonHolder(Context context, View chatView) {
			super(context);
			iv_msg_head = (RoundedImageView) chatView.findViewById(R.id.iv_msg_head);
			tv_docName = (TextView) chatView.findViewById(R.id.tv_docName);
			tv_content = (TextView) chatView.findViewById(R.id.tv_content);
			tv_time = (TextView) chatView.findViewById(R.id.tv_time);
		}
	}
}
