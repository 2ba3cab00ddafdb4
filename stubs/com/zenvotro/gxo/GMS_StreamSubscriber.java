// Stand-in for the host platform's message service (com.zenvotro.gxo): receives a stream's messages.
package com.zenvotro.gxo;

import com.zenvotro.concepts.UserID;

public class GMS_StreamSubscriber {
	final UserID m_userID;

	private volatile GMS_MessageListener m_listener;

	GMS_StreamSubscriber(UserID userID) {
		m_userID = userID;
	}

	public void setMessageListener(GMS_MessageListener listener) {
		m_listener = listener;
	}

	void deliver(GMS_Message message) {
		GMS_MessageListener listener = m_listener;
		if (listener != null)
			listener.onMessage(message);
	}
}
