/*
 * Relays audio-talk events to registered listeners. Listeners sit in a Vector and are called in
 * the order they were added. Only ParticipantsChanged and ParticipantSpeakingIndication are
 * forwarded; every other event is ignored.
 */
package com.zenvotro.commsharedlet;

import audiotalk.hearmevoicelib._DAXAudioTalkEventsEvent;
import audiotalk.hearmevoicelib._DAXAudioTalkEventsListener;

import java.util.Vector;

public class HearMeVoiceListener implements _DAXAudioTalkEventsListener {
	private Vector m_listener = new Vector();

	public HearMeVoiceListener() {
	}

	public void addListener(_DAXAudioTalkEventsListener al) {
		// No duplicate check, so a listener added twice receives each event twice.
		m_listener.addElement(al);
	}

	public void removeListener(_DAXAudioTalkEventsListener al) {
		// Removes only the first occurrence of a listener that was added more than once.
		if (m_listener.contains(al))
			m_listener.removeElement(al);
	}

	public void TunneledMessageIndication(_DAXAudioTalkEventsEvent event) {

	}

	public void ParticipantsChanged(_DAXAudioTalkEventsEvent event) {
		for (int i = 0; i < m_listener.size(); i++) {
			_DAXAudioTalkEventsListener listener = (_DAXAudioTalkEventsListener) m_listener
					.elementAt(i);
			// Null entries are skipped here, unlike in ParticipantSpeakingIndication.
			if (listener != null)
				listener.ParticipantsChanged(event);
		}
	}

	public void QueParticipantsChanged(_DAXAudioTalkEventsEvent event) {
	}

	public void ParticipantSpeakingIndication(_DAXAudioTalkEventsEvent event) {
		// Size is read on each pass, so a listener removed during the loop can cause the next one
		// to be skipped.
		for (int i = 0; i < m_listener.size(); i++) {
			_DAXAudioTalkEventsListener listener = (_DAXAudioTalkEventsListener) m_listener
					.elementAt(i);
			listener.ParticipantSpeakingIndication(event);
		}
	}

	public void PositionInQueHasChanged(_DAXAudioTalkEventsEvent event) {
	}

	public void ParticipantIsMuted(_DAXAudioTalkEventsEvent event) {
	}

	public void FloorRequested(_DAXAudioTalkEventsEvent event) {
	}

	public void ConnectionStatusChanged(_DAXAudioTalkEventsEvent event) {
	}

	public void ConferenceMessageReceived(_DAXAudioTalkEventsEvent event) {
	}
}
