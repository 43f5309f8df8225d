// Stand-in for the IM client library (2.x): the local store of one conversation. It holds the
// messages put into it in order, finds them by id, and counts those from other users as unread.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMConversation {
	private final String username;
	private final Map<String, EMMessage> messages = new LinkedHashMap<String, EMMessage>();
	private int unreadMsgCount;

	EMConversation(String username) {
		this.username = username;
	}

	public synchronized void addMessage(EMMessage message) {
		messages.put(message.getMsgId(), message);
		String from = message.getFrom();
		if (from != null && !from.equals(EMChatManager.getInstance().getCurrentUser())) {
			unreadMsgCount++;
		}
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages.values());
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	synchronized void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}

	synchronized EMMessage getMessage(String msgId) {
		return messages.get(msgId);
	}
}
