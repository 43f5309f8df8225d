// Stand-in for the IM client library (2.x): sign-in, conversations and sending. The chat
// service is a sign-in service with no server here: login accepts any non-empty user name and
// password, and a message is sent once the user is signed in and the message is complete.
package com.easemob.chat;

import android.content.Context;

import com.easemob.EMCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
	public static final int ERROR_INVALID_USER = 1;
	public static final int ERROR_NOT_LOGGED_IN = 2;
	public static final int ERROR_BAD_MESSAGE = 3;
	public static final int ERROR_FILE_NOT_FOUND = 4;

	private static final EMChatManager instance = new EMChatManager();

	private final EMChatOptions chatOptions = new EMChatOptions();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private volatile String currentUser;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void login(String userName, String password, EMCallBack callback) {
		if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
			callback.onError(ERROR_INVALID_USER, "user name or password is empty");
			return;
		}
		currentUser = userName;
		callback.onSuccess();
	}

	public void logout(EMCallBack callback) {
		currentUser = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	String getCurrentUser() {
		return currentUser;
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public synchronized void resetAllUnreadMsgCount() {
		for (EMConversation conversation : conversations.values()) {
			conversation.resetUnreadMsgCount();
		}
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversations.values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	/**
	 * The action of the ordered broadcast that tells of a new message, with the extras "msgid"
	 * and "from".
	 */
	public String getNewMessageBroadcastAction() {
		Context context = EMChat.getInstance().getAppContext();
		return (context != null ? context.getPackageName() : "com.easemob.chat") + ".NEW_MESSAGE";
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (currentUser == null) {
			callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
			return;
		}
		String to = message.getTo();
		if (message.getBody() == null || to == null || to.length() == 0) {
			callback.onError(ERROR_BAD_MESSAGE, "message has no body or no receiver");
			return;
		}
		if (message.getBody() instanceof FileMessageBody) {
			if (!new File(((FileMessageBody) message.getBody()).getLocalUrl()).isFile()) {
				callback.onError(ERROR_FILE_NOT_FOUND, "file not found");
				return;
			}
			callback.onProgress(100, null);
		}
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			EMGroupManager.getInstance().groupUsed(to);
		}
		callback.onSuccess();
	}
}
