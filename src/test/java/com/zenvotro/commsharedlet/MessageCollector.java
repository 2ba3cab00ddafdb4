package com.zenvotro.commsharedlet;

import com.zenvotro.concepts.UserID;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.sharedlet.CommunicationService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A peer's subscriber in tests: keeps every message that reaches it.
 */
class MessageCollector implements GMS_MessageListener
{
    List<GMS_Message> m_messages = new CopyOnWriteArrayList<GMS_Message>();

    /** Subscribes to the named stream, as the given user or, with null, as no user. */
    static MessageCollector subscribe(CommunicationService service, String streamName,
        String userID)
    {
        GMS_Stream stream = service.createStream(streamName);
        MessageCollector collector = new MessageCollector();
        (userID == null ? stream.createSubscriber()
            : stream.createSubscriber(new UserID(userID))).setMessageListener(collector);
        return collector;
    }

    public void onMessage(GMS_Message message)
    {
        m_messages.add(message);
    }

    public void onRequest(GMS_Message message, GMS_MessageReplyer replyer)
    {
    }

    /** The messages whose property has the value. */
    List<GMS_Message> with(String property, String value)
    {
        List<GMS_Message> found = new ArrayList<GMS_Message>();
        for (GMS_Message message : m_messages)
        {
            if (value.equals(message.getProperty(property)))
                found.add(message);
        }
        return found;
    }
}
