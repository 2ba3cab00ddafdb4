/*
 * Builds a small Swing panel (speaker slider, microphone meter, Talk toggle and hands-free check
 * box) that drives an AudioControl and reports speaking state to peers. The constructor looks up
 * services through the naming context, opens publishers on three shared streams, lays out the
 * widgets, hooks audio events, calls the meeting and starts a polling thread. That thread samples
 * microphone energy every 300 ms, broadcasts "speak" transitions, tracks connection status and
 * sends a one-time audio marker. Audio participant events are parsed into a map of phone users,
 * guarded by m_lock, and join, leave and speaking changes are sent to the local user's own
 * destination. deactivate stops the thread before deactivating the audio control.
 */
package com.zenvotro.commsharedlet;

import audiotalk.hearmevoicelib._DAXAudioTalkEventsEvent;
import audiotalk.hearmevoicelib._DAXAudioTalkEventsListener;

import com.zenvotro.concepts.User;
import com.zenvotro.gxo.GMS_Destination;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.gxo.GMS_UserDestinationSelector;
import com.zenvotro.gxo.GXO_AccessDeniedException;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.naming.NamingException;
import com.zenvotro.sharedlet.CapabilitiesManager;
import com.zenvotro.sharedlet.CapabilityListener;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.JavaViewRenderer;
import com.zenvotro.sharedlet.SessionManager;
import com.zenvotro.sharedlet.SharedletView;
import com.zenvotro.sharedlet.SharedletViewRenderer;
import com.zenvotro.util.io.StreamUtil;
import com.zenvotro.util.misc.LogManager;
import com.zenvotro.util.ui.ZenvotroToolTipManager;
import com.zenvotro.util.ui.VolumeIndicator;
import com.gensym.com.Variant;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;

/**
 * Renders the user interface used to control audio and text chat.
 */

