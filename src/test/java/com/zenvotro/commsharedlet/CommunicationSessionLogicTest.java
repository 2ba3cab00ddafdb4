/*
 * Tests CommunicationSessionLogic through the stub message service, whose delivery is synchronous,
 * so results are asserted straight after sending. Peers send on the private stream; the logic
 * rebroadcasts textchat messages on the public stream, records them as history lines, and answers
 * a "request" object message by sending an "update" text only to the requesting user. Collectors
 * subscribed with no user get broadcasts alone, while user-bound ones also get messages addressed
 * to them. Each test calls init itself, so it can set up streams or collectors before or after.
 */
package com.zenvotro.commsharedlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenvotro.concepts.User;
import com.zenvotro.concepts.UserID;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CommunicationService;

import org.junit.Before;
import org.junit.Test;

public class CommunicationSessionLogicTest
{
    static final String PUBLIC = "application/x-sharedlet-communication/public";

    static final String PRIVATE = "application/x-sharedlet-communication/private";

    private CommunicationService m_service = new CommunicationService();

    /**
     * A fresh logic per test; setUp only binds the service, and each test calls init at the point
     * it needs.
     */
    private CommunicationSessionLogic m_logic = new CommunicationSessionLogic();

    @Before
    public void setUp()
    {
        ContextManager.getInitialContext().bind("services/CommunicationService", m_service);
    }

    @Test
    public void initFindsExistingStreamsAndListensOnThePrivateOne() throws Exception
    {
        // Both streams exist before init and must still be the same objects after it, so init has
        // to reuse them rather than replace them.
        GMS_Stream existingPublic = m_service.createStream(PUBLIC);
        GMS_Stream existingPrivate = m_service.createStream(PRIVATE);
        MessageCollector everyone = MessageCollector.subscribe(m_service, PUBLIC, null);
        m_logic.init(ContextManager.getInitialContext());

        assertSame(existingPublic, m_service.findStream(PUBLIC));
        assertSame(existingPrivate, m_service.findStream(PRIVATE));
        sendTextchat("bob", "hi");
        assertEquals(1, everyone.with("messagetype", "textchat").size());
    }

    @Test
    public void textchatIsBroadcastAndKeptAsHistoryLines() throws Exception
    {
        m_logic.init(ContextManager.getInitialContext());
        MessageCollector everyone = MessageCollector.subscribe(m_service, PUBLIC, null);
        MessageCollector bob = MessageCollector.subscribe(m_service, PUBLIC, "bob");

        sendTextchat("bob", "hi");
        sendTextchat("carol", "yo");
        // Type 1 gives a text message; a non-textchat message on the private stream must not be
        // rebroadcast, which is why only 2 messages reach everyone.
        GMS_TextMessage other = (GMS_TextMessage) publisher().createMessage((short) 1, (short) 1);
        other.setProperty("messagetype", "update");
        publisher().broadcast(other);

        assertEquals(2, everyone.m_messages.size());
        GMS_TextMessage first = (GMS_TextMessage) everyone.m_messages.get(0);
        assertEquals("textchat", first.getProperty("messagetype"));
        assertEquals("bob", first.getProperty("username"));
        assertEquals("id-bob", first.getProperty("userid"));
        assertEquals("hi", first.getText());

        request("bob");
        GMS_TextMessage update = (GMS_TextMessage) bob.with("messagetype", "update").get(0);
        // History is one "username: text" line per textchat in arrival order, joined by a newline,
        // and the ignored update message is left out.
        assertEquals("bob: hi\ncarol: yo", update.getText());
    }

    @Test
    public void historyGoesToTheRequestingUserAlone() throws Exception
    {
        m_logic.init(ContextManager.getInitialContext());
        MessageCollector everyone = MessageCollector.subscribe(m_service, PUBLIC, null);
        MessageCollector bob = MessageCollector.subscribe(m_service, PUBLIC, "bob");
        MessageCollector carol = MessageCollector.subscribe(m_service, PUBLIC, "carol");

        request("bob");

        assertEquals(1, bob.m_messages.size());
        assertEquals("update", bob.m_messages.get(0).getProperty("messagetype"));
        // With no textchat yet, the history text is empty rather than null.
        assertEquals("", ((GMS_TextMessage) bob.m_messages.get(0)).getText());
        // The update goes to bob alone: carol's collector and the one with no user get nothing.
        assertTrue(carol.m_messages.isEmpty());
        assertTrue(everyone.m_messages.isEmpty());
    }

    private GMS_StreamPublisher publisher() throws Exception
    {
        // A new publisher each call; the private stream must already exist, which init ensures in
        // every test here.
        return m_service.findStream(PRIVATE).createPublisher();
    }

    private void sendTextchat(String userName, String text) throws Exception
    {
        GMS_TextMessage msg = (GMS_TextMessage) publisher().createMessage((short) 1, (short) 1);
        msg.setProperty("messagetype", "textchat");
        msg.setProperty("username", userName);
        msg.setProperty("userid", "id-" + userName);
        msg.setText(text);
        publisher().broadcast(msg);
    }

    private void request(String userID) throws Exception
    {
        // Type 3 gives an object message, which carries the requesting User.
        GMS_ObjectMessage msg = (GMS_ObjectMessage) publisher().createMessage((short) 0, (short) 3);
        msg.setProperty("messagetype", "request");
        msg.setObject(new User(new UserID(userID)));
        publisher().broadcast(msg);
    }
}
