// Stand-in for the host platform's message service (com.zenvotro.gxo): where a message is sent, a user.
package com.zenvotro.gxo;

import com.zenvotro.concepts.UserID;

public class GMS_Destination {
	final UserID m_userID;

	GMS_Destination(UserID userID) {
		m_userID = userID;
	}
}
