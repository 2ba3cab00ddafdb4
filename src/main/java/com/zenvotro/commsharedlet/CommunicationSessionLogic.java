/*
 * Server-side chat logic that relays text chat and keeps a running transcript for later joiners.
 * init looks up the communication service, finds or creates a public and a private stream, and
 * registers this object as the listener on the private stream. onMessage then handles two kinds of
 * message. A "textchat" text message is rebroadcast on the public stream through broadcastMessage
 * and appended to m_textChat. A "request" object message carrying a User gets the transcript sent
 * to that user alone. Every message path relies on the fields init sets.
 */
package com.zenvotro.commsharedlet;

import com.zenvotro.concepts.User;
import com.zenvotro.gxo.GMS_Destination;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_StreamSubscriber;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.gxo.GMS_UserDestinationSelector;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.Context;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.SharedletSessionLogic;
import com.zenvotro.util.misc.LogManager;

/**
 * The CommunicationSessionLogic class implements the
 * SharedletSessionLogic interface.
 */

public class CommunicationSessionLogic implements SharedletSessionLogic,
		GMS_MessageListener {
	/**
	 * Transcript of every relayed chat line, in the form "name: text" with lines joined by
	 * newlines; it starts empty so the first line gets no leading newline.
	 */
	private String m_textChat = "";

	/**
	 * Kept so a single user's destination can be resolved when replying with the transcript.
	 */
	private GMS_Stream m_streamForPublic;

	private GMS_StreamPublisher m_publisherForPublic;

	private GMS_StreamPublisher m_publisherForPrivate;

	private GMS_StreamSubscriber m_subscriberForPrivate;

	/**
	 * Resumes sharedlet execution. Nothing to do here.
	 */
	public void resume() {
	}

	/**
	 * Suspends sharedlet execution. Nothing to do here.
	 */

	public void suspend() {
	}

	/**
	 * Initializes the sharedlet session logic.
	 * 
	 * @param c
	 *            the context for this session logic
	 * 
	 */

	public void init(Context c) {
		try {

			// Create publishers and the subscriber for the private stream
			CommunicationService commService = (CommunicationService) c
					.lookup("services/CommunicationService");

			// Find-or-create, so an existing stream of this type is reused rather than duplicated.
			m_streamForPublic = commService
					.findStream("application/x-sharedlet-communication/public");
			if (m_streamForPublic == null)
				m_streamForPublic = commService
						.createStream("application/x-sharedlet-communication/public");

			m_publisherForPublic = m_streamForPublic.createPublisher();

			GMS_Stream stream = commService
					.findStream("application/x-sharedlet-communication/private");
			if (stream == null)
				stream = commService
						.createStream("application/x-sharedlet-communication/private");

			// Registering this object means messages published on the private stream arrive in
			// onMessage.
			m_subscriberForPrivate = stream.createSubscriber();
			m_subscriberForPrivate.setMessageListener(this);

			m_publisherForPrivate = stream.createPublisher();

		} catch (Exception e) {
			// Any exception is logged and swallowed, so fields not yet assigned stay null.
			LogManager.err("Communication SessionLogic",
					"Unable to get comm service", e);
		}
	}

	/**
	 * Shuts down the sharedlet. Nothing to do here.
	 */

	public void shutdown() {
	}

	public void onMessage(GMS_Message m) {
		try {
			if (m instanceof GMS_TextMessage) {
				GMS_TextMessage msg = (GMS_TextMessage) m;

				// Assumes each message on the private stream carries a "messagetype" property.
				String messageType = (String) msg
						.getProperty("messagetype");
				if (messageType.equals("textchat")) {
					String userName = (String) msg
							.getProperty("username");
					String userID = (String) msg
							.getProperty("userid");
					String msgText = msg.getText();

					// Broadcast comes before the history update; for example, with history "ann:
					// hi", bob sending "yo" yields "ann: hi\nbob: yo".
					broadcastMessage(messageType, msgText, userName, userID);
					// keep the chat history for clients that join later
					if (m_textChat.length() <= 0)
						m_textChat = userName + ": " + msgText;
					else
						m_textChat = m_textChat + "\n" + userName + ": "
								+ msgText;
				}
			} else if (m instanceof GMS_ObjectMessage) {

				GMS_ObjectMessage msg = (GMS_ObjectMessage) m;

				String messageType = (String) msg
						.getProperty("messagetype");
				if (messageType.equals("request")) {
					// The payload of a request is the User who asked, whose ID picks the
					// recipient.
					User user = (User) msg.getObject();

					// send the chat history only to the requesting user
					GMS_TextMessage response = (GMS_TextMessage) m_publisherForPublic
							.createMessage((short) 0, (short) 1);
					response.setProperty("messagetype", "update");
					response.setText(m_textChat);
					// A user selector resolves to that user's destination on the public stream, so
					// the transcript is not broadcast to everyone.
					GMS_UserDestinationSelector selector = (GMS_UserDestinationSelector) m_publisherForPublic
							.createDestinationSelector("GMS_UserDestinationSelector");
					selector.setUserID(user.getUserID());
					GMS_Destination dst = m_streamForPublic
							.findDestination(selector);
					m_publisherForPublic.sendMessage(response, dst);

				}
			}
		} catch (GXO_Exception e) {
			// Only GXO_Exception is caught here; runtime exceptions propagate to the caller.
			LogManager.err("CommunicationSessionLogic", "error on message", e);
		}
	}

	public void onRequest(GMS_Message message, GMS_MessageReplyer replyer) {
	}

	/**
	 * Builds one text message carrying type, name and ID as properties and the text as its body,
	 * then broadcasts it on the public stream.
	 */
	public void broadcastMessage(String messageType, String messageText,
			String userName, String userID) {
		try {
			GMS_TextMessage msg = (GMS_TextMessage) m_publisherForPublic
					.createMessage((short) 1, (short) 1);
			msg.setProperty("messagetype", messageType);
			msg.setProperty("username", userName);
			msg.setProperty("userid", userID);
			msg.setText(messageText);
			m_publisherForPublic.broadcast(msg);
		} catch (GXO_Exception ex) {
			LogManager.err("Communication", "Unable to broadcast", ex);
		}
	}

}
