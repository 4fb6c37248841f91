// Stand-in setting for the Facebook SDK stand-in (no such class in the real SDK), written for this project: the local identity that signing in gives.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public final class LocalUser {

	private static String id;
	private static String name;
	private static String email;
	private static String friends;

	private LocalUser() {
	}

	/** Sets the identity; a null argument falls back to its system property (fb.user.id, fb.user.name, fb.user.email, fb.user.friends). */
	public static synchronized void set(String userId, String userName, String userEmail, String friendIds) {
		id = userId;
		name = userName;
		email = userEmail;
		friends = friendIds;
	}

	public static synchronized String id() {
		return id != null ? id : System.getProperty("fb.user.id", "100001");
	}

	public static synchronized String name() {
		return name != null ? name : System.getProperty("fb.user.name", "Local User");
	}

	public static synchronized String email() {
		return email != null ? email : System.getProperty("fb.user.email", "local.user@example.com");
	}

	/** The friends' ids, from a comma-separated list. */
	public static synchronized List<String> friendIds() {
		String list = friends != null ? friends : System.getProperty("fb.user.friends", "100002,100003");
		List<String> ids = new ArrayList<String>();
		for (String friendId : list.split(",")) {
			if (friendId.trim().length() > 0) {
				ids.add(friendId.trim());
			}
		}
		return ids;
	}
}
