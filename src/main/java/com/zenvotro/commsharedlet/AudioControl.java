package com.zenvotro.commsharedlet;

import audiotalk.hearmevoicelib.DAXAudioTalk;
import audiotalk.hearmevoicelib._DAXAudioTalkEventsListener;

/**
 * The view's voice control. Its events reach the added listeners through one HearMeVoiceListener.
 */
public class AudioControl extends DAXAudioTalk
{
    private HearMeVoiceListener m_hearMeVoiceListener = new HearMeVoiceListener();

    public AudioControl()
    {
        super.add_DAXAudioTalkEventsListener(m_hearMeVoiceListener);
    }

    public void add_DAXAudioTalkEventsListener(_DAXAudioTalkEventsListener listener)
    {
        m_hearMeVoiceListener.addListener(listener);
    }

    /** Leaves the meeting. */
    public void deactivate()
    {
        leaveMeeting();
    }
}
