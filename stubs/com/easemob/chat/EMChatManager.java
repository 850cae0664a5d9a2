/*
 * Stand-in for the Easemob chat SDK's EMChatManager: the chat service is not rebuilt here. Sign-in
 * is accepted locally and remembered, so the app's code after a chat sign-in runs.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Calls onSuccess synchronously for any password, whereas Easemob's login checks with the chat
	 * server asynchronously.
	 */
	public void login(String user, String password, EMCallBack callback) {
		currentUser = user;
		callback.onSuccess();
	}

	public void logout(EMCallBack callback) {
		currentUser = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void loadAllConversations() {
	}

	public boolean updateCurrentUserNick(String nick) {
		return true;
	}
}
