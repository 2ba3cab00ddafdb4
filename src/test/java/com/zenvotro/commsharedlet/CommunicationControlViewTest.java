/*
 * Drives CommunicationControlView through its Swing components, its stub audio control and message
 * collectors on the communication service's streams. setUp binds the services into the shared
 * initial context, marks talk capable and initialises the session logic before any view exists;
 * then it subscribes three collectors that later assertions read. Every view is made through
 * createView so tearDown can deactivate it. Work the view does on its own thread is awaited with
 * waitFor or a fixed sleep, while Swing events, slider changes and capability changes are
 * dispatched on the test thread and asserted at once.
 */
package com.zenvotro.commsharedlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenvotro.concepts.User;
import com.zenvotro.concepts.UserID;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CapabilitiesManager;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.SessionManager;
import com.zenvotro.util.ui.VolumeIndicator;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JSlider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each view is created as the host does: services bound and the session logic initialised first.
 */
public class CommunicationControlViewTest
{
    /**
     * The capability key that setCapable uses here to switch the view's talk capability on and
     * off.
     */
    static final String MIME = "application/x-sharedlet-communication";

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own service,
     * capabilities and collectors.
     */
    private CommunicationService m_service = new CommunicationService();

    private CapabilitiesManager m_capabilities = new CapabilitiesManager();

    private List<CommunicationControlView> m_views = new ArrayList<CommunicationControlView>();

    /**
     * Broadcasts on the auditorium private stream, where the view sends its "speak" messages.
     */
    private MessageCollector m_speak;

    /**
     * Broadcasts on the communication public stream, where the audio markers are expected.
     */
    private MessageCollector m_audio;

    /**
     * Subscribed as alice, so besides broadcasts it also gets messages sent to alice alone.
     */
    private MessageCollector m_phone;

    @Before
    public void setUp()
    {
        // Set before any view exists, so a new view starts with Talk and Hands Free enabled.
        m_capabilities.setCapable(MIME, "talk", true);
        Context ctx = ContextManager.getInitialContext();
        ctx.bind("services/SessionManager", new SessionManager(new User(new UserID("alice"))));
        ctx.bind("services/CapabilitiesManager", m_capabilities);
        ctx.bind("services/CommunicationService", m_service);
        new CommunicationSessionLogic().init(ctx);
        m_speak = MessageCollector.subscribe(m_service, "application/x-sharedlet-auditorium/private", null);
        m_audio = MessageCollector.subscribe(m_service, CommunicationSessionLogicTest.PUBLIC, null);
        // alice is the session user bound above, so messages addressed to the local user reach
        // m_phone.
        m_phone = MessageCollector.subscribe(m_service, "application/x-sharedlet-auditorium/public", "alice");
    }

    @After
    public void tearDown()
    {
        // Deactivation ends each view's thread, as deactivateEndsPollingAndLeavesTheMeeting
        // checks, so no view keeps working after its test.
        for (CommunicationControlView view : m_views)
            view.deactivate();
    }

    @Test
    public void startCallsTheMeetingAndTellsThePeers() throws Exception
    {
        // Creating the view is enough to call the meeting: user info becomes alice, status 3 is
        // the stub's connected value, and the first speak message carries "f".
        CommunicationControlView view = createView();
        assertEquals("alice", view.getAudioControl().getAxUserInfo());
        assertEquals(3, view.getAudioControl().getAxConnectionStatus());
        GMS_Message speak = m_speak.m_messages.get(0);
        assertEquals("speak", speak.getProperty("messagetype"));
        assertEquals("f", speak.getProperty("messagecontent"));
        assertEquals("alice", speak.getProperty("userid"));
        // The audio marker arrives after a delay, so the test waits 700 ms and then expects
        // exactly one.
        Thread.sleep(700);
        assertEquals(1, m_audio.with("messagetype", "audiomarker").size());
    }

    @Test
    public void speakerSliderSetsTheVolumeAndTellsListeners() throws Exception
    {
        CommunicationControlView view = createView();
        CommunicationControlView other = createView();
        // other is notified of view's changes, so it must mirror the new volume on its slider and
        // its own audio control.
        view.addAudioControlListener(other);
        ((JSlider) field(view, "m_speakerSlider")).setValue(7);
        assertEquals(7, view.getAudioControl().getAxSpeakerVolume());
        assertEquals(7, ((JSlider) field(other, "m_speakerSlider")).getValue());
        assertEquals(7, other.getAudioControl().getAxSpeakerVolume());
    }

