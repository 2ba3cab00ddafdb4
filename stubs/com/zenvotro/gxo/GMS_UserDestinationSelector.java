// Stand-in for the host platform's message service (com.zenvotro.gxo): selects the destination of a user.
package com.zenvotro.gxo;

import com.zenvotro.concepts.UserID;

public class GMS_UserDestinationSelector {
	UserID m_userID;

	public void setUserID(UserID userID) {
		m_userID = userID;
	}
}
