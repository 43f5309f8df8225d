// Stand-in for the IM client library (2.x): one chat message. A message made for sending is
// from the signed-in user and gets a unique id and the time it was made.
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {
	public enum Type {
		TXT, IMAGE, VOICE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	private final String msgId;
	private final long msgTime;
	private final String from;
	private String to;

	private EMMessage(Type type, String from) {
		this.type = type;
		this.from = from;
		this.msgId = UUID.randomUUID().toString();
		this.msgTime = System.currentTimeMillis();
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, EMChatManager.getInstance().getCurrentUser());
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	ChatType getChatType() {
		return chatType;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public String getFrom() {
		return from;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
