// Stand-in for the IM client library (2.x): the group manager. With no chat server on this
// machine, a group exists once a group message has been sent to it; any other id is unknown.
// No group changes either, so no listener is ever called.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	private final Map<String, EMGroup> groups = new HashMap<String, EMGroup>();

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void addGroupChangeListener(GroupChangeListener listener) {
	}

	public void removeGroupChangeListener(GroupChangeListener listener) {
	}

	public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		EMGroup group = groups.get(groupId);
		if (group == null) {
			throw new EaseMobException("group does not exist: " + groupId);
		}
		return group;
	}

	synchronized void groupUsed(String groupId) {
		if (!groups.containsKey(groupId)) {
			groups.put(groupId, new EMGroup(groupId));
		}
	}
}