    @Test
    public void talkTalksWhileHeldAndHandsFreeKeepsItOn()
    {
        CommunicationControlView view = createView();
        // The synthetic events go straight to the button's listeners on this thread, bypassing the
        // event queue.
        mouse(view.m_broadcast, MouseEvent.MOUSE_PRESSED);
        assertTrue(view.getAudioControl().isTalking());
        assertTrue(view.m_broadcast.isSelected());
        mouse(view.m_broadcast, MouseEvent.MOUSE_RELEASED);
        assertFalse(view.getAudioControl().isTalking());
        assertFalse(view.m_broadcast.isSelected());

        // doClick(0) checks Hands Free with no press delay; after it a Talk release must leave
        // talking on and Talk pressed.
        view.m_handsfree.doClick(0);
        mouse(view.m_broadcast, MouseEvent.MOUSE_PRESSED);
        mouse(view.m_broadcast, MouseEvent.MOUSE_RELEASED);
        assertTrue(view.getAudioControl().isTalking());
        assertTrue(view.m_broadcast.isSelected());
    }

    @Test
    public void handsFreeTurnsTalkingOnAndOffAndTellsListeners()
    {
        CommunicationControlView view = createView();
        CommunicationControlView other = createView();
        view.addAudioControlListener(other);
        // One click must start talking, press Talk and carry the Hands Free state over to other's
        // box and Talk button.
        view.m_handsfree.doClick(0);
        assertTrue(view.getAudioControl().isTalking());
        assertTrue(view.m_broadcast.isSelected());
        assertTrue(other.m_handsfree.isSelected());
        assertTrue(other.m_broadcast.isSelected());

        view.m_handsfree.doClick(0);
        assertFalse(view.getAudioControl().isTalking());
        assertFalse(view.m_broadcast.isSelected());
        assertFalse(other.m_handsfree.isSelected());
        assertFalse(other.m_broadcast.isSelected());
    }

    @Test
    public void microphoneLevelIsShownAndSpeakingSentOncePerChange() throws Exception
    {
        CommunicationControlView view = createView();
        VolumeIndicator indicator = (VolumeIndicator) field(view, "m_microphoneIndicator");
        // Energy 1 must show as indicator value 2 and send one "t"; back at 0, the indicator reads
        // 0 and a second "f" arrives. Worked count: the start's "f", then "t", then "f" make 3
        // speak messages, and the 700 ms wait shows that none repeats.
        view.getAudioControl().setAxMicEnergy(1);
        waitFor(() -> indicator.getValue() == 2 && m_speak.with("messagecontent", "t").size() == 1);
        view.getAudioControl().setAxMicEnergy(0);
        waitFor(() -> indicator.getValue() == 0 && m_speak.with("messagecontent", "f").size() == 2);
        Thread.sleep(700);
        assertEquals(3, m_speak.m_messages.size());
    }

    @Test
    public void tooltipFollowsTheConnectionStatus() throws Exception
    {
        CommunicationControlView view = createView();
        // The tooltip changes asynchronously; leaving the meeting through the audio control must
        // turn it to disconnected.
        waitFor(() -> "connected".equals(view.getToolTipText()));
        view.getAudioControl().deactivate();
        waitFor(() -> "disconnected".equals(view.getToolTipText()));
    }

    @Test
    public void phoneCallersJoiningAndLeavingAreSentToTheLocalUser()
    {
        CommunicationControlView view = createView();
        // Entries are "name,f2,f3,f4,f5,id". The expected set leaves out alice, the five-field
        // anonymous entry and 012345678x, announces label 2 with its name as "Phone Caller" and
        // label 3 by its number.
        view.getAudioControl().setParticipants("alice,a,b,c,d,1;Phone caller,a,b,c,d,2;"
            + "0123456789,a,b,c,d,3;anonymous,a,b,c,4;012345678x,a,b,c,d,5");
        Set<String> expected = new HashSet<String>();
        expected.add("PhoneUserJoin 2 Phone Caller f");
        expected.add("PhoneUserJoin 3 0123456789 f");
        // Compared as sets, so the order of the messages is not checked.
        assertEquals(expected, phoneMessages());

        m_phone.m_messages.clear();
        // Only label 3 stays, so label 2 must be reported as left with the name "left".
        view.getAudioControl().setParticipants("0123456789,a,b,c,d,3");
        expected.clear();
        expected.add("PhoneUserLeft 2 left f");
        assertEquals(expected, phoneMessages());
    }

    @Test
    public void speakingOfAnnouncedPhoneCallersIsSent()
    {
        CommunicationControlView view = createView();
        view.getAudioControl().setParticipants("anonymous,a,b,c,d,2");
        // Clears the join notice so that only speaking messages are counted.
        m_phone.m_messages.clear();
        view.getAudioControl().setParticipantSpeaking("2", true);
        // Label 9 was never announced, so it must produce no message; two messages in all.
        view.getAudioControl().setParticipantSpeaking("9", true);
        view.getAudioControl().setParticipantSpeaking("2", false);
        assertEquals("speaking 2 Phone Caller t", phoneMessage(m_phone.m_messages.get(0)));
        assertEquals("speaking 2 Phone Caller f", phoneMessage(m_phone.m_messages.get(1)));
        assertEquals(2, m_phone.m_messages.size());
    }

