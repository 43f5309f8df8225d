// Stand-in for the IM client library (2.x): a chat group, known by its id.
package com.easemob.chat;

public class EMGroup {
	private final String groupId;

	EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}
}
