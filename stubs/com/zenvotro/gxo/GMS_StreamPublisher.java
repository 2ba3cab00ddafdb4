// Stand-in for the host platform's message service (com.zenvotro.gxo): sends messages on a stream.
package com.zenvotro.gxo;

public class GMS_StreamPublisher {
	private final GMS_Stream m_stream;

	GMS_StreamPublisher(GMS_Stream stream) {
		m_stream = stream;
	}

	/** Type 1 gives a text message and type 3 an object message; the mode is not used in-process. */
	public GMS_Message createMessage(short mode, short type) throws GXO_Exception {
		if (type == 1)
			return new GMS_TextMessage();
		if (type == 3)
			return new GMS_ObjectMessage();
		throw new GXO_Exception("unknown message type " + type);
	}

	public void broadcast(GMS_Message message) {
		m_stream.deliver(message, null);
	}

	public void sendMessage(GMS_Message message, GMS_Destination destination) {
		m_stream.deliver(message, destination);
	}

	/** The one selector this service has, whatever the name. */
	public GMS_UserDestinationSelector createDestinationSelector(String name) {
		return new GMS_UserDestinationSelector();
	}
}
