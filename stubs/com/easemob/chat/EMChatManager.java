// Stand-in for the IM client library (2.x): sign-in, conversations and sending. The chat
// service is a sign-in service with no server here: login accepts any non-empty user name and
// password, and a message is sent once the user is signed in and its file (if any) exists.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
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
			callback.onError(1, "user name or password is empty");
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
		return EMChat.getInstance().getAppContext().getPackageName() + ".NEW_MESSAGE";
	}

	/**
	 * This stub calls back at once on the caller's thread and gives a file body a single
	 * onProgress(100), while the real client sends in the background and reports upload progress
	 * as it goes.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (currentUser == null) {
			callback.onError(2, "not logged in");
			return;
		}
		if (message.getBody() instanceof FileMessageBody) {
			if (!new File(((FileMessageBody) message.getBody()).getLocalUrl()).isFile()) {
				callback.onError(3, "file not found");
				return;
			}
			callback.onProgress(100, null);
		}
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			EMGroupManager.getInstance().groupUsed(message.getTo());
		}
		callback.onSuccess();
	}
}
