// Stand-in for the host platform's sharedlet services (com.zenvotro.sharedlet): the session's own user.
package com.zenvotro.sharedlet;

import com.zenvotro.concepts.User;

public class SessionManager {
	private final User m_myUser;

	public SessionManager(User myUser) {
		m_myUser = myUser;
	}

	public User getMyUser() {
		return m_myUser;
	}
}
