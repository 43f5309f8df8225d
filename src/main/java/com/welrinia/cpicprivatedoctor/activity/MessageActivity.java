/*
 * Shows the signed-in user's push messages as a chat-style list, with the oldest at the top and
 * the newest at the bottom. initData first fills the list from a cache kept per phone number, then
 * fetches page 1. Each pull-down refresh calls getMessages with currentPage. Its callback reverses
 * the returned page, puts it ahead of msgList and moves currentPage on. msgList is the one list
 * the adapter reads, so it is refilled in place. Tapping a doctor or nurse avatar opens a reused
 * detail dialog, and dateDiff turns each message time into a relative label.
 */
package com.welrinia.cpicprivatedoctor.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrinia.common.base.JsonObject;
import com.welrinia.common.util.BitmapUtil;
import com.welrinia.common.util.ToastUtils;
import com.welrinia.common.view.XListView;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.bean.Message;
import com.welrinia.cpicprivatedoctor.common.BaseActivity;
import com.welrinia.cpicprivatedoctor.common.ErrorCodeManage;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;
import com.welrinia.cpicprivatedoctor.model.MessageModel;
import com.welrinia.cpicprivatedoctor.push.PushManagerImpl;
import com.welrinia.cpicprivatedoctor.view.RoundedImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageActivity extends BaseActivity {
	private ImageView iv_titlebar_left;
	private TextView tv_titlebar_title;
	private ProgressBar pb_title;
	private TextView tv_msg_hint;
	/**
	 * Pull-up loading is turned off in initView, so only the pull-down header, which triggers
	 * onRefresh, fetches further pages of older history.
	 */
	private XListView xlv_message;
	private MsgAdapter msgAdapter;
	private List<Message> msgList;
	private Dialog detailDialog;
	private MessageModel messageModel;
	/**
	 * Page size sent with every request; a page 1 that comes back with fewer messages than this
	 * also keeps currentPage at 1.
	 */
	private final int requestNum = 10;
	private List<Message> pageList = new ArrayList<Message>();
	/**
	 * One-based page to fetch next; it changes only in the success callback of getMessages, and
	 * only when the returned page is non-empty.
	 */
	private int currentPage = 1;
	/**
	 * Scratch list for building the new order (reversed page followed by the old messages) before
	 * it is copied back into msgList.
	 */
	private List<Message> mergedList = new ArrayList<Message>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		iv_titlebar_left = (ImageView) findViewById(R.id.iv_titlebar_left);
		tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
		pb_title = (ProgressBar) findViewById(R.id.pb_title);
		xlv_message = (XListView) findViewById(R.id.xlv_message);
		pb_title.setVisibility(View.GONE);
		xlv_message.setPullLoadEnable(false);
		tv_msg_hint = (TextView) findViewById(R.id.tv_msg_hint);
		xlv_message.mHeaderView.setRefreshHint("下拉显示更多历史消息");
		xlv_message.mHeaderView.isRefreshTimeShown(false);
	}

	@Override
	protected void setListener() {
		iv_titlebar_left.setOnClickListener(this);
		xlv_message.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getMessages(currentPage);
			}

			@Override
			public void onLoadMore() {}
		});
	}

	/**
	 * Builds a fresh content view on each call but reuses one Dialog instance. Type "1" gets the
	 * doctor suffix and doctor default head, and type "2" gets the other suffix and the nurse
	 * default head. Any other type keeps the layout's own text and image, and the id line is
	 * filled for every non-null message.
	 */
	private void showDetailDialog(Message msg) {
		View mView = View.inflate(mContext, R.layout.item_msg_dialog, null);
		if (detailDialog == null) {
			detailDialog = new Dialog(mContext, R.style.dialog_tran);
		}
		detailDialog.setContentView(mView);
		ImageView imageView = (ImageView) mView.findViewById(R.id.iv_head_big);
		TextView tv_call = (TextView) mView.findViewById(R.id.tv_call);
		TextView tv_id = (TextView) mView.findViewById(R.id.tv_id);
		if (msg != null) {
			if ("1".equals(msg.getPUSHTYPE())) {
				tv_call.setText(msg.getLASTNAME() + mContext.getString(R.string.doctor));
				BitmapUtil.loadImageView(mContext, msg.getHEADURL(), imageView,R.drawable.iv_head);
			}
			if ("2".equals(msg.getPUSHTYPE())) {
				tv_call.setText(msg.getLASTNAME() + mContext.getString(R.string.yizhu));
				BitmapUtil.loadImageView(mContext, msg.getHEADURL(), imageView,R.drawable.nurse_msg_head_big);
			}
			tv_id.setText(msg.getDOCTORID());
		}
		detailDialog.show();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		// Opening the list clears all shown push notifications.
		PushManagerImpl.newInstance(mContext).clearAllNotification();
		tv_titlebar_title.setText(R.string.message);
		// Cached messages are stored per phone number. With a non-empty cache the adapter is
		// attached at once and the list scrolls to the end, where the newest message sits;
		// otherwise the page 1 callback attaches it when the cache read returns null.
		msgList = (List<Message>) GlobalVarManage.getMsgs(mContext,GlobalVarManage.getLoginInfo(mContext).getPhoneNum());
		if (msgList == null) {
			msgList = new ArrayList<Message>();
		}
		msgAdapter = new MsgAdapter();
		if (msgList.size() != 0) {
			xlv_message.setAdapter(msgAdapter);
			xlv_message.setSelection(msgList.size());
		}
		messageModel = new MessageModel(mContext);
		getMessages(currentPage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_titlebar_left:
			finishActivity();
			break;
		default:
			break;
		}
	}

	static class ViewHolder{
		public RoundedImageView iv_msg_head;
		public TextView tv_msg_time;
		public TextView tv_msg_content;
	}
	/**
	 * Reads the msgList field directly, so every change to that list must be followed by
	 * notifyDataSetChanged, as getMessages does.
	 */
	private class MsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 ViewHolder viewHolder;
             if(convertView==null){
                     viewHolder = new ViewHolder();
                     convertView  = View.inflate(mContext, R.layout.item_message, null);
                     viewHolder.tv_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
                     viewHolder.iv_msg_head = (RoundedImageView) convertView.findViewById(R.id.iv_msg_head);
                     viewHolder.tv_msg_content = (TextView) convertView.findViewById(R.id.tv_msg_content);
                     convertView.setTag(viewHolder);
             } else {
                     viewHolder = (ViewHolder) convertView.getTag();
             }
             // Type "3" messages get the fixed system avatar and no click action. Types "2" and
             // "1" load the sender's head URL with a nurse or doctor placeholder and open
             // showDetailDialog on tap.
             if("3".equals(msgList.get(position).getPUSHTYPE())){
				viewHolder.iv_msg_head.setImageResource(R.drawable.system_msg_head);
				viewHolder.iv_msg_head.setOnClickListener(null);
			}
             if("2".equals(msgList.get(position).getPUSHTYPE())){
				BitmapUtil.loadImageView(mContext, msgList.get(position).getHEADURL(), viewHolder.iv_msg_head, null, R.drawable.nurse_msg_head, null);
				viewHolder.iv_msg_head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDetailDialog(msgList.get(position));
					}
				});
			}
             if("1".equals(msgList.get(position).getPUSHTYPE())){
				BitmapUtil.loadImageView(mContext, msgList.get(position).getHEADURL(), viewHolder.iv_msg_head, null, R.drawable.doctor_msg_head, null);
				viewHolder.iv_msg_head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDetailDialog(msgList.get(position));
					}
				});
			}
			// The content is parsed as HTML, so markup in the pushed text is rendered rather than
			// shown as text.
			viewHolder.tv_msg_content.setText(Html.fromHtml(msgList.get(position).getPUSHCONTENT()));
			viewHolder.tv_msg_time.setText(dateDiff(msgList.get(position).getPUSHTIME(),msgList.get(position).getPUSHTIMELONG(),System.currentTimeMillis()));
			return convertView;
		}
	}

	
	/**
	 * The loading dialog is built for every request but shown only for page 1; both callbacks
	 * dismiss it. An empty page or a non-success code stops the refresh and leaves msgList,
	 * currentPage and the cache unchanged.
	 */
	private void getMessages(final int pageNum) {
		messageModel.getMessages(GlobalVarManage.getLoginInfo(mContext).getID(), pageNum, requestNum, new RequestCallBack<String>() {
			   Dialog load = null;
				@Override
				public void onStart() {
					load = new Dialog(mContext, R.style.dialog_untran);
					View view = View.inflate(mContext,R.layout.dialog_loading, null);
					load.setContentView(view);
					progress = (ProgressBar) view.findViewById(R.id.pb_loading);
		  		    progress.setVisibility(View.VISIBLE); 
		  		    load.setCanceledOnTouchOutside(false);
		  		    if (pageNum == 1) {
		  		    	load.show();
					}
				}
			   @Override
			   public void onSuccess(ResponseInfo<String> responseInfo) {
				   load.dismiss();
				   if(mContext != null){
					    JsonObject jsrslObj = ErrorCodeManage.resultToJson(responseInfo.result);
						if (ErrorCodeManage.isSuccess(jsrslObj.getCode())) {
							JsonObject<List<Message>> jsonObject =  messageModel.resultToObjList(responseInfo.result);
							pageList.clear();
							mergedList.clear();
							// pageList is replaced by the parsed data, so the clear() above only
							// empties the previous page's list object.
							pageList = jsonObject.getData();
							// The empty-state hint appears only when page 1 itself comes back
							// empty; any other result hides it.
							if(currentPage == 1 && pageList.size() == 0){
								tv_msg_hint.setVisibility(View.VISIBLE);
							}else {
								tv_msg_hint.setVisibility(View.GONE);
							}
							if(pageList.size() != 0){
								// Number of new messages. After the merge it is the index of the
								// first message that was already loaded, which later pages scroll
								// to so the view stays where the user was.
								int position = pageList.size();
								// newest page arrives first; reverse it and put it before the loaded messages
								for (int i = pageList.size(); i > 0; i--) {
									 mergedList.add(pageList.get(i-1));
								}
							    // Page 1 replaces the cached messages instead of adding to them.
							    if(currentPage == 1){
							    	msgList.clear();
							    }
							    // Example: an older page arriving as [m3, m2, m1] with msgList
							    // [m4, m5] becomes [m1, m2, m3, m4, m5].
							    mergedList.addAll(msgList);
							    msgList.clear();
								msgList.addAll(mergedList);
								msgAdapter.notifyDataSetChanged();
								if(currentPage != 1){
							    	xlv_message.setSelectionFromTop(position, 0);
							    }
							    if(currentPage == 1){
							    	// Attaches the adapter when no cache existed, the case where
							    	// initData did not attach it; this check runs before saveMsgs
							    	// below writes the cache.
							    	if(GlobalVarManage.getMsgs(mContext,GlobalVarManage.getLoginInfo(mContext).getPhoneNum()) == null){
							    		xlv_message.setAdapter(msgAdapter);
							    	}
							    	// On page 1 position equals the whole list size, since msgList
							    	// was cleared first, so this scrolls to the newest message.
							    	xlv_message.setSelection(position);
							    }
								if (currentPage == 1) {
									// Only page 1 results are cached, so older pages loaded later
									// are not written.
									GlobalVarManage.saveMsgs(mContext,GlobalVarManage.getLoginInfo(mContext).getPhoneNum(),msgList);
								}
								if (currentPage == 1) {
									// Example: a page 1 of 7 messages keeps currentPage at 1, so
									// the next pull fetches page 1 again. A page 1 of 10 moves it
									// to 2, and every later non-empty page adds 1.
									if(msgList.size()<requestNum){
										currentPage = 1;
									}else{
										currentPage = currentPage + 1;
									}
								} else {
									currentPage = currentPage + 1;
								}
							}else{
								xlv_message.stopRefresh();
								return;
							}
							xlv_message.stopRefresh();
						} else {
								xlv_message.stopRefresh();
						}
						xlv_message.stopLoadMore();
				   }
		       }
			   @Override
			   public void onFailure(HttpException error, String msg) {
				   // On a network failure the list and currentPage stay as they were, and both
				   // header and footer are reset.
				   load.dismiss();
				   ToastUtils.showErrorToast(mContext, R.string.net_anomaly);
				   xlv_message.stopRefresh();
				   xlv_message.stopLoadMore();
			   }});
	}

	/**
	 * Takes the preformatted time string and its epoch millis. Every labelled branch keeps only
	 * the text from index 11 onward, so time must be at least 11 characters long there. Day
	 * boundaries come from comparing day-of-month ("dd") in the default time zone.
	 */
	private String dateDiff(String time,long startTime, long endTime) {
		     long diff = endTime - startTime;
		     // 86,400,000 ms. A 30-hour gap gives day = 1.
		     long dayMillis = 1000 * 24 * 60 * 60;// 一天的毫秒数
		     // Whole days, rounded toward zero.
		     long day = diff / dayMillis;// 计算差多少天
		     if (day < 1) {
		    	 String startDay = new SimpleDateFormat("dd").format(new Date(startTime));
			     String endDay = new SimpleDateFormat("dd").format(new Date(endTime));
					// Example: 23:00 to 01:00 the next day is a two-hour gap, so day is 0. The
					// day-of-month values differ, so the label is "昨天" (yesterday) plus the tail.
					if (startDay.equals(endDay)) {
						 time = time.substring(11);//今天
					} else {
						 time =  "昨天 " + time.substring(11);//昨天
					}
		     }else if(day == 1 && new SimpleDateFormat("dd").format(new Date(startTime + dayMillis)).equals(new SimpleDateFormat("dd").format(new Date(endTime)))){
		    	     time =  "昨天 " + time.substring(11);//昨天
		     }else if (day < 7) {
		    	 // "EEEE" gives the full weekday name in the default locale, followed by the tail
		    	 // of time.
		    	 SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		    	 time = sdf.format(new Date(startTime))+" "+time.substring(11);
		     } else if (day >= 6) {
		    	//不考虑
		     }else {
		    	 time = null;
		     }
		     // For gaps of seven days or more the time string is returned unchanged.
		     return  time;
	}
}
