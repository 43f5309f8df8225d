/*
 * Wraps the Easemob chat SDK in one shared instance that logs in and out, sends and receives group
 * messages, records voice, and controls notifications. initIM must run before the recording
 * methods, because it stores the context and creates the wake lock that startRecord and stopRecord
 * use. The fields context, voiceRecorder, receiver and wakeLock are shared by every caller of the
 * singleton. Incoming and stored SDK messages are turned into IMMessageItem objects, and text
 * bodies are parsed as TextMessage JSON to choose the item type. Results go back through
 * IMRequestCallBack as one of the integer codes below plus a payload.
 */
package com.welrinia.common.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;

import com.welrinia.R;
import com.welrinia.common.dialog.NiftyDialogBuilder;
import com.welrinia.common.util.AlertUtils;
import com.welrinia.common.util.ToastUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.VoiceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IMManage {
	/**
	 * Tag given to the wake lock that initIM creates.
	 */
	public static final String POWER_TYPE ="ASK_APP";
	/**
	 * The codes 101 to 115 are passed as the first argument of IMRequestCallBack so one callback
	 * can tell the operations apart; each value is distinct.
	 */
	public static final int LOGIN_IN_SUCCESS=101;//登录成功
	public static final int LOGIN_IN_FAIL=102;//登录失败
	
	public static final int BACK_SENDMSG_SUCCESS=103;//给发送方
	public static final int BACK_SENDMSG_FAIL=104;
	
	public static final int RECORD_ON=105;//录音中
	public static final int RECORD_START_SUCCESS=106;//录音成功
	public static final int RECORD_START_FAIL=107;//录音失败
	public static final int RECORD_START_FAIL_ISEXIST=108;
	public static final int RECORD_STOP_SUCCESS=109;
	public static final int RECORD_STOP_FAIL_UNEXIST=110;
	
	public static final int LOGIN_OUT_SUCCESS=111;
	public static final int LOGIN_OUT_FAIL=112;
	
	public static final int REVIECE_SUCCESS=113; //回传给消息接收的
	public static final int REVICE_FAIL=114;

	public static final int SEND_PROGRESS=115; //给收到的消息
	
	/**
	 * Created lazily by newInstance and then reused for the life of the process.
	 */
	private static IMManage imManage= null;
	
	private Context context;
	private VoiceRecorder voiceRecorder;
	
	private BroadcastReceiver receiver;
	private PowerManager.WakeLock wakeLock;
	
	
	private IMManage(){
		
	}
	
	/**
	 * Synchronized so that two threads calling first at the same moment still share one instance;
	 * despite the name, every later call returns that same object.
	 */
	public static synchronized IMManage newInstance(){
		if(imManage==null){
			imManage=new IMManage();
		}
		return imManage;
	}
	
	/**
	 * 初始化聊天
	 * @param context
	 */
	public void initIM(Context context){
		
		// The stored context is used later by startRecord, which passes it to the recorder, and by
		// stopRecord, which reads a string resource and shows a toast.
		setContext(context);
		//初始化
		EMChat.getInstance().init(context);
		EMChat.getInstance().setDebugMode(true);//在做打包混淆时，关闭debug模式，避免消耗不必要的资源
		
		PowerManager manager=(PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A dim screen wake lock keeps the device awake while recording; startRecord acquires it
		// and stopRecord releases it.
		wakeLock=manager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, POWER_TYPE);
		
	}
	
	/**
	 * 启动imManage
	 */
	public void startIM(){
		EMChat.getInstance().setAppInited();
		
	}
	
	/**
	 * 设置是否收到消息的通知
	 * @param hasOpen
	 */
	public void receivedNewMsg(boolean hasOpen){
		//获取push设置
		EMChatOptions chatOptions=EMChatManager.getInstance().getChatOptions();
		//设置notification 是否可用
		chatOptions.setNotificationEnable(hasOpen);
		//设置后台通知是否可用
		chatOptions.setShowNotificationInBackgroud(hasOpen);
	}
	
	/**
	 * 注册消息通知
	 * @param config
	 */
	public void initNotification(final NotificationConfig config){
		EMChatOptions options=EMChatManager.getInstance().getChatOptions();
		// The message argument is ignored, so every notification shows the same title, content and
		// icon taken from config.
		options.setNotifyText(new OnMessageNotifyListener() {
			
			@Override
			public String onSetNotificationTitle(EMMessage arg0) {
				return config.getTitle();
			}
			
			@Override
			public String onNewMessageNotify(EMMessage arg0) {
				return config.getContent();
			}
			
			@Override
			public String onLatestMessageNotify(EMMessage arg0, int arg1, int arg2) {
				return config.getContent();
			}
			
			
			@Override
			public int onSetSmallIcon(EMMessage arg0) {
				return config.getIcon();
			}
		});
		options.setShowNotificationInBackgroud(true);//后台开启通知接收
		
		
		// Tapping any notification opens the intent supplied by config, whatever message it came
		// from.
		options.setOnNotificationClickListener(new OnNotificationClickListener() {
			@Override
			public Intent onNotificationClick(EMMessage message) {
				return config.getIntent();
			}
		});
	}
	
	/**
	 * 监听群成员的变化的事件
	 * @param adapter
	 */
	public void groupEventListener(final IMMessageAdapter adapter){
		// Each call registers another listener. A listener removes itself when a group is
		// destroyed after its chat screen has finished.
		EMGroupManager.getInstance().addGroupChangeListener(new GroupChangeListener() {
			//用户已经从群聊中移除
			@Override
			public void onUserRemoved(String arg0, String arg1) {
				
			}
			
			@Override
			public void onInvitationReceived(String arg0, String arg1, String arg2, String arg3) {
			}
			
			@Override
			public void onInvitationDeclined(String arg0, String arg1, String arg2) {
			}
			
			@Override
			public void onInvitationAccpted(String arg0, String arg1, String arg2) {
			}
			
			@Override
			public void onGroupDestroy(final String groupId, String arg1) {
				// The dialog is shown only while the chat screen is still open and the destroyed
				// group is the one it shows; runOnUiThread moves the dialog onto that screen's UI
				// thread.
				if(adapter!=null&&!adapter.context.isFinishing()){
					if(adapter.chartId!=null&&adapter.chartId.equals(groupId)){
						adapter.context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The first button closes the chat screen; the second clears
								// chartId, so later destroy events no longer match this adapter.
								AlertUtils.alert(adapter.context, R.string.chat_group_destory, new NiftyDialogBuilder.OnToastBtnClicked() {
									@Override
									public void onToastBtnClicked() {
										adapter.context.finish();
									}
								}, new NiftyDialogBuilder.OnToastBtnClicked() {
									@Override
									public void onToastBtnClicked() {
										adapter.chartId="";//销毁聊天
									}
								});
							}
						});
					}
				}else{
					//如果聊天界面已经退出，那就移除监听
					EMGroupManager.getInstance().removeGroupChangeListener(this);
				}
				
			}
			
			@Override
			public void onApplicationReceived(String arg0, String arg1, String arg2, String arg3) {
				
			}
			
			@Override
			public void onApplicationAccept(String arg0, String arg1, String arg2) {
			}
			
			@Override
			public void onApplicationDeclined(String arg0, String arg1, String arg2, String arg3) {
			}

		});
	}
	
	/**
	 * 通过groupId来获取未读消息的数量
	 * @param groupId
	 * @return
	 */
	public int getUnReadMesCount(String groupId){
		// Reads the unread count of the SDK conversation stored under this group id.
		EMConversation emConversation=EMChatManager.getInstance().getConversation(groupId);
		return emConversation.getUnreadMsgCount();
	}
	
	/**
	 * 重置聊天中未读的消息的数量
	 */
	public void resetUnReadMesCount(){
		// Clears the unread counts of all conversations, not only one group.
		EMChatManager.getInstance().resetAllUnreadMsgCount();
	}
	
	/**
	 * 登录聊天
	 * @param userId
	 */
	public void loginIM(String userId,String passWord,final IMRequestCallBack callBack){
		//调用sdk登录方法登录聊天服务器
		EMChatManager.getInstance().login(userId, passWord, new EMCallBack() {
			//登陆成功的回调
			@Override
			public void onSuccess() {
				if(callBack!=null){
					// Success and failure carry an empty string as payload; only the code tells
					// what happened.
					callBack.onSuccess(LOGIN_IN_SUCCESS, "");
				}
				
			}
			
			@Override
			public void onProgress(int arg0, String arg1) {
				
			}
			
			//登陆错误的回调
			@Override
			public void onError(int arg0, String arg1) {
				if(callBack!=null){
					callBack.onFaild(LOGIN_IN_FAIL, "");
				}
			}
		});
	}
	
	/**
	 * 获取当前聊天对话中所有的历史消息
	 * @param userName 登录用户id
	 * @param chartId 聊天组id
	 * @return
	 */
	public List<IMMessageItem> getAllHistoryMsgs(String userName,String chartId){
		//获取当前会话
		EMConversation emConversation=EMChatManager.getInstance().getConversation(chartId);
		//获取当前会话的所有消息
		List<EMMessage> ems=emConversation.getAllMessages();
		// Items keep the order in which getAllMessages returns them.
		List<IMMessageItem> mes=new ArrayList<>();
		//便利所有消息，把聊天的信息的封装至对象中
		for(EMMessage em:ems){
			IMMessageItem item=new IMMessageItem();
			item.setFromUserName(em.getFrom());
			item.setSend(false);//消息全部当做接收
			item.setSendState(IMMessageItem.SEND_SUCCESS);
			item.setMsgTime(em.getMsgTime()+"");
			//分辨消息的类型
			
			if(em.getType()==EMMessage.Type.TXT){
				//文本
				TextMessage textMessage=new TextMessage(((TextMessageBody)em.getBody()).getMessage());
				item.setMessage(textMessage);
				// Maps the TextMessage type to an item type: for example, JSON with type 2 gives
				// PAY (4), type 3 gives LIGHT_CASE (5), and type 1 gives TEXT (1); any other value
				// leaves the item type null.
				switch(textMessage.getType()){
				case TextMessage.LIGHT_CASE_MSG: item.setType(IMMessageItem.LIGHT_CASE); break;
				case TextMessage.PAY_MSG: item.setType(IMMessageItem.PAY); break;
				case TextMessage.PUB_MSG: item.setType(IMMessageItem.TEXT); break;
				}
			}else if(em.getType()==EMMessage.Type.IMAGE){
				//图片
				ImageMesage img=new ImageMesage();
				// Images sent by the logged in user use the local file path, while other senders'
				// images use the thumbnail URL.
				if(userName.equals(em.getFrom())){
					//自己发送的 
					img.setFilePath(((ImageMessageBody)em.getBody()).getLocalUrl());
				}else{
					//别人发送的
					img.setFilePath(((ImageMessageBody)em.getBody()).getThumbnailUrl());
				}
				item.setMessage(img);
				item.setType(IMMessageItem.IMAGE);//设置图片类型
			}else if(em.getType()==EMMessage.Type.VOICE){
				//语音
				VoiceMessage voice=new VoiceMessage();
				// Voice items always take the local file path and the length in the SDK body,
				// whoever sent them.
				voice.setFilePath(((VoiceMessageBody)em.getBody()).getLocalUrl());
				voice.setLenght(((VoiceMessageBody)em.getBody()).getLength());
				item.setMessage(voice);
				item.setType(IMMessageItem.VOICE);
			}
			// Messages of any other SDK type are still added, with no payload and a null type.
			mes.add(item);
		}
		return mes;
	}
	
	/**
	 * 接收消息
	 */
	public void receiveMessage(Context context,final IMRequestCallBack callBack){
		
		// Any earlier receiver is removed first, so at most one message receiver is registered at
		// a time and the latest callback replaces the older one.
		unRegisterBroadcast(context);
		IntentFilter filter=new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Gives this receiver priority 3 among receivers for the SDK's new message broadcast.
		filter.setPriority(3);
		receiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context arg0, Intent intent) {
				// The broadcast only carries the message id and sender; the full message is then
				// looked up in the SDK by that id.
				String msgId=intent.getStringExtra("msgid");
				String msgFrom=intent.getStringExtra("from");
				//获取消息
				EMMessage message=EMChatManager.getInstance().getMessage(msgId);
				IMMessageItem item=new IMMessageItem();
				
				// For a group message, getTo is the group id, which lets the screen filter
				// messages for its own chat.
				item.setHxGroupId(message.getTo());//设置聊天组环信id
				
				item.setFromUserName(msgFrom);
				item.setSend(false);
				item.setSendState(IMMessageItem.SEND_SUCCESS);
				item.setMsgTime(message.getMsgTime()+"");
				if(message.getType()==EMMessage.Type.TXT){
					TextMessage textMessage=new TextMessage(((TextMessageBody)message.getBody()).getMessage());
					item.setMessage(textMessage);
					switch(textMessage.getType()){
					case TextMessage.LIGHT_CASE_MSG: item.setType(IMMessageItem.LIGHT_CASE); break;
					case TextMessage.PAY_MSG: item.setType(IMMessageItem.PAY); break;
					case TextMessage.PUB_MSG: item.setType(IMMessageItem.TEXT); break;
					}
				}else if(message.getType()==EMMessage.Type.IMAGE){
					ImageMesage image=new ImageMesage();
					// Received images always point at the thumbnail URL.
					image.setFilePath(((ImageMessageBody)message.getBody()).getThumbnailUrl());
					item.setMessage(image);
					item.setType(IMMessageItem.IMAGE);
				}else if(message.getType()==EMMessage.Type.VOICE){
					VoiceMessage voice=new VoiceMessage();
					voice.setFilePath(((VoiceMessageBody)message.getBody()).getLocalUrl());
					voice.setLenght(((VoiceMessageBody)message.getBody()).getLength());
					
					item.setMessage(voice);
					item.setType(IMMessageItem.VOICE);
				}else{
					// Unsupported types report REVICE_FAIL, and no item is delivered.
					if(callBack!=null){
						callBack.onFaild(REVICE_FAIL, "");
					}
					return ;
				}
				
				if(callBack!=null){
					// The built item is the single payload, for example a TEXT item whose message
					// is the parsed TextMessage.
					callBack.onSuccess(REVIECE_SUCCESS, item);
				}
				
			}
		};
		// Registered on the application context so it outlives the activity that asked for it; it
		// stays active until unRegisterBroadcast or the next receiveMessage call.
		context.getApplicationContext().registerReceiver(receiver, filter);
	
	}
	
	/**
	 * 取消接收消息的注册
	 * @param context
	 */
	public void unRegisterBroadcast(Context context){
		// The receiver is registered on the application context, so any caller's context can
		// unregister it. If unregistering throws, the error is swallowed and receiver keeps its
		// old value.
		try {
			// The null check makes a second unregister call do nothing.
			if(receiver!=null){
				context.getApplicationContext().unregisterReceiver(receiver);
				receiver=null;
			}
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * 开始录音
	 * @param gorupId
	 */
	public void startRecord(String gorupId,Handler  recordHandler, IMRequestCallBack callBack){
		// Only one recording can run at a time; a call while one is active reports
		// RECORD_START_FAIL and leaves that recording running.
		if(voiceRecorder!=null){
			if(callBack!=null){
				callBack.onFaild(RECORD_START_FAIL, "");
			}
			return ;
		}else{
			try{
				// The lock is taken before recording starts, and the catch block releases it if
				// starting fails.
				wakeLock.acquire();//获取电源锁
				voiceRecorder=new VoiceRecorder(recordHandler);
				voiceRecorder.startRecording(null, gorupId,context);
				if(callBack!=null){
					callBack.onSuccess(RECORD_START_SUCCESS, "");
				}
			}catch(Exception e){
				// On failure the lock is released and the recorder is discarded and cleared, so a
				// later startRecord can try again.
				if(wakeLock.isHeld()) wakeLock.release();
				voiceRecorder.discardRecording();
				voiceRecorder=null;
				//录音不可用
				if(callBack!=null){
					callBack.onFaild(RECORD_START_FAIL, "");
				}
			}
		}
	}
	
	/**
	 * 停止录音
	 */
	public void stopRecord(String groupId,IMRequestCallBack callBack){
		
		// Loaded before the checks below; this needs the context set by initIM.
		String tooShortText=context.getResources().getString(R.string.The_recording_time_is_too_short);
		// The lock is released first, on every path through this method, including when no
		// recorder exists.
		if(wakeLock.isHeld()) wakeLock.release();
		
		
		// Stopping without an active recording reports RECORD_STOP_FAIL_UNEXIST.
		if(voiceRecorder==null){
			if(callBack!=null){
				callBack.onFaild(RECORD_STOP_FAIL_UNEXIST, "");
			}
			return ;
		}
		int length=0;
		try {
			// If stopping fails, the recorder is dropped and the caller is told.
			length=voiceRecorder.stopRecoding();
		} catch (Exception e) {
			//录音失败
			voiceRecorder=null;
			if(callBack!=null){
				// A failed stop is reported with the RECORD_START_FAIL code.
				callBack.onFaild(RECORD_START_FAIL, "");
			}
			return ;
		}

		// A length of zero or less shows the too short toast and clears the recorder, but calls
		// neither onSuccess nor onFaild.
		if(length<=0){
			ToastUtils.showTextToast(context, tooShortText);
			voiceRecorder=null;
		}else{
			// The VoiceMessage built here holds the length, file name and path, and is the value a
			// caller passes on to sendMessageVoice.
			String filePath=voiceRecorder.getVoiceFilePath();
			String fileName=voiceRecorder.getVoiceFileName(groupId);
			VoiceMessage voice=new VoiceMessage();
			voice.setLenght(length);
			voice.setFileName(fileName);
			voice.setFilePath(filePath);
			if(callBack!=null){
				callBack.onSuccess(RECORD_STOP_SUCCESS,voice);
			}
			// Clearing the recorder after a successful stop allows the next startRecord.
			voiceRecorder=null;
		}
		
		
	}
	
	/**
	 * 发送文本消息 需要验证是否登录
	 * @param userName 自己的userName
	 * @param toGroupId 发送给toWho的环信id
	 */
	public void sendMessageText(TextMessage textMessage,String userName,String toGroupId,IMRequestCallBack callBack){
		// The text is sent as the TextMessage's JSON, for example {"type":1,"content":"hi"}, which
		// the receiving side parses back with the TextMessage(String) constructor.
		TextMessageBody txtBody=new TextMessageBody(textMessage.toJsonStr());
		EMMessage message=EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(txtBody);
		sendMessage(toGroupId, message,callBack);
	}
	
	/**
	 * 发送图片消息
	 * @param toGroupId 聊天组id
	 * @param filePath 图片路径
	 */
	public void sendMessageImg(String userName,String toGroupId,String filePath,IMRequestCallBack callBack){
		// The image body is built from the file at filePath.
		ImageMessageBody imgBody=new ImageMessageBody(new File(filePath));
		EMMessage message=EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		message.addBody(imgBody);
		sendMessage(toGroupId, message,callBack);
	}
	
	/**
	 * 发送语音消息
	 * @param userName 自己的userName,即发送方
	 * @param toGroupId 发送给toWho的环信id
	 */
	public void sendMessageVoice(String userName,String toGroupId,VoiceMessage voice,IMRequestCallBack callBack){
		// Uses the file path and length produced by stopRecord.
		VoiceMessageBody voiceBody=new VoiceMessageBody(new File(voice.getFilePath()), voice.getLenght());
		EMMessage message=EMMessage.createSendMessage(EMMessage.Type.VOICE);
		message.addBody(voiceBody);
		sendMessage(toGroupId, message,callBack);
	}
	
	/**
	 * 设置消息属性 发送消息
	 * @param toGroupId 聊天组的环信id
	 * @param message
	 * @param callBack
	 */
	public void sendMessage(String toGroupId, EMMessage message,final IMRequestCallBack callBack){
		EMConversation emConversation=EMChatManager.getInstance().getConversation(toGroupId);
		// Every message is sent as a group chat, with the group id as its receiver.
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setReceipt(toGroupId);
		
		// The message is stored in the local conversation before sending, so getAllHistoryMsgs
		// returns it even when sending later fails.
		emConversation.addMessage(message);//消息保存到本地
		
		//新建发送消息的监听事件
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			//发送错误的回调
			@Override
			public void onError(int arg0, String arg1) {
				if(callBack!=null){
					callBack.onFaild(BACK_SENDMSG_FAIL, "");
				}
			}
			//发送进度的回调
			@Override
			public void onProgress(int progress, String status) {
				if(callBack!=null){
					// progress is the SDK's progress value, passed as the single payload.
					callBack.onOther(SEND_PROGRESS, progress);
				}
			}
			//发送成功的回调
			@Override
			public void onSuccess() {
				if(callBack!=null){
					callBack.onSuccess(BACK_SENDMSG_SUCCESS, "");
				}
			}
		});
	}
	
	
	/**
	 * Returns true only when the SDK returns a group that has a non-null id; an EaseMobException
	 * counts as false.
	 */
	public boolean isExistGroup(String chatId){
		boolean isLiving=false;
		try {
			EMGroup  group= EMGroupManager.getInstance().getGroupFromServer(chatId);
			isLiving=(group!=null&&group.getGroupId()!=null);
		} catch (EaseMobException e) {
			isLiving=false;
		} 
		return isLiving;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * 退出 
	 * @param userName
	 * @param callBack
	 */
	public void exit(String userName,final IMRequestCallBack callBack){
		// Here the callback is called without a null check, so the caller must pass a non-null
		// one.
		EMChatManager.getInstance().logout(new EMCallBack() {
			
			@Override
			public void onSuccess() {
				callBack.onSuccess(LOGIN_OUT_SUCCESS, "");
			}
			
			@Override
			public void onProgress(int arg0, String arg1) {
			}
			
			@Override
			public void onError(int arg0, String arg1) {
				callBack.onFaild(LOGIN_OUT_FAIL, "");
			}
		});
	}
	
	/**
	 * Each method passes one of the codes above, plus a payload that is either an empty string, an
	 * IMMessageItem, a VoiceMessage or a progress value.
	 */
	public interface   IMRequestCallBack{
		//当前进程是异步的
		void onSuccess(int code,Object... objs);//成功回调
		void onOther(int code,Object... objs);//成功的其他回调
		void onFaild(int code,Object... objs);//失败回调
	}
	
}
