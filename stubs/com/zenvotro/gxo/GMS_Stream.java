// Stand-in for the host platform's message service (com.zenvotro.gxo): a named stream that routes its
// messages in this process, synchronously on the sender's thread.
package com.zenvotro.gxo;

import com.zenvotro.concepts.UserID;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GMS_Stream {
	private final List<GMS_StreamSubscriber> m_subscribers = new CopyOnWriteArrayList<>();

	public GMS_StreamPublisher createPublisher() throws GXO_AccessDeniedException {
		return new GMS_StreamPublisher(this);
	}

	/** A subscriber of no user: it gets broadcasts only. */
	public GMS_StreamSubscriber createSubscriber() {
		return createSubscriber(null);
	}

	/** For peers: a subscriber that also gets what is sent to the given user. */
	public GMS_StreamSubscriber createSubscriber(UserID userID) {
		GMS_StreamSubscriber subscriber = new GMS_StreamSubscriber(userID);
		m_subscribers.add(subscriber);
		return subscriber;
	}

	public GMS_Destination findDestination(GMS_UserDestinationSelector selector) {
		return new GMS_Destination(selector.m_userID);
	}

	/** Hands the message to every subscriber, or with a destination to that user's subscribers. */
	void deliver(GMS_Message message, GMS_Destination destination) {
		for (GMS_StreamSubscriber subscriber : m_subscribers) {
			if (destination == null || destination.m_userID != null
					&& destination.m_userID.equals(subscriber.m_userID))
				subscriber.deliver(message);
		}
	}
}