    @Test
    public void talkCapabilityEnablesTalkingAndTheSpeaker()
    {
        CommunicationControlView view = createView();
        view.m_handsfree.doClick(0);
        // Asserted right after the change, so the capability notice must reach the view on this
        // thread; with Hands Free checked both must end disabled and deselected, talking stopped
        // and the speaker muted (1).
        m_capabilities.setCapable(MIME, "talk", false);
        assertFalse(view.m_broadcast.isEnabled() || view.m_handsfree.isEnabled());
        assertFalse(view.m_broadcast.isSelected() || view.m_handsfree.isSelected());
        assertFalse(view.getAudioControl().isTalking());
        assertEquals(1, view.getAudioControl().getSpeakerMute());

        // A view made while talk is off must start disabled and muted.
        CommunicationControlView startedWithout = createView();
        assertFalse(startedWithout.m_broadcast.isEnabled() || startedWithout.m_handsfree.isEnabled());
        assertEquals(1, startedWithout.getAudioControl().getSpeakerMute());

        // Switching talk back on must re-enable the first view and unmute it (0).
        m_capabilities.setCapable(MIME, "talk", true);
        assertTrue(view.m_broadcast.isEnabled() && view.m_handsfree.isEnabled());
        assertEquals(0, view.getAudioControl().getSpeakerMute());
    }

    @Test
    public void anotherViewsTalkAndHandsFreeUpdateTheButtons()
    {
        CommunicationControlView view = createView();
        CommunicationControlView other = createView();
        other.addAudioControlListener(view);
        mouse(other.m_broadcast, MouseEvent.MOUSE_PRESSED);
        assertTrue(view.m_broadcast.isSelected());
        mouse(other.m_broadcast, MouseEvent.MOUSE_RELEASED);
        assertFalse(view.m_broadcast.isSelected());

        // a repeated notice leaves a Talk button that was released since
        other.fireHandsFreeSelected(true);
        // The first notice checked view's Hands Free and pressed Talk; after Talk is cleared by
        // hand, an identical second notice finds the box already checked and must leave Talk
        // released.
        view.m_broadcast.setSelected(false);
        other.fireHandsFreeSelected(true);
        assertFalse(view.m_broadcast.isSelected());
        // with Hands Free checked, a release keeps Talk pressed
        other.fireHoldButtonPressed(false);
        assertTrue(view.m_broadcast.isSelected());
    }

    @Test
    public void newTextchatSwitchesTheIconToActive() throws Exception
    {
        CommunicationControlView view = createView();
        view.newTextchatComing();
        // Identity check: the button must show the very m_textActive icon object.
        assertSame(field(view, "m_textActive"), ((JButton) field(view, "m_textchat")).getIcon());
    }

    @Test
    public void deactivateEndsPollingAndLeavesTheMeeting() throws Exception
    {
        CommunicationControlView view = createView();
        view.deactivate();
        // isAlive is checked with no wait, so deactivate must not return before the view's thread
        // has ended.
        assertFalse(((Thread) field(view, "m_thread")).isAlive());
        // 4 is the stub's disconnected status, set by leaveMeeting.
        assertEquals(4, view.getAudioControl().getAxConnectionStatus());
    }

    @Test
    public void onlyTheJavaTypeGetsARenderer()
    {
        CommunicationControlView view = createView();
        // The application/java renderer wraps the view itself; any other type gets null.
        assertSame(view, view.getRenderer("application/java").getComponent());
        assertNull(view.getRenderer("text/html"));
    }

    private CommunicationControlView createView()
    {
        CommunicationControlView view = new CommunicationControlView();
        m_views.add(view);
        return view;
    }

    /**
     * getDeclaredField looks only in the object's own runtime class, so a field declared in a
     * superclass would throw NoSuchFieldException.
     */
    private static Object field(Object object, String name) throws Exception
    {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static void mouse(Component component, int id)
    {
        // A left-button event at (5, 5) with one click, delivered synchronously by dispatchEvent.
        component.dispatchEvent(new MouseEvent(component, id, 0, InputEvent.BUTTON1_DOWN_MASK,
            5, 5, 1, false, MouseEvent.BUTTON1));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Polls every 20 ms and fails with "timed out" once 5 seconds pass with the condition
        // still false.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private Set<String> phoneMessages()
    {
        // A set ignores order, and two identical messages would count only once.
        Set<String> texts = new HashSet<String>();
        for (GMS_Message message : m_phone.m_messages)
            texts.add(phoneMessage(message));
        return texts;
    }

    private static String phoneMessage(GMS_Message message)
    {
        // Gives "command label name isSpeaking"; a missing property appears as "null" through
        // string concatenation.
        return message.getProperty("command") + " " + message.getProperty("label") + " "
            + message.getProperty("name") + " " + message.getProperty("isSpeaking");
    }
}
