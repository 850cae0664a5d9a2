/*
 * Stand-in for the Easemob chat UI's contact table: the contacts are kept in memory.
 */
package com.easemob.chatuidemo.db;

import android.content.Context;

import com.easemob.chatuidemo.domain.User;

import java.util.ArrayList;
import java.util.List;

public class UserDao {
	private static final List<User> contacts = new ArrayList<User>();

	public UserDao(Context context) {
	}

	public void saveContactList(List<User> users) {
		synchronized (contacts) {
			contacts.clear();
			contacts.addAll(users);
		}
	}

	public List<User> getContactList() {
		synchronized (contacts) {
			return new ArrayList<User>(contacts);
		}
	}
}