public class CommunicationControlView extends JPanel implements SharedletView,
    Runnable, CapabilityListener, AudioControlListener, TextchatListener 
{
    /**
     * Returned by getRenderer for the "application/java" MIME type; built with this view as both
     * arguments.
     */
    private SharedletViewRenderer m_myRenderer;

    /**
     * Returned by getID as the identifier of this sharedlet.
     */
    private String m_myName = "Audio and Text Chat Control";

    /**
     * Audio engine for this view: the constructor sets its user info, adds the event listener and
     * calls the meeting, and run polls its mic energy and connection status.
     */
    AudioControl m_audioControl;

    private CapabilitiesManager m_capabilitiesManager;

    /** Constants used for audio level */
    static double MIC_RATIO = 2.5;

    /**
     * Speaker volume control limited to 0..15 in initialComponents; each change is passed to
     * setAxSpeakerVolume and to the registered AudioControlListeners.
     */
    private JSlider m_speakerSlider;

    private JSlider m_speakerSliderFromApplication;

    /**
     * Level meter set by run to MIC_RATIO times the mic energy; its value above s_threshold is
     * what counts as the local user speaking.
     */
    private VolumeIndicator m_microphoneIndicator;

    /**
     * Text chat button; newTextchatComing swaps its icon to m_textActive, and that method also
     * synchronizes on this button.
     */
    private JButton m_textchat;

    /**
     * Talk toggle, shown selected with a lowered border while held or while hands-free is checked,
     * and raised otherwise.
     */
    JToggleButton m_broadcast;

    /**
     * Loaded in initialComponents; if loading throws IOException before it is assigned, it stays
     * null.
     */
    private ImageIcon m_textActive;

    private ImageIcon m_textInactive;

    /**
     * Hands-free check box; while checked, releasing the Talk button leaves Talk selected.
     */
    JCheckBox m_handsfree;

    private Color m_selected;

    private Color m_background;

    /**
     * Runs this view's run loop; started last in the constructor and waited on by deactivate.
     */
    private Thread m_thread;

    /**
     * Set when the active icon is first shown, so repeated newTextchatComing calls do not redo the
     * swap.
     */
    private boolean m_isBlinking = false;

    /**
     * While true, newTextchatComing leaves the text chat icon unchanged.
     */
    private boolean m_textchatSelected = false;

    /**
     * Phone users from the latest participant list, keyed by user ID with the display name as
     * value; replaced as a whole inside m_lock.
     */
    private Hashtable m_participants = new Hashtable();

    private int status;

    /**
     * Last speaking state broadcast by run, so "speak" messages go out only when the state flips.
     */
    private boolean m_micIsOn = false;

    /**
     * The meter value must be strictly above 1; e.g. mic energy 1 gives (int)(2.5*1)=2, which
     * counts, while energy 0 gives 0, which does not.
     */
    final static int s_threshold = 1; // Activity level to be considered
    
                                      // speaking

    private User m_myUser;

    /**
     * ID string of the session's own user; sent as the "userid" property and handed to the audio
     * control as its user info.
     */
    private String m_myUserID;

    /**
     * Publisher on the private auditorium stream; broadcastMessage uses it for the "speak" state
     * messages.
     */
    private GMS_StreamPublisher m_publisherForPrivate;

    /**
     * Publisher on the public auditorium stream; unicastMsg sends each phone-user message through
     * it.
     */
    private GMS_StreamPublisher m_publisherForPhoneUser;

    /**
     * Publisher on the communication public stream, used only by sendAudioMarker.
     */
    private GMS_StreamPublisher m_publisherForAudio;

    /**
     * Kept because unicastMsg needs it to find the local user's destination on this stream.
     */
    private GMS_Stream m_streamForPhoneUser;

    private Vector m_nameList = new Vector();

    private Vector m_newParticipants = new Vector();

    /**
     * Phone user ID to display name; filled on join and cleared on leave, and MyListener drops
     * speaking events for IDs not in it.
     */
    private Hashtable m_phoneUserID2UserName = new Hashtable();

    /**
     * Holds the IDs of phone users currently speaking, each with value "t"; only the presence of a
     * key is checked.
     */
    private Hashtable m_phoneUserID2Speak = new Hashtable();

    /**
     * Guards m_participants between checkUserChanged, reached from the audio event listener, and
     * recoveryPhoneUser, run from the polling thread.
     */
    private Object m_lock = new String();

    /**
     * Listeners notified by the fire methods, in the order they were added; the constructor
     * registers this view, so its own fire calls come back to its own handlers.
     */
    private Vector m_audioListener = new Vector();

    /**
     * Set by pleaseStop; ends the run loop and makes updatePhoneUser ignore later participant
     * events.
     */
    private boolean m_isKilled = false;

    /**
     * Ensures the audio marker is sent once: by the constructor if already connected (status 3),
     * otherwise by the first loop of run that sees status 3.
     */
    private boolean m_sentAudioMarker = false;

    /** Creates new form */
    public CommunicationControlView()
    {
        // The renderer is created first so getRenderer has a value before the rest of the setup
        // runs.
        m_myRenderer = new JavaViewRenderer(this, this);
        // The audio control must exist before initialComponents, which sets its speaker mute from
        // the talk capability.
        m_audioControl = new AudioControl();
        // Runs before initialComponents and setAxUserInfo because it sets m_capabilitiesManager,
        // which the capability check reads, and m_myUserID.
        initialManagers();
        initialComponents();
        m_audioControl.setAxUserInfo(m_myUserID);
        // The listener turns participant changes into updatePhoneUser calls and speaking
        // indications into fireSpeakingEvent calls.
        m_audioControl.add_DAXAudioTalkEventsListener(new MyListener());
        // Registering the view itself makes the fire methods update this view's own slider and
        // buttons as well as other listeners.
        addAudioControlListener(this);
        // inform others of our current mute status (not talking)
        broadcastMessage(m_myUser, m_myUserID, "speak", "f");
        // The listener and the initial "not speaking" message are in place before the meeting is
        // called.
        m_audioControl.callMeeting();

        // Status 3 is the value setStatus labels "connected"; if it is already reached here the
        // marker is sent now, otherwise the run loop sends it.
        if ((!m_sentAudioMarker)
            && (m_audioControl.getAxConnectionStatus() == 3))
        {
            m_sentAudioMarker = true;
            sendAudioMarker();
        }
        // Started only after all fields that run polls have been set.
        m_thread = new Thread(this);
        LogManager.log("Communication", "start thread now");
        m_thread.start();
    }

    /** id of this sharedlet */
    public String getID()
    {
        return m_myName;
    }

    /**
     * Only "application/java" yields the renderer; any other type returns null, and a null
     * MIMEType throws NullPointerException from equals.
     */
    public SharedletViewRenderer getRenderer(String MIMEType)
    {
        if (MIMEType.equals("application/java"))
        {
            return m_myRenderer;
        }
        return null;
    }

    /** Return the MIME type supported by this renderer */
    public String getSharedletMIME()
    {
        return "application/x-sharedlet-communication";
    }

    /** Get method for the member AudioControl */
    public AudioControl getAudioControl()
    {
        return m_audioControl;
    }

    /**
     * Listeners are appended without checking for duplicates, so one added twice is notified
     * twice.
     */
    public void addAudioControlListener(AudioControlListener al)
    {
        m_audioListener.addElement(al);
    }

    /**
     * Looks up services from the initial context, opens publishers on three streams and reads the
     * local user; each failure is logged and setup carries on with the remaining steps.
     */
    private void initialManagers()
    {
        Context ctx = ContextManager.getInitialContext();
        try
        {
            m_capabilitiesManager = 
                (CapabilitiesManager) ctx
                    .lookup("services/CapabilitiesManager");
        }
        catch (NamingException e)
        {
            LogManager.err("CommSharedlet",
                "Unable to locate CapabilitiesManager", e);

        }
        m_capabilitiesManager.addCapabilityListener(this);

        // set up service so that all peers can send messages
        // using the same stream
        CommunicationService commService = null;
        try
        {
            commService = 
            		(CommunicationService) ctx
                    .lookup("services/CommunicationService");
        }
        catch (NamingException e)
        {
            LogManager.err("CommSharedlet",
                "Unable to locate CommunicationService", e);

        }
        try
        {
            // Find-or-create lets every peer publish on the same private stream instead of each
            // making its own.
            GMS_Stream streamForPrivate = 
            		commService
                    .findStream("application/x-sharedlet-auditorium/private");
            if (streamForPrivate == null)
            {
                streamForPrivate = 
                		commService
                        .createStream("application/x-sharedlet-auditorium/private");
            }
            // This publisher carries the "speak" broadcasts sent by broadcastMessage.
            m_publisherForPrivate = streamForPrivate.createPublisher();
            
            // handle application sharedlet stream stuff
            m_streamForPhoneUser = 
                commService
                .findStream("application/x-sharedlet-auditorium/public");
            // The public auditorium stream is found or created the same way, and kept in a field
            // for destination lookup in unicastMsg.
            if (m_streamForPhoneUser == null)
            {
                m_streamForPhoneUser = 
                	commService
                    .createStream("application/x-sharedlet-auditorium/public");
            }
            m_publisherForPhoneUser = m_streamForPhoneUser.createPublisher();

            // Unlike the two auditorium streams, this stream is only looked up, never created
            // here.
            GMS_Stream stream = commService.findStream("application/x-sharedlet-communication/public");
            m_publisherForAudio = stream.createPublisher();
			
        }
        catch (GXO_AccessDeniedException e)
        {
            LogManager.err("CommSharedlet", "Unable to create publisher", e);

        }
        catch (NamingException e)
        {
            LogManager.err("CommSharedlet", "Unable to find stream", e);

        }
        catch (com.zenvotro.gxo.GXO_Exception e)
        {
            LogManager.err("CommSharedlet", 
                    "Unable to set message listener", e);

        }
        try
        {
            // The session supplies the local user, whose ID is used in every message this view
            // sends.
            SessionManager sessionManager = 
                (SessionManager) ctx.lookup("services/SessionManager");
            m_myUser = sessionManager.getMyUser();
            m_myUserID = m_myUser.getUserID().getID();
            m_capabilitiesManager = 
                (CapabilitiesManager) ctx
                    .lookup("services/CapabilitiesManager");
            m_capabilitiesManager.addCapabilityListener(this);
        }
        catch (NamingException e)
        {
            LogManager
                .err(
                    "CommSharedlet",
                    "Unable to locate SessionManager and/or CapabilitiesManager",
                    e);

        }

    }// end of the initial Managers

    /** This method initialize the components */
    private void initialComponents()
    {
        // The view has a fixed 150x65 size, set as preferred, maximum and minimum alike.
        setLayout(new java.awt.GridBagLayout());
        Dimension d = new Dimension(150, 65);
        setPreferredSize(d);
        setMaximumSize(d);
        setMinimumSize(d);

        Font f = new java.awt.Font("Dialog", Font.PLAIN, 12);

        // Creating 4 components
        // (1) microphone indicator
        // (2) speaker slider
        // (3) talk button
        // (4) check box

        // Microphone indicator and speaker slider
        m_microphoneIndicator =
     new VolumeIndicator(1, getBackground()
         .brighter(), 8, 15, 0, 0);
        // The slider starts with the JSlider default range; the maximum is lowered to 15 further
        // down.
        m_speakerSlider = new JSlider();

        // Talk button control
        m_selected = getBackground().darker();
        m_background = getBackground();
        // Talk button; its border, not just its selected state, is switched by setButtonBorder to
        // show talking.
        m_broadcast = new JToggleButton("Talk");
        m_broadcast.setName("broadcast");
        m_broadcast.setFocusPainted(false);
        // Starts raised, meaning not talking.
        setButtonBorder(m_broadcast, false);

        m_handsfree = new JCheckBox();
        m_handsfree.setSelected(false);
        m_broadcast.setPreferredSize(new java.awt.Dimension(40, 20));
        m_broadcast.setMinimumSize(m_broadcast.getPreferredSize());
        m_handsfree.setPreferredSize(new java.awt.Dimension(100, 20));

        m_handsfree.setFocusPainted(false);

//      Set font
        m_broadcast.setFont(f);
        m_handsfree.setFont(f);

        m_broadcast.setToolTipText("Hold Button To Talk");

        // Presses are taken from mouse events through TalkButtonListener, matching the "Hold
        // Button To Talk" tooltip.
        m_broadcast
            .addMouseListener(new TalkButtonListener(this));

        /** Create text chat button */
        try
        {
        	// Images are read relative to AudioTalkInApplication. If a read throws IOException, the
        	// icons not yet assigned stay null.
        	m_textActive = new ImageIcon(StreamUtil.inputStreamToBytes(AudioTalkInApplication.class.getResourceAsStream("TextChat_Active.gif")));
        	m_textInactive = new ImageIcon(StreamUtil.inputStreamToBytes(AudioTalkInApplication.class.getResourceAsStream("TextChat_Inactive.gif")));
        }
        catch (IOException ie)
        {
            LogManager.err("Audio talk", "can not load in image file");
        }
        // The button starts with the inactive icon; newTextchatComing switches it to the active
        // one.
        m_textchat = new JButton(m_textInactive);
		m_textchat.setPreferredSize(new java.awt.Dimension(m_textInactive.getIconWidth()+4, m_textActive.getIconHeight()+4));
		m_textchat.setMinimumSize(m_textchat.getPreferredSize());
        m_textchat.setToolTipText("Text Chat");
        setButtonBorder(m_textchat, false);

        // Check box control
        m_handsfree.setText("Hands Free");
        m_handsfree.setToolTipText("Check To Stay Talking");
        m_handsfree.setSelected(false);
        // Check box changes go to HandsFreeListener through action events.
        m_handsfree
            .addActionListener(new HandsFreeListener(this));

        // setting the components.

        m_microphoneIndicator.setBarPreferredSize(new Dimension(6, 16));
        m_microphoneIndicator.setToolTipText("Microphone Volume");

        m_speakerSlider.setOrientation(SwingConstants.HORIZONTAL);
        // With the default minimum 0 this gives volumes 0..15 for setAxSpeakerVolume.
        m_speakerSlider.setMaximum(15);
        m_speakerSlider
            .addChangeListener(new SpeakerSliderListener(this));
        m_speakerSlider.setToolTipText("Speaker Volume");

        // set preferred size
        m_microphoneIndicator.setPreferredSize(new Dimension(72, 18));
        m_microphoneIndicator
            .setMinimumSize(m_microphoneIndicator.getPreferredSize());
        m_speakerSlider.setPreferredSize(new Dimension(80, 16));
        m_speakerSlider.setMinimumSize(m_speakerSlider.getPreferredSize());
        // The microphone and speaker icons are loaded the same way as the text chat icons and stay
        // null if a read throws IOException.
        ImageIcon micIcon = null;
        ImageIcon speakerIcon = null;
        try
        {
      micIcon = new ImageIcon(StreamUtil.inputStreamToBytes(AudioTalkInApplication.class.getResourceAsStream("mic.gif")));
      speakerIcon = new ImageIcon(StreamUtil.inputStreamToBytes(AudioTalkInApplication.class.getResourceAsStream("speaker.gif")));
        }
        catch (IOException ie)
        {
            LogManager.err("Audio talk", "can not load in image file");
        }
        JLabel micLabel = new JLabel(micIcon);
        micLabel.setPreferredSize(new Dimension(micIcon.getIconWidth(),
    micIcon.getIconHeight()));

        JLabel speakerLabel = new JLabel(speakerIcon);
        speakerLabel.setPreferredSize(new Dimension(speakerIcon
            .getIconWidth(), speakerIcon.getIconHeight()));

        // setting the rows and columns
        JPanel audioPanel = new JPanel(new GridBagLayout());
        // Two-by-two grid: column 0 holds the speaker and mic icons, column 1 the slider and
        // meter, stretched horizontally with weightx 1.0.
        audioPanel.setPreferredSize(new Dimension(140, 36));
        audioPanel.setMinimumSize(audioPanel.getPreferredSize());
        constrain(audioPanel, speakerLabel, 0, 0, 1, 1,
                  GridBagConstraints.NONE,
                  GridBagConstraints.NORTHWEST, 0.0, 0.0, 2, 0,
                  0, 0);
        constrain(audioPanel, m_speakerSlider, 1, 0, 1, 1,
                  GridBagConstraints.HORIZONTAL,
                  GridBagConstraints.NORTHWEST, 1.0, 0.0, 0, 1,
                  0, 1);
        constrain(audioPanel, micLabel, 0, 1, 1, 1,
                  GridBagConstraints.NONE,
                  GridBagConstraints.NORTHWEST, 0.0, 0.0, 2, 0,
                  0, 0);
        constrain(audioPanel, m_microphoneIndicator, 1, 1, 1, 1,
                  GridBagConstraints.HORIZONTAL,
                  GridBagConstraints.NORTHWEST, 1.0, 0.0, 0, 4,
                  0, 4);
        // One row: hands-free check box in column 0, Talk button in column 1.
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.setPreferredSize(new Dimension(140, 22));
        buttonPanel.setMinimumSize(buttonPanel.getPreferredSize());
        constrain(buttonPanel, m_handsfree, 0, 0, 1, 1,
                  GridBagConstraints.NONE,
                  GridBagConstraints.NORTHWEST, 0.0, 0.0, 1, 0,
                  1, 0);
        constrain(buttonPanel, m_broadcast, 1, 0, 1, 1,
                  GridBagConstraints.NONE,
                  GridBagConstraints.NORTHWEST, 0.0, 0.0, 1, 5,
                  1, 0);
        // The audio panel and button panel sit in rows 0 and 1 of this view, each filling its
        // width.
        constrain(this, audioPanel, 0, 0, 1, 1,
                  GridBagConstraints.HORIZONTAL,
                  GridBagConstraints.NORTHWEST, 1.0, 0.0, 2, 3,
                  0, 3);
        constrain(this, buttonPanel, 0, 1, 1, 1,
                  GridBagConstraints.HORIZONTAL,
                  GridBagConstraints.NORTHWEST, 1.0, 0.0, 0, 3,
                  2, 3);
               

        // check capability to deal with button
        if (m_capabilitiesManager
            .isCapable("application/x-sharedlet-communication", "talk"))
        {
            // With the talk capability the controls are enabled and the speaker unmuted (mute 0);
            // without it they are disabled and mute is 1, the same rule capabilityChanged applies
            // later.
            m_handsfree.setEnabled(true);
            m_broadcast.setEnabled(true);
            byte mute = 0;
            m_audioControl.setSpeakerMute(mute);
        }
        else
        {
            m_handsfree.setEnabled(false);
            m_broadcast.setEnabled(false);
            byte mute = 1;
            m_audioControl.setSpeakerMute(mute);
        }

        // register tooltips
        ToolTipManager defaultToolTipManager = 
            ToolTipManager.sharedInstance();
        // Each component is moved from Swing's shared ToolTipManager to ZenvotroToolTipManager, so
        // only one manager shows its tips. The new manager uses a 2000 ms initial delay.
        defaultToolTipManager.unregisterComponent(m_broadcast);
        defaultToolTipManager.unregisterComponent(m_textchat);
        defaultToolTipManager.unregisterComponent(m_handsfree);
        defaultToolTipManager.unregisterComponent(m_microphoneIndicator);
        defaultToolTipManager.unregisterComponent(m_speakerSlider);
        defaultToolTipManager.unregisterComponent(this);

        // The replacement manager gets the same six components that were just unregistered.
        ZenvotroToolTipManager myToolTipManager = 
            new ZenvotroToolTipManager();
        myToolTipManager.setInitialDelay(2000);
        myToolTipManager.registerComponent(m_broadcast);
        myToolTipManager.registerComponent(m_textchat);
        myToolTipManager.registerComponent(m_handsfree);
        myToolTipManager.registerComponent(m_microphoneIndicator);
        myToolTipManager.registerComponent(m_speakerSlider);
        myToolTipManager.registerComponent(this);
    }

    /** Called when the speaker slider changes state */
    final void speakerStateChanged(javax.swing.event.ChangeEvent evt)
    {
        // Applies the slider value to the audio control first, then notifies listeners.
        m_audioControl.setAxSpeakerVolume(m_speakerSlider.getValue());
        fireSpeakerVolumeChanged(m_speakerSlider.getValue());
    }

    /**
     * Notifies each registered listener in order; each receives the slider's current value, so
     * this view's own speakerVolumeChanged sees an equal value and does nothing.
     */
    public void fireSpeakerVolumeChanged(int volume)
    {
        for (int i = 0; i < m_audioListener.size(); i++)
        {
            ((AudioControlListener) m_audioListener.elementAt(i))
                .speakerVolumeChanged(m_speakerSlider.getValue());
        }
    }

    /**
     * Only a differing volume moves the slider; setting it would fire the slider's change
     * listeners again.
     */
    public void speakerVolumeChanged(int volume)
    {
        if (volume != m_speakerSlider.getValue())
            m_speakerSlider.setValue(volume);
    }

    /**
     * Notifies each listener, this view included, of a Talk press or release.
     */
    public void fireHoldButtonPressed(boolean pressed)
    {
        for (int i = 0; i < m_audioListener.size(); i++)
        {
            ((AudioControlListener) m_audioListener.elementAt(i))
                .holdButtonPressed(pressed);
        }
    }

    /**
     * Notifies each listener, this view included, of the hands-free state.
     */
    public void fireHandsFreeSelected(boolean selected)
    {
        for (int i = 0; i < m_audioListener.size(); i++)
        {
            ((AudioControlListener) m_audioListener.elementAt(i))
                .handsFreeSelected(selected);
        }
    }

    /**
     * Press shows Talk selected with a lowered border; on release Talk stays selected if
     * hands-free is checked, otherwise it returns to raised.
     */
    public void holdButtonPressed(boolean pressed)
    {
        if (pressed)
        {
            m_broadcast.setSelected(true);
            setButtonBorder(m_broadcast, true);
        }
        else
        {
            if (!m_handsfree.isSelected())
            {
                m_broadcast.setSelected(false);
                setButtonBorder(m_broadcast, false);
            }
            else
            {
                m_broadcast.setSelected(true);
                setButtonBorder(m_broadcast, true);
            }
        }
    }

    /**
     * Does nothing when the check box already matches; otherwise selecting sets both hands-free
     * and Talk, and clearing clears both, even if Talk is being held.
     */
    public void handsFreeSelected(boolean selected)
    {
        if (selected && (m_handsfree.isSelected() == true))
            return;
        else if (!selected && (m_handsfree.isSelected() == false))
            return;
        if (selected)
        {
            m_handsfree.setSelected(true);
            m_broadcast.setSelected(true);
            setButtonBorder(m_broadcast, true);
        }
        else
        {
            m_handsfree.setSelected(false);
            m_broadcast.setSelected(false);
            setButtonBorder(m_broadcast, false);
        }
    }

    /** The method for updating phone user state */
    private void updatePhoneUser()
    {
    	// After deactivate, participant changes are ignored.
    	if(m_isKilled)
    		return;
        // A null participant list leaves the current phone users unchanged.
        String participants = m_audioControl.getParticipants();
        if (participants != null)
        {
            Hashtable newParticipants = parseParticipants(participants);
            checkUserChanged(newParticipants);
        }
    }

    /**
     * Entries are split on ';' and fields on ','; only phone users are kept, with the sixth field
     * as the key and the name as the value. E.g. "anonymous,a,b,c,d,42" gives 42 -> "Phone
     * Caller"; an entry with fewer than six fields or a non-phone name is dropped, and a repeated
     * ID keeps the last name.
     */
    private Hashtable parseParticipants(String participants)
    {
        Hashtable newParticipants = new Hashtable();
        StringTokenizer entries = new StringTokenizer(participants, ";");
        while (entries.hasMoreTokens())
        {
            String part = entries.nextToken();
            StringTokenizer fields = new StringTokenizer(part, ",");
            if (fields.hasMoreTokens())
            {
                String name = fields.nextToken();
                // a phone caller is named either "Phone Caller" or
                // "anonymous".
                boolean isPhoneUser = false;
                if (name.equalsIgnoreCase("Phone caller")
                    || name.equalsIgnoreCase("anonymous"))
                {
                    isPhoneUser = true;
                    name = "Phone Caller";
                }
                // or by a ten-digit phone number
                else if (name.length() == 10)
                {
                    isPhoneUser = true;
                    for (int i = 0; i < 10; i++)
                    {
                        if (name.charAt(i) < '0' || name.charAt(i) > '9')
                        {
                            isPhoneUser = false;
                            break;
                        }
                    }
                }

                if (isPhoneUser)
                {
                    // The four fields after the name are skipped; the next one, if present, is the
                    // user ID.
                    for (int i = 0; i < 4; i++)
                    {
                        if (fields.hasMoreTokens())
                            fields.nextToken();
                    }
                    if (fields.hasMoreTokens())
                    {
                        String userID = fields.nextToken();
                        newParticipants.put(userID, name);
                    }
                }
            }
        }
        return newParticipants;
    }

    /**
     * True when Long.parseLong accepts the whole string: "-12" is true, while "12a" and "" are
     * false.
     */
    public boolean isDigit(String s)
    {
        try
        {
            Long.parseLong(s);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Compares the new map with m_participants inside m_lock, then replaces it; messages go out
     * after the lock is released. E.g. old {A, B} and new {B, C} give C joined and A left, with B
     * unchanged and not resent.
     */
    private void checkUserChanged(Hashtable newParticipants)
    {
        Vector userJoin = new Vector();
        Vector userLeft = new Vector();
        Vector names = new Vector();
        Enumeration enumeration = newParticipants.keys();
        // lock the shared data
        // to make sure (1) no others modify it; (2) the snapshot is consistent
        synchronized (m_lock)
        {
            while (enumeration.hasMoreElements())
            {
                String userID = (String) enumeration.nextElement();
                if (!m_participants.containsKey(userID))
                {
                    userJoin.addElement(userID);
                    names.addElement(newParticipants.get(userID));
                }
            }
            enumeration = m_participants.keys();
            while (enumeration.hasMoreElements())
            {
                String userID = (String) enumeration.nextElement();
                if (!newParticipants.containsKey(userID))
                {
                    userLeft.addElement(userID);
                }
            }
            m_participants = newParticipants;
        }
        // Joined phone users are sent with command "PhoneUserJoin"
        // and their current speaking state.
        for (int i = 0; i < userJoin.size(); i++)
        {
            // Recording the name makes later speaking events for this ID accepted by MyListener.
            m_phoneUserID2UserName.put(userJoin
                .elementAt(i), names.elementAt(i));
            // A speaking event that arrived before the join is reflected as "t" in the join
            // message.
            if (m_phoneUserID2Speak.containsKey(userJoin.elementAt(i)))
                unicastMsg("PhoneUserJoin", (String) userJoin.elementAt(i),
                    (String) names.elementAt(i), "t");
            else
                unicastMsg("PhoneUserJoin", (String) userJoin.elementAt(i),
                    (String) names.elementAt(i), "f");
        }

        for (int j = 0; j < userLeft.size(); j++)
        {
//             clean up
            m_phoneUserID2UserName.remove(userLeft.elementAt(j));
            m_phoneUserID2Speak.remove(userLeft.elementAt(j));
            // A leave message carries "left" as its name and "f" as its speaking state.
            unicastMsg("PhoneUserLeft", (String) userLeft.elementAt(j),
                "left", "f");
        }
    }
    
    /**
     * Resends a join message with the current speaking state for every known phone user; the
     * messages are sent while m_lock is held.
     */
    private void recoveryPhoneUser()
    {
    	synchronized(m_lock)
    	{
    		Enumeration enumeration = m_participants.keys();
    		while (enumeration.hasMoreElements())
    		{
    			String userID = (String) enumeration.nextElement();
    			String name = (String)m_participants.get(userID);
                if (m_phoneUserID2Speak.containsKey(userID))
                    unicastMsg("PhoneUserJoin", userID, name, "t");
                else
                    unicastMsg("PhoneUserJoin", userID, name, "f");
    		}
    	}
    	
    }

    /**
     * Broadcasts a text message with messagetype "audiomarker"; callers set m_sentAudioMarker
     * first, so a failed send is only logged and is not retried.
     */
    private void sendAudioMarker()
    {
        try
        {
            GMS_TextMessage msg = 
                (GMS_TextMessage) m_publisherForAudio.createMessage(
                    (short) 1,
                    (short) 1);

            msg.setProperty("messagetype", "audiomarker");
            m_publisherForAudio.broadcast(msg);
        }
        catch (com.zenvotro.gxo.GXO_Exception ex)
        {
            LogManager.err("commSharedlet",
                "Unable to send audiomarker msg", ex);
        }
    }

    /**
     * Builds a text message with the command, label, name and speaking state, and sends it to the
     * destination found for the local user's ID rather than broadcasting it.
     */
    private void unicastMsg(String command, String label, String name,
        String isSpeaking)
    {
        try
        {
            GMS_TextMessage msg = 
                (GMS_TextMessage) m_publisherForPhoneUser.createMessage(
                    (short) 0,
                    (short) 1);

            msg.setProperty("messagetype", "phoneuser");
            msg.setProperty("label", label);
            msg.setProperty("name", name);
            msg.setProperty("command", command);
            msg.setProperty("isSpeaking", isSpeaking);

            GMS_UserDestinationSelector selector = 
                (GMS_UserDestinationSelector) m_publisherForPhoneUser
                    .createDestinationSelector("GMS_UserDestinationSelector");
            selector.setUserID(m_myUser.getUserID());
            GMS_Destination dst = m_streamForPhoneUser.findDestination(selector);

            m_publisherForPhoneUser.sendMessage(msg, dst);
        }
        catch (com.zenvotro.gxo.GXO_Exception ex)
        {
            LogManager.err("commSharedlet", 
                    "Unable to broadcast the phone user msg", ex);
        }
    }

    /**
     * "true" in any letter case becomes "t" and marks the ID as speaking; any other value, e.g.
     * "1", becomes "f" and clears the mark, before the state is sent with the stored name.
     */
    private void fireSpeakingEvent(String label, String isSpeaking)
    {
        if (isSpeaking.toLowerCase().equals("true"))
        {
            isSpeaking = "t";
            m_phoneUserID2Speak.put(label, isSpeaking);
        }
        else
        {
            isSpeaking = "f";
            if (m_phoneUserID2Speak.containsKey(label))
                m_phoneUserID2Speak.remove(label);
        }
        // Sends the phone user's speaking state to the local user.
        // isSpeaking set to "t" refers to speaking and "f" refers not speaking.
        unicastMsg("speaking", label, (String) m_phoneUserID2UserName
            .get(label), isSpeaking);
    }

    /**
     * Each loop samples the mic, sleeps 300 ms and polls connection status until m_isKilled is
     * set; count rises only while first is true, so after 401 loops (about two minutes) recovery
     * runs once and the counter stops.
     */
    public void run()
    {
    	int oldValue = -1;
    	boolean first = true;
    	int count = 0;
        while (!m_isKilled)
        {
        	if( first )
        	{
        		count++;
        	}
            // Mic energy is scaled by 2.5 and truncated: energy 3 gives 7.
            m_microphoneIndicator
                .setValue((int) (MIC_RATIO * m_audioControl.getAxMicEnergy()));
            m_microphoneIndicator.repaint(100);

            // "speak" messages go out only when the meter crosses s_threshold, not on every
            // sample.
            if (m_microphoneIndicator.getValue() > s_threshold)
            {
                if (!m_micIsOn)
                {
                    m_micIsOn = true;
                    broadcastMessage(m_myUser, m_myUserID, "speak", "t");
                }
            }
            else
            {
                if (m_micIsOn)
                {
                    m_micIsOn = false;
                    broadcastMessage(m_myUser, m_myUserID, "speak", "f");
                }
            }

            try
            {
                // An interruption is only logged; the loop stops only through m_isKilled.
                Thread.sleep(300);
            }
            catch (InterruptedException e)
            {
            	LogManager.err("commsharedlet", "Audio Control", e);
            }

            // The marker is sent the first time status 3 is seen and never again.
            int newValue = m_audioControl.getAxConnectionStatus();
            if ((!m_sentAudioMarker) && (newValue == 3))
            {
                m_sentAudioMarker = true;
                sendAudioMarker();
            }

            // The tooltip changes only when the status changes; oldValue starts at -1, so the
            // first poll always sets it.
            if (newValue != oldValue)
            {
                setStatus(newValue);
            }
            oldValue = newValue;
            // resend the phone users once, after about 2 minutes
            
            if(count > 400)
            {
            	count = 0;
            	first = false;
            	recoveryPhoneUser();
            }
        }

    }

    /**
     * Maps status 0..4 to a tooltip text; any other value leaves the tooltip as it was.
     */
    public void setStatus(int n)
    {
        if (n == 0)
            setToolTipText("not connected");
        else if (n == 1)
            setToolTipText("connecting");
        else if (n == 2)
            setToolTipText("ringing");
        else if (n == 3)
            setToolTipText("connected");
        else if (n == 4)
            setToolTipText("disconnected");
    }

    /**
     * Switches to the active icon only when text chat is not selected and the icon is not already
     * active.
     */
    public void newTextchatComing()
    {
        synchronized (m_textchat)
        {
            if (!m_textchatSelected && !m_isBlinking)
            {
                m_textchat.setIcon(m_textActive);
                m_isBlinking = true;
                m_textchat.repaint(100);
            }
        }
    }
    public void modeChanged(short n)
    {
    }
    public void roleChanged(java.lang.String s)
    {
    }
    public void remoteCapabilityChanged(java.lang.String s, boolean b,
        com.zenvotro.concepts.UserID id)
    {
    }
    /** Handle changes in capabilities */
    public void capabilityChanged(String capability, boolean value)
    {
        // handle the case if the user loses talk
        if (capability.equals("talk"))
        {
            // Losing talk clears hands-free and Talk, stops talking and mutes the speaker; gaining
            // it re-enables the controls and unmutes. Other capabilities are ignored.
            byte mute = 0;
            if (!value)
            {
                m_handsfree.setSelected(false);
                m_broadcast.setSelected(false);
                setButtonBorder(m_broadcast, false);
                m_audioControl.stopTalking();
                mute = 1;
            }
            m_handsfree.setEnabled(value);
            m_broadcast.setEnabled(value);
//          sets whether the speaker will be muted
            m_audioControl.setSpeakerMute(mute);
        }
    }

    /**
     * Broadcasts an object message on the private stream with user ID, type and content
     * properties; a null object becomes an empty string, and the object must be Serializable for
     * the cast to succeed.
     */
    public void broadcastMessage(Object object, String userID,
        String messageType, String messageText)
    {
        try
        {
            GMS_ObjectMessage msg = 
                (GMS_ObjectMessage) m_publisherForPrivate.createMessage(
                    (short) 0,
                    (short) 3);

            if (object == null)
            {
                object = new String();
            }
            msg.setObject((java.io.Serializable) object);
            msg.setProperty("userid", userID);
            msg.setProperty("messagetype", messageType);
            msg.setProperty("messagecontent", messageText);
            m_publisherForPrivate.broadcast(msg);
        }
        catch (com.zenvotro.gxo.GXO_Exception ex)
        {
            LogManager.err("communication",
                "Unable to broadcast for user speaking indication"
                    + String.valueOf(userID), ex);
        }
    }

    /**
     * Lowered bevel for selected, raised otherwise, with highlight and shadow two brighter and two
     * darker steps from the component's background.
     */
    public void setButtonBorder(JComponent component, boolean selected)
    {
        Border b;
        Color background = component.getBackground();
        Color highlight = component.getBackground().brighter().brighter();
        Color shadow = component.getBackground().darker().darker();
        if (selected)
            b = new javax.swing.border.BevelBorder(
                javax.swing.border.BevelBorder.LOWERED,
                    highlight,
                    background,
                    shadow,
                    background);
        else
            b = new javax.swing.border.BevelBorder(
                javax.swing.border.BevelBorder.RAISED,
                    highlight,
                    background,
                    shadow,
                    background);
        component.setBorder(b);
    }

    /**
     * Builds constraints from the arguments and adds the component; insets are set only when their
     * sum is positive, and the container must use a GridBagLayout for the cast to succeed.
     */
    private void constrain(Container container, Component component,
        int grid_x, int grid_y, int grid_width, int grid_height,
        int fill, int anchor, double weight_x, double weight_y, int top,
        int left, int bottom, int right)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = grid_x;
        c.gridy = grid_y;
        c.gridwidth = grid_width;
        c.gridheight = grid_height;
        c.fill = fill;
        c.anchor = anchor;
        c.weightx = weight_x;
        c.weighty = weight_y;
        if(top+bottom+left+right > 0 )
        	c.insets = new Insets(top, left, bottom, right);
        ((GridBagLayout) container.getLayout()).setConstraints(component, c);
        container.add(component);
    }

    /**
     * Only sets the flag; the run loop sees it at the top of its next pass.
     */
    private void pleaseStop()
    {
        m_isKilled = true;
    }

    /**
     * Stops the loop, then waits up to ten 500 ms sleeps (about 5 s) for the thread to end before
     * forcing it, so the audio control is deactivated only after polling has stopped.
     */
    public void deactivate()
    {
        pleaseStop();
        m_capabilitiesManager.removeCapabilityListener(this);
        int count = 0;
        while (m_thread.isAlive() && count < 10)
        {
            count++;
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException ie)
            {
            	LogManager.err("Communication", " can not stop thread", ie);
            }
        }
        // Count reaches 10 only when all ten waits ran, i.e. the thread was still alive at each
        // check.
        if (count >= 10)
        {
            LogManager.err(0, "Communication",
                "Unable to release communication control co-operatively.");
            m_thread.stop();
            LogManager.log(0, "Communication",
                "thread is forced to stop");
            
        }
        else
            LogManager.log("Communication", "thread stop now");
        m_audioControl.deactivate();
        LogManager.log("Communication", "Deactivated");
    }

    public void activate()
    {
    }
    public void loadDocument(java.net.URL url)
    {
    }
    
    /**
     * Forwards participant changes and speaking indications to this view; every other audio event
     * is ignored.
     */
    class MyListener implements _DAXAudioTalkEventsListener 
    {
        public void ParticipantsChanged(_DAXAudioTalkEventsEvent e)
        {
            updatePhoneUser();
        }

        public void ParticipantSpeakingIndication(_DAXAudioTalkEventsEvent e)
        {
            // The first argument is the participant label and the second the speaking flag; only
            // labels of known phone users are passed on.
            Variant[] arg = e.getArguments();
            String label = arg[0].toString();
            String isSpeaking = arg[1].toString();
            if (m_phoneUserID2UserName.containsKey(label))
            {
                fireSpeakingEvent(label, isSpeaking);
            }
        }

        public void ConnectionStatusChanged(_DAXAudioTalkEventsEvent arg0)
        {
        }

        public void ParticipantIsMuted(_DAXAudioTalkEventsEvent arg0)
        {
        }

        public void ConferenceMessageReceived(_DAXAudioTalkEventsEvent arg0)
        {
        }

        public void PositionInQueHasChanged(_DAXAudioTalkEventsEvent arg0)
        {
        }
        public void QueParticipantsChanged(_DAXAudioTalkEventsEvent arg0)
        {
        }
        public void FloorRequested(_DAXAudioTalkEventsEvent arg0)
        {
        }
        public void TunneledMessageIndication(_DAXAudioTalkEventsEvent arg0)
        {        
        }

    };

}
