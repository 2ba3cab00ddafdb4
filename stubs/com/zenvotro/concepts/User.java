// Stand-in for the host platform's user concepts (com.zenvotro.concepts): a session's user.
package com.zenvotro.concepts;

import java.io.Serializable;

public class User implements Serializable {
	private final UserID m_userID;

	public User(UserID userID) {
		m_userID = userID;
	}

	public UserID getUserID() {
		return m_userID;
	}
}
