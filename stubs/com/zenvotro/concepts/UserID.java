// Stand-in for the host platform's user concepts (com.zenvotro.concepts): a user's ID.
package com.zenvotro.concepts;

import java.io.Serializable;

public class UserID implements Serializable {
	private final String m_id;

	public UserID(String id) {
		m_id = id;
	}

	public String getID() {
		return m_id;
	}

	public boolean equals(Object other) {
		return other instanceof UserID && ((UserID) other).m_id.equals(m_id);
	}

	public int hashCode() {
		return m_id.hashCode();
	}
}
