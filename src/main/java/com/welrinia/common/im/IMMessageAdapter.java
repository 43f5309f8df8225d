/*
 * Backs a chat list view with an in-memory list of message items, choosing one of ten row view
 * types per item from its type and from whether its sender matches the current user, then binding
 * text, images, voice, avatars, send status and timestamps. Items enter through receiveMessage
 * (registered with IMManage), sendIMMessage, addItems, addFirst and loadHistoryMsgs, and each
 * change calls notifyDataSetChanged so rows rebind. Binding an item that is marked as sent but has
 * no send state is what sends it: the handle methods mark it SEND_SUCCESS and then call the
 * matching IMManage send. For a patient whose payState is PAY_INIT, payPosition marks a pay-prompt
 * row, and rows after it are masked while clicks on the gated rows request a payment. Voice clips
 * share currPlayListener, and a new clip stops the tracked one before it starts.
 */
package com.welrinia.common.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.common.activity.ShowBigImage;
import com.welrinia.common.util.ToastUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IMMessageAdapter extends BaseAdapter {

	/**
	 * HTTP helper for creating a chat on the first send, fetching a payment amount and looking up
	 * sender profiles for avatars and nicknames.
	 */
	protected IMHttpModel imHttpModel;
	/**
	 * Adapter positions index straight into this list, and getCount may insert a synthetic pay
	 * item at index 0.
	 */
	private List<IMMessageItem> messages = new ArrayList<IMMessageItem>();
	/**
	 * True while a chat id is being requested; sendIMMessage refuses new sends until a success or
	 * failure callback resets it.
	 */
	public boolean isCreatChat = false;
	
	/**
	 * PAY_INIT gates a patient: later rows are masked and sending is refused. PAY_HAS is forced
	 * whenever vipStatu is set, and PAY_UNINIT follows a failed pay-prompt send.
	 */
	public static final int PAY_UNINIT = 0;
	public static final int PAY_INIT = 1;
	public static final int PAY_HAS = 2;
	
	/**
	 * The constructor always overwrites this with its argument; loadHistoryMsgs does nothing while
	 * it is still -1.
	 */
	private int payState = -1;
	/**
	 * When true, every getView call sets payState to PAY_HAS before the gate check, so no rows are
	 * masked.
	 */
	private boolean vipStatu = false;
	/**
	 * Index of the pay-prompt row, or -1 before one is found; getCount sets it from a scan and
	 * getView sets it when it builds a pay row.
	 */
	private int payPosition = -1;
	
	/**
	 * Compared with role: only a patient sees masked rows, and a doctor gets the sent layouts for
	 * pay and light-case items.
	 */
	public static final int  ROLE_PATIENT = 1;
	public static final int ROLE_DOCTOR = 2;

	private LayoutInflater inflater;
	protected BaseImActivity context;
	private String userName;
	protected String chartId;
	private int role;

	/**
	 * Stores the collaborators, then starts listening for incoming messages at once only when
	 * there is no chat id yet (null, empty or "0"); otherwise receiveMessage starts from
	 * loadHistoryMsgs.
	 */
	public IMMessageAdapter(BaseImActivity context,IMHttpModel imHttpModel, String userName, String chartId,int payState,int role) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.userName = userName;
		this.chartId = chartId;
		this.payState = payState;
		this.role = role;
		this.imHttpModel = imHttpModel;
		
		if (chartId == null || chartId.equals("") || chartId.equals("0")) {
			receiveMessage();
		}
		IMManage.newInstance().groupEventListener(this);
	}
	
	public boolean getVipStatu() {
		return vipStatu;
	}
	public void  setVipStatu(boolean vipStatu) {
		this.vipStatu = vipStatu;
	}
	
	/**
	 * Listener of the clip now playing, null when none; playVoice sets it, and stopPlayVoice or a
	 * failed start clears it.
	 */
	private VoicePlayListener currPlayListener;
	/**
	 * Reports playback by whether a listener is tracked, not by asking the MediaPlayer.
	 */
	public Boolean getVoiceMsgIsPlaying(){
		if(currPlayListener==null) return false;
		else return true;
	}
	
	/**
	 * Does nothing when no clip is tracked; stopPlayVoice clears currPlayListener itself.
	 */
	public void stopVoicePlay(){
		if(currPlayListener!=null){
			currPlayListener.stopPlayVoice();
		}
	}

	// 消息类型: 1 文本, 2 语音, 3 图片, 4 付费提示, 5 light case
	@Override
	public int getCount() {
		// Records the index of the first PAY item. The count has side effects: if the gate is
		// active and the list does not start with a PAY item, one is inserted before the size is
		// returned.
		for(int i=0;i< messages.size();i++){
			if (messages.get(i).getType() == IMMessageItem.PAY){
				payPosition = i;
				break;
			}
		}
		// Example: payState PAY_INIT, list [text, text] and payPosition still -1; payPosition
		// becomes 0, the next block inserts a pay item at 0, and the count returned is 3.
		if(payPosition == -1 && payState == PAY_INIT){
			//如果没有收费提示item，第一条作为收费提示item
			payPosition = 0;
		}
		
		if(payPosition == 0 && payState == PAY_INIT){
			if(messages.size() == 0||(messages.size()>0 && messages.get(0).getType()!=IMMessageItem.PAY)){
				// The synthetic item has an empty sender and the current time in milliseconds as
				// text, so getItemViewType gives it the received pay type 5 unless userName is
				// empty too.
				IMMessageItem payItem = new IMMessageItem();
				payItem.setType(IMMessageItem.PAY);
				payItem.setMsgTime(new Date().getTime()+"");
				payItem.setFromUserName("");
				messages.add(0, payItem);
			}
			
		}
		
		return messages.size();
	}

	public IMMessageItem getItem(int position) {
		return messages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void addItems(List<IMMessageItem> list) {
		messages.addAll(list);
		notifyDataSetChanged();
	}

	public void addFirst(List<IMMessageItem> list) {
		List<IMMessageItem> temp = new ArrayList<IMMessageItem>();
		temp.addAll(messages);
		messages.clear();
		for (int i = list.size() - 1; i >= 0; i--) {
			messages.add(list.get(i));
		}
		messages.addAll(temp);
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// Matches view types 0 to 9 from getItemViewType: even numbers for the user's own
		// messages, odd numbers for received ones.
		return 10;
	}

	@Override
	public int getItemViewType(int position) {
		IMMessageItem item = getItem(position);
		int type = -1;
		// Masked rows share type 1 with received text because createViewByMessage inflates the
		// received-text layout for them, so a recycled row always has the same layout.
		if (role == ROLE_PATIENT && payState == PAY_INIT && payPosition!=-1 && payPosition < position) {
			return 1;
		}
		
		// 自己发出的与收到的消息使用不同的视图类型
		switch (item.getType()) {
		case IMMessageItem.TEXT:
			// Sender match ignores case; a null sender name on an item would throw here.
			type = userName.toLowerCase().equals(item.getFromUserName().toLowerCase())?0 : 1;
			break;
		case IMMessageItem.VOICE:
			type = userName.toLowerCase().equals(item.getFromUserName().toLowerCase())?6 : 7;
			break;
		case IMMessageItem.IMAGE:
			type = userName.toLowerCase().equals(item.getFromUserName().toLowerCase())?2 : 3;
			break;
		case IMMessageItem.PAY:
			type = userName.toLowerCase().equals(item.getFromUserName().toLowerCase())?4 : 5;
			break;
			
		case IMMessageItem.LIGHT_CASE:
			type = userName.toLowerCase().equals(item.getFromUserName().toLowerCase())?8 : 9;
			break;
			
			
		// -1 is Android's ignore type, so adapter views do not recycle rows with an unknown
		// message type.
		default:
			type = -1;
			break;
		}
		return type;
	}

	/**
	 * Replaces the whole list with stored history for chatId, calls the listener after the list is
	 * refreshed, and only then starts receiving. Nothing happens while payState is -1.
	 */
	public void loadHistoryMsgs(String chatId, LoadHistoryListener listener) {
		if (payState != -1) {
			messages.clear();
			messages.addAll(IMManage.newInstance().getAllHistoryMsgs(userName,chatId));
			notifyDataSetChanged();
			if (listener != null) {
				listener.endLoad();
			}
			receiveMessage();
		}
	}

	/**
	 * 接收消息
	 */
	public void receiveMessage() {

		// Each incoming item is appended to the end, so the list stays in arrival order after any
		// history that was loaded first.
		IMManage.newInstance().receiveMessage(context,new IMManage.IMRequestCallBack() {

			@Override
			public void onSuccess(int code, Object... result) {
				
				// The first incoming message in a chat without an id asks the activity for the
				// chat info and keeps the returned id both here and on the activity.
				if (chartId == null || chartId.equals("") || chartId.equals("0")) {
					isCreatChat  = true;
					context.getChatInfo(new IMHttpModel.IMHttpRequestCallBack() {
						
						@Override
						public void onSuccess(Object... obj) {
							
							chartId = obj[0]+"";
							context.chartId = obj[0]+"";
							notifyDataSetChanged();
							isCreatChat = false;
						}
						
						@Override
						public void onFail(Object... obj) {
							isCreatChat = false;
						}
					});
				}
				
				IMMessageItem item = (IMMessageItem) result[0];
				messages.add(item);
				// An incoming PAY item turns on the gate, which masks later rows for a patient and
				// blocks sending.
				if (item.getType() == IMMessageItem.PAY) {
					payState = PAY_INIT;
				}

				IMMessageAdapter.this.notifyDataSetChanged();
				// The unread count is reset because the message is now in the visible list.
				IMManage.newInstance().resetUnReadMesCount();
			}

			@Override
			public void onOther(int code, Object... other) {

			}

			@Override
			public void onFaild(int code, Object... error) {

			}
		});
	}

	/**
	 * 发送消息
	 * 
	 * @param item
	 */
	public void sendIMMessage(final IMMessageItem item, AdapterRefrushListener refrushListener) {

		// A patient cannot send while the gate is active; the item is dropped after the toast and
		// never enters the list.
		if (role == ROLE_PATIENT && payState == PAY_INIT ) {
			ToastUtils.showTextToast(context, "付费后才可发送消息");
			return;
		}

		// With no chat id (empty or "0"), the first send creates the chat. The item is added only when creation
		// succeeds, and isCreatChat rejects a second send while creation is in flight.
		// refrushListener is called only in the existing-chat branch.
		if (chartId == null || chartId.equals("") || chartId.equals("0")) {
			
			if(isCreatChat) {
				ToastUtils.showTextToast(context, "会话创建中，请稍候...");
				return;
			}
			
			this.isCreatChat  = true;
			imHttpModel.sendMsgFirst(userName, new IMHttpModel.IMHttpRequestCallBack() {
				
				@Override
				public void onSuccess(Object... obj) {
					// The new chat id is also copied to the activity so both use the same id for
					// later sends.
					chartId = obj[0]+"";
					context.chartId = obj[0]+"";
					messages.add(item);
					notifyDataSetChanged();
					isCreatChat = false;
				}
				
				@Override
				public void onFail(Object... obj) {
					isCreatChat = false;
					ToastUtils.showTextToast(context, "会话创建失败，请重试");
				}
			});
			
		}else {
			// The item joins the list unsent; getView sends it when it binds the row, through the
			// default branch of the matching handle method.
			messages.add(item);
			notifyDataSetChanged();
			if (refrushListener != null)
				refrushListener.isRefrush();
		}
	}

	/**
	 * Builds or reuses a row, fills it by message type or pay-gate state, then loads the sender's
	 * avatar and sets the timestamp. A new row caches its views in a ViewHolder tag, and a
	 * recycled row reads them back.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final IMMessageItem item = getItem(position);
		ViewHolder holder = new ViewHolder();
		int type = item.getType();
		if (convertView == null) {
			// For a masked patient row this inflates the received-text layout whatever the item's
			// type, so the first branch below looks up text-row ids.
			convertView = createViewByMessage(item, position);
			if (role == ROLE_PATIENT && payState == PAY_INIT && payPosition!=-1 && payPosition < position ) {
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				holder.tv_usernick = (TextView) convertView.findViewById(R.id.tv_userid);
			}else if (item.getType() == IMMessageItem.PAY) {
				if (role == ROLE_DOCTOR) {
					holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				}else {
					holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.tv = (TextView) convertView.findViewById(R.id.btn_chatpay);
				}
				// Building a pay row records its position, which overrides the index found by
				// getCount's scan.
				payPosition = position;
				
			}else if (type == IMMessageItem.TEXT) {
				try {
					holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
					holder.tv_usernick = (TextView) convertView.findViewById(R.id.tv_userid);
				} catch (Exception e) {
				}
			} else if (type == IMMessageItem.IMAGE) {
				try {
					holder.iv = ((ImageView) convertView.findViewById(R.id.iv_sendPicture));
					holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holder.tv = (TextView) convertView.findViewById(R.id.percentage);
					holder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar);
					holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.tv_usernick = (TextView) convertView.findViewById(R.id.tv_userid);
				} catch (Exception e) {
				}
			} else if (type == IMMessageItem.VOICE) {

				try {
					holder.iv = ((ImageView) convertView.findViewById(R.id.iv_voice));
					holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holder.tv = (TextView) convertView.findViewById(R.id.tv_length);
					holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.tv_usernick = (TextView) convertView.findViewById(R.id.tv_userid);
					holder.iv_read_status = (ImageView) convertView.findViewById(R.id.iv_unread_voice);
				} catch (Exception e) {
				}

			}
			// Checked outside the chain above; its second iv_avatar lookup replaces the first with
			// iv_doctor_userhead.
			if (type == IMMessageItem.LIGHT_CASE) {
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				holder.tv_usernick = (TextView) convertView.findViewById(R.id.tv_userid);
				holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_doctor_userhead);
			}

			// Each layout is expected to have a timestamp view, because the time logic at the end
			// of this method uses it on every row.
			holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This runs before the gate check, so a VIP user never sees masked rows, and payState
		// stays PAY_HAS afterwards.
		if(vipStatu){
			payState = PAY_HAS;
		}
		/********************** 以上是组件实例部分，下边是设置内容  **************************/
		if (role == ROLE_PATIENT && payState == PAY_INIT && payPosition!=-1&& payPosition<= position) {
			// For a patient in PAY_INIT, the gate covers the pay row and every row after it, and
			// only the later rows are masked and dimmed. Example: with payPosition 2, row 1 shows
			// normally, row 2 is clickable, and row 3 shows "******" at half opacity and is
			// clickable.
			if(payPosition < position  ){
				holder.tv.setText("******", TextView.BufferType.SPANNABLE);
				convertView.setAlpha(0.5f);
			} 
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// payState is checked again at click time because it can change after the row
					// was bound. The first callback value is parsed with Integer.parseInt, which
					// throws NumberFormatException for text that is not an integer.
					if(payState == PAY_INIT){
						imHttpModel.pay(userName,new IMHttpModel.IMHttpRequestCallBack() {
							
							@Override
							public void onSuccess(Object... obj) {
								int cost = Integer.parseInt(obj[0]+"");
								context.toPayActivity(cost);
								
							}
							
							@Override
							public void onFail(Object... obj) {
								
							}
						});
					}
					
				}
			});
		} else if(type == IMMessageItem.LIGHT_CASE  && role == ROLE_PATIENT){
			// A patient's light-case row is not filled here; a tap opens the case screen with the
			// item's text content.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.toLightCaseActivity(item.getTextMessage().getContent());
				}
			});
			
		}else{
			// Opacity is reset because a recycled row may have been dimmed as a masked row.
			convertView.setAlpha(1);
			if (item.getType() == IMMessageItem.PAY) {
				handlePayMessage(messages.get(position), holder, position);
			}else if (type == IMMessageItem.TEXT) {
				handleTextMessage(messages.get(position), holder, position);
			} else if (type == IMMessageItem.IMAGE) {
				handleImageMessage(messages.get(position), holder, position, convertView);
			} else if (type == IMMessageItem.VOICE) {
				handleVoiceMessage(messages.get(position), holder, position, convertView);
			}else if(type == IMMessageItem.LIGHT_CASE) {
				handleLightCaseMessage(messages.get(position), holder, position);
			} 
		}
		
		// Tags the row with the message it now shows, so the profile callback below can tell
		// whether the row has since been reused.
		final ViewHolder rowHolder = holder;
		rowHolder.item = item;
		imHttpModel.getIMUserInfoByName(item.getFromUserName(), new IMHttpModel.IMHttpRequestCallBack() {
			
			@Override
			public void onSuccess(Object... obj) {
				// A row recycled for another message before the answer came keeps its new content.
				if (rowHolder.item != item) return;
				IMUserInfo userInfo = (IMUserInfo) obj[0];
				if(userInfo!=null){
					if (item.getType() != IMMessageItem.PAY 
							&&  !userName.toLowerCase().equals(item.getFromUserName().toLowerCase())) {
						// The nickname is shown only on received non-pay rows; other layouts may
						// not fill tv_usernick.
						rowHolder.tv_usernick.setText(userInfo.getUserName());
					 }
				}
				// 头像加载失败时显示默认头像
				BitmapDisplayConfig config = new BitmapDisplayConfig();
				config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.default_head));
				BitmapUtils bitmapUtils = new BitmapUtils(context);
				// A null head URL is passed when no profile is returned, and the config sets
				// default_head as the drawable for a failed load.
				bitmapUtils.display(rowHolder.iv_avatar, userInfo != null ? userInfo.getHeadUrl() : null,config);
				
			}
			
			@Override
			public void onFail(Object... obj) {
				
			}
		});

		// A tap on the avatar opens the profile of the message's sender, not of the current user.
		holder.iv_avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到个人详情
				context.toMemberInfoActivity(item.getFromUserName());

			}
		});

		// The first row always shows its time. A later row shows it when the gap is at least 60000
		// ms, or when the minute-of-hour differs from the row before.
		if (position > 0) {
			long preMsgTime = messages.get(position - 1).msgTime();
			long curMsgTime = item.msgTime();
			if ((curMsgTime - preMsgTime) < (1000 * 60 * 1)) { // 同一分钟发出的内容一起显示时间
				// 时间精确到分显示，如果当前时间的是和之前一项相同也不显示
				Date preDate = messages.get(position - 1).getMsgDate();
				Date curDt = item.getMsgDate();
				// Example: previous 10:00:50, current 10:01:10 gives a 20 s gap but minutes 0 and
				// 1, so the time is shown; previous 10:01:05 and current 10:01:40 hide it.
				if (preDate.getMinutes() != curDt.getMinutes()) {
					// 显示时间
					 normalShow(holder, item.getMsgTime());
				} else {
					// 不显示时间
					holder.timestamp.setVisibility(View.GONE);
				}
			} else {
				// 显示时间
				 normalShow(holder, item.getMsgTime());
			}
		} else {
			// 显示时间
			 normalShow(holder, item.getMsgTime());
		}

		return convertView;
	}

	/**
	 * Visibility must be set again because a recycled row may have had its timestamp set to GONE.
	 */
	private void normalShow(ViewHolder holder, String timeStr) {

		holder.timestamp.setText(timeStr);
		holder.timestamp.setVisibility(View.VISIBLE);

	}

	private void handleTextMessage(final IMMessageItem item,final ViewHolder holder,final int  position) {
		holder.tv.setText(item.getTextMessage().getContent(), TextView.BufferType.SPANNABLE);
		// Returning true consumes the long press, so it goes no further than this text view.
		holder.tv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// For a sent item, a set send state is passed on to the item's own listener, if it has
		// one, on every bind. Own messages not marked as sent only hide the spinner.
		if (item.isSend()) {
			switch (item.getSendState()) {
			case IMMessageItem.SEND_SUCCESS:// 发送成功
				if (holder.pb != null) {
					holder.pb.setVisibility(View.GONE);
				}
				if (item.getImmessageSendListener() != null) {
					item.getImmessageSendListener().onSuccess(item, "");
				}
				break;
			case IMMessageItem.SEND_FAIL:// 发送失败
				if (item.getImmessageSendListener() != null) {
					item.getImmessageSendListener().onFail(item, "");
				}
				break;
			case IMMessageItem.SEND_INPROGRESS:// 发送中
				if (item.getImmessageSendListener() != null) {
					item.getImmessageSendListener().onProgress(item, "");
				}
				break;
			default:// 未发送
				// The state is set to SEND_SUCCESS before sending so that a later rebind of this
				// row takes the success branch instead of sending again. The remove and add at the
				// same index put the same item back in place.
				item.setSendState(IMMessageItem.SEND_SUCCESS);
				messages.remove(position);
				messages.add(position, item);
				IMManage.newInstance().sendMessageText(item.getTextMessage(),userName,chartId, new IMManage.IMRequestCallBack() {

					@Override
					public void onSuccess(int code, Object... result) {
						// post runs the update on the view's UI thread, whatever thread the send
						// callback uses.
						holder.pb.post(new Runnable() {
							
							@Override
							public void run() {
								holder.pb.setVisibility(View.GONE);
							}
						});
					}

					@Override
					public void onOther(int code, Object... other) {

					}

					@Override
					public void onFaild(int code, Object... error) {
						showSendFailed(item, holder);
					}
				});
				break;
			}
		}else  if(userName.toLowerCase().equals(item.getFromUserName().toLowerCase())) {
			if (holder.pb != null) {
				holder.pb.setVisibility(View.GONE);
			}
		}

	}
	
	
	/**
	 * Uses the same send-state switch as handleTextMessage; the light-case content goes out
	 * through sendMessageText as the item's text message. Items not marked as sent are left
	 * unchanged.
	 */
	private void handleLightCaseMessage(final IMMessageItem item,final ViewHolder holder,final int  position) {
		if (item.isSend()) {
			switch (item.getSendState()) {
			case IMMessageItem.SEND_SUCCESS:// 发送成功
				if (holder.pb != null) {
					holder.pb.setVisibility(View.GONE);
				}
				if (item.getImmessageSendListener() != null) {
					item.getImmessageSendListener().onSuccess(item, "");
				}
				break;
			case IMMessageItem.SEND_FAIL:// 发送失败
				if (item.getImmessageSendListener() != null) {
					item.getImmessageSendListener().onFail(item, "");
				}
				break;
			case IMMessageItem.SEND_INPROGRESS:// 发送中
				if (item.getImmessageSendListener() != null) {
					item.getImmessageSendListener().onProgress(item, "");
				}
				break;
			default:// 未发送
				// Marked before sending so that a rebind while the request is in flight does not
				// send the item again.
				item.setSendState(IMMessageItem.SEND_SUCCESS);
				messages.remove(position);
				messages.add(position, item);
				IMManage.newInstance().sendMessageText(item.getTextMessage(),userName,chartId, new IMManage.IMRequestCallBack() {

					@Override
					public void onSuccess(int code, Object... result) {
						holder.pb.post(new Runnable() {
							
							@Override
							public void run() {
								holder.pb.setVisibility(View.GONE);
							}
						});
					}

					@Override
					public void onOther(int code, Object... other) {

					}

					@Override
					public void onFaild(int code, Object... error) {
						showSendFailed(item, holder);
					}
				});
				break;
			}
		}
	}

	/**
	 * A failed send: the row shows the failed state, and a rebind takes the failure branch.
	 */
	private void showSendFailed(IMMessageItem item, final ViewHolder holder) {
		item.setSendState(IMMessageItem.SEND_FAIL);
		// The spinner is hidden and the status icon shown on the UI thread, after the state was
		// already changed at once.
		holder.pb.post(new Runnable() {

			@Override
			public void run() {
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Sends an unsent pay prompt. Success sets PAY_INIT and failure sets PAY_UNINIT, but
	 * setPayState does not notify, so masking shows up only on the next rebind.
	 */
	private void handlePayMessage(final IMMessageItem item,final ViewHolder holder,final int  position) {
		if (item.isSend()) {
			switch (item.getSendState()) {
			case IMMessageItem.SEND_SUCCESS:// 发送成功
				if (holder.pb != null) {
					holder.pb.setVisibility(View.GONE);
				}
				if (item.getImmessageSendListener() != null) {
					item.getImmessageSendListener().onSuccess(item, "");
				}
				break;
			case IMMessageItem.SEND_FAIL:// 发送失败
				if (item.getImmessageSendListener() != null) {
					item.getImmessageSendListener().onFail(item, "");
				}
				break;
			case IMMessageItem.SEND_INPROGRESS:// 发送中
				if (item.getImmessageSendListener() != null) {
					item.getImmessageSendListener().onProgress(item, "");
				}
				break;
			default:// 未发送
				// Marked before sending so that a rebind while the request is in flight does not
				// send the prompt again.
				item.setSendState(IMMessageItem.SEND_SUCCESS);
				messages.remove(position);
				messages.add(position, item);
				IMManage.newInstance().sendMessageText(item.getTextMessage(),userName,chartId, new IMManage.IMRequestCallBack() {

					@Override
					public void onSuccess(int code, Object... result) {
						holder.pb.post(new Runnable() {
							
							@Override
							public void run() {
								holder.pb.setVisibility(View.GONE);
							}
						});
						IMMessageAdapter.this.setPayState(PAY_INIT);
					}

					@Override
					public void onOther(int code, Object... other) {

					}

					@Override
					public void onFaild(int code, Object... error) {
						IMMessageAdapter.this.setPayState(PAY_UNINIT);
					}
				});
				break;
			}
		}
	}

	/**
	 * 处理图片消息
	 * 
	 * @param item
	 * @param holder
	 * @param position
	 * @param convertView
	 */
	private void handleImageMessage(final IMMessageItem item,final ViewHolder holder,final int position, View convertView) {
		// inJustDecodeBounds reads only the image size from the file without loading pixels, so
		// sizing the view costs no bitmap memory.
		BitmapFactory.Options opts=new BitmapFactory.Options();
		opts.inJustDecodeBounds=true;
		opts.inPurgeable=true;
		BitmapFactory.decodeFile(item.getImageMessage().getFilePath(), opts);
		// Only images taller than 100 px are resized, to a height of 300 with the aspect ratio
		// kept. Example: 1200x1600 gives width 1200*300/1600 = 225.
		if(opts.outHeight > 100){
			ViewGroup.LayoutParams lp = holder.iv.getLayoutParams();
			lp.width = opts.outWidth*300/opts.outHeight;
			lp.height= 300;
			Log.e("", opts.outWidth+"    "+opts.outHeight);
			holder.iv.setLayoutParams(lp); 
		}
		holder.pb.setTag(position);
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		// The image is loaded from the item's local file path, for sent and received items alike.
		bitmapUtils.display(holder.iv, item.getImageMessage().getFilePath());
		// A tap opens the full-size viewer, passing the file path in the "uri" extra.
		holder.iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();  
	            intent.setClass(context, ShowBigImage.class);  
	            intent.putExtra("uri", item.getImageMessage().getFilePath());  
	            context.startActivity(intent); 
				
			}
		});
		
		// Sent images in the failed or in-progress state keep whatever the row already shows.
		if (item.isSend()) {
			switch (item.getSendState()) {
			case IMMessageItem.SEND_SUCCESS:// 发送成功
				if (holder.pb != null) {
					holder.pb.setVisibility(View.GONE);
				}
				holder.tv.setVisibility(View.GONE);
				break;
			case IMMessageItem.SEND_FAIL:// 发送失败
				break;
			case IMMessageItem.SEND_INPROGRESS:// 发送中
				break;
			default:// 未发送
				item.setSendState(IMMessageItem.SEND_SUCCESS);
				messages.remove(position);
				messages.add(position, item);
				IMManage.newInstance().sendMessageImg(userName,chartId,item.getImageMessage().getFilePath(), new IMManage.IMRequestCallBack() {

					@Override
					public void onSuccess(int code, Object... result) {
						holder.pb.post(new Runnable() {
							
							@Override
							public void run() {
								holder.tv.setVisibility(View.GONE);
								holder.pb.setVisibility(View.GONE);
							}
						});
					}

					@Override
					public void onOther(int code, Object... other) {
						// Progress values arrive as an Integer in the first argument and are shown
						// as a percentage in the tv view.
						holder.tv.post(new Runnable() {
							
							@Override
							public void run() {
								holder.tv.setText((Integer) other[0] + "%");
							}
						});
					}

					@Override
					public void onFaild(int code, Object... error) {

					}
				});
				break;
			}
		} else {
			// Received images have no upload, so the spinner and the percentage text are hidden.
			holder.pb.setVisibility(View.GONE);
			holder.tv.setVisibility(View.GONE);
		}
	}

	/**
	 * 处理语音消息
	 * 
	 * @param item
	 * @param holder
	 * @param position
	 * @param convertView
	 */
	private void handleVoiceMessage(final IMMessageItem item, final ViewHolder holder, final int position, View convertView) {
		// Shows the clip length in the format that getLenthForTimeFomat gives.
		holder.tv.setText(item.getVoiceMessage().getLenthForTimeFomat() + "");
		// Each bind creates a new listener, so a rebound row starts idle even if its clip was
		// playing.
		holder.iv.setOnClickListener(new VoicePlayListener(holder.iv, item));
		if (item.isSend()) {
			switch (item.getSendState()) {
			case IMMessageItem.SEND_SUCCESS:// 发送成功
				if (holder.pb != null) {
					holder.pb.setVisibility(View.GONE);
				}
				break;
			case IMMessageItem.SEND_FAIL:// 发送失败
				break;
			case IMMessageItem.SEND_INPROGRESS:// 发送中
				break;
			default:// 未发送
				item.setSendState(IMMessageItem.SEND_SUCCESS);
				messages.remove(position);
				messages.add(position, item);
				IMManage.newInstance().sendMessageVoice(userName,chartId,item.getVoiceMessage(), new IMManage.IMRequestCallBack() {

					@Override
					public void onSuccess(int code, Object... result) {
						holder.pb.post(new Runnable() {
							
							@Override
							public void run() {
								holder.pb.setVisibility(View.GONE);
							}
						});
					}

					@Override
					public void onOther(int code, Object... other) {

					}

					@Override
					public void onFaild(int code, Object... error) {

					}
				});
				break;
			}
		} else {
			// Received voice messages need no upload, so the spinner is hidden.
			holder.pb.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据消息创建条目视图
	 * 
	 * @param item
	 * @param position
	 * @return
	 */
	@SuppressLint("NewApi")
	private View createViewByMessage(IMMessageItem item, int position) {
		// Pay and light-case layouts are chosen by role, not by sender, while text, voice and
		// image layouts follow the sender match. An unknown type returns null.
		View view = null;
		// Masked rows for a patient always get the received-text layout, in line with type 1 from
		// getItemViewType.
		if (role == ROLE_PATIENT && payPosition!=-1 && payState == PAY_INIT && payPosition < position) {
			view = inflater.inflate(R.layout.row_received_message, null);
			return view;
		}
		
		switch (item.getType()) {
		case IMMessageItem.TEXT:
			view = userName.toLowerCase().equals(item.getFromUserName().toLowerCase())?
					inflater.inflate(R.layout.row_sent_message, null):inflater.inflate(R.layout.row_received_message, null);
			break;
		case IMMessageItem.VOICE:
			view = userName.toLowerCase().equals(item.getFromUserName().toLowerCase())?
					inflater.inflate(R.layout.row_sent_voice, null):inflater.inflate(R.layout.row_received_voice, null);
			break;
		case IMMessageItem.IMAGE:
			view = userName.toLowerCase().equals(item.getFromUserName().toLowerCase())?
					inflater.inflate(R.layout.row_sent_picture, null):inflater.inflate(R.layout.row_received_picture, null);
			break;
		case IMMessageItem.PAY:
			view = role == ROLE_DOCTOR?
					inflater.inflate(R.layout.row_sent_pay, null):inflater.inflate(R.layout.row_received_pay, null);
			break;
		case IMMessageItem.LIGHT_CASE:
			view = role == ROLE_DOCTOR?
					inflater.inflate(R.layout.row_sent_pay_light_case, null):inflater.inflate(R.layout.row_received_light_case, null);
			break;
		
		default:
			break;
		}

		return view;
	}

	/**
	 * 录音播放
	 */

	class VoicePlayListener implements View.OnClickListener {

		private ImageView iv;
		private IMMessageItem item;
		private MediaPlayer mediaPlayer;
		private String filePath;
		private AnimationDrawable voiceAnimation = null;
		/**
		 * True means idle, so the next click plays; false means this listener's clip is playing,
		 * so the next click stops it.
		 */
		private boolean playStatus = true;

		public VoicePlayListener(ImageView iv,IMMessageItem item) {
			this.iv = iv;
			this.item = item;
			this.filePath = item.getVoiceMessage().getFilePath();
		}

		@Override
		public void onClick(View v) {
			// 播放或停止声音
			if (playStatus) {
				
				// Stops any other clip first, so at most one tracked clip plays.
				if(currPlayListener!=null){
					currPlayListener.stopPlayVoice();
				}
				
				playVoice(filePath);
				// playStatus is false only if playVoice started playback; after a failure it stays
				// true.
				if (!playStatus) {
					currPlayListener = this;
				}
			} else if (!playStatus) {
				stopPlayVoice();
			}
		}

		public void playVoice(String filePath) {

			// Turns the speaker on and plays on the ring stream, so clips play aloud rather than
			// through the earpiece.
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			mediaPlayer = new MediaPlayer();
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);

			try {
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.prepare();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// The player is released and nulled before stopPlayVoice, so that method
						// does not stop or release it a second time.
						mediaPlayer.release();
						mediaPlayer = null;
						stopPlayVoice();
					}

				});
				mediaPlayer.start();
				showAnimation();
				playStatus = false;
				currPlayListener = this;
			} catch (Exception e) {
				// After a failed start the player is freed and tracking cleared; playStatus stays
				// true, so the next tap tries again.
				mediaPlayer.release();
				mediaPlayer = null;
				currPlayListener = null;
				ToastUtils.showErrorToast(context,  R.string.voice_error);
			}
		}

		/**
		 * Stops the animation, puts back the static icon for the message's direction, stops and
		 * releases the player, and rebinds the list. Then it marks this listener idle and clears
		 * the tracked clip.
		 */
		public void stopPlayVoice() {
			
			if (voiceAnimation != null) {
				voiceAnimation.stop();
			}
			if(!userName.toLowerCase().equals(item.getFromUserName().toLowerCase())){
			       iv.setImageResource(R.drawable.chatfrom_voice_playing);
			}else {
			       iv.setImageResource(R.drawable.chatto_voice_playing);
			}
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			IMMessageAdapter.this.notifyDataSetChanged();
			playStatus = true;
			currPlayListener = null;
		}

		// 显示语音图标按钮动画
		private void showAnimation() {
			// 播放动画
			if(userName.toLowerCase().equals(item.getFromUserName().toLowerCase())){
				// The animation resource depends on direction, as in stopPlayVoice; the cast below
				// needs the resource to be an AnimationDrawable.
				iv.setImageResource(R.anim.voice_to_icon);
			}else {
				iv.setImageResource(R.anim.voice_from_icon);
			}
			voiceAnimation = (AnimationDrawable) iv.getDrawable();
			voiceAnimation.start();
		}
	}

	/**
	 * Each layout fills only the fields whose ids it has; the others stay null. item holds the
	 * message the row shows now.
	 */
	public static class ViewHolder {
		ImageView iv;
		ImageView iv_avatar;
		TextView tv;
		ProgressBar pb;
		ImageView staus_iv;
		IMMessageItem item;
		ImageView playBtn;
		TextView tv_usernick;
		ImageView iv_read_status;// 已读､未读2种状态
		TextView tv_ack;
		TextView tv_delivered;
		TextView timestamp;
		LinearLayout ll_container;
		TextView tv_file_download_state;
		TextView tv_file_name;
		TextView tv_file_size;
		TextView timeLength;
		TextView size;
		LinearLayout container_status_btn;

	}

	public int getPayState() {
		return payState;
	}

	/**
	 * Does not notify the list; rows reflect the new state only when they are next bound.
	 */
	public void setPayState(int payState) {
		this.payState = payState;
	}

	/**
	 * Called from the handle methods on every bind of a sent item, according to its send state,
	 * with an empty string as the extra argument.
	 */
	interface ImmessageSendListener {

		void onFail(IMMessageItem item, Object... objects);

		void onProgress(IMMessageItem item, Object... objects);

		void onSuccess(IMMessageItem item, Object... objects);

	}

	/**
	 * Called once loadHistoryMsgs has replaced the list and notified the view, before receiving
	 * starts.
	 */
	interface LoadHistoryListener {
		public void endLoad();
	}

	/**
	 * Called by sendIMMessage only after an item is appended to a chat that already has an id.
	 */
	interface AdapterRefrushListener {
		public void isRefrush();
	}

}
