// Stand-in for the HearMe voice conference control (audiotalk.hearmevoicelib), a sound device and a
// conference server that are not rebuilt here: it keeps the state that its callers set and read, and
// takes the conference's part (participants, speaking, microphone level) from the host or a test.
package audiotalk.hearmevoicelib;

import com.gensym.com.Variant;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DAXAudioTalk {
	private final List<_DAXAudioTalkEventsListener> m_listeners = new CopyOnWriteArrayList<>();

	private volatile String m_userInfo;

	/** 0 not connected, 3 connected, 4 disconnected. */
	private volatile int m_connectionStatus = 0;

	private volatile boolean m_talking;

	private volatile byte m_speakerMute;

	private volatile int m_speakerVolume;

	private volatile int m_micEnergy;

	private volatile String m_participants;

	public void add_DAXAudioTalkEventsListener(_DAXAudioTalkEventsListener listener) {
		m_listeners.add(listener);
	}

	public void setAxUserInfo(String userInfo) {
		m_userInfo = userInfo;
	}

	public String getAxUserInfo() {
		return m_userInfo;
	}

	public void callMeeting() {
		m_connectionStatus = 3;
	}

	public void leaveMeeting() {
		m_connectionStatus = 4;
	}

	public int getAxConnectionStatus() {
		return m_connectionStatus;
	}

	public void startTalking() {
		m_talking = true;
	}

	public void stopTalking() {
		m_talking = false;
	}

	public boolean isTalking() {
		return m_talking;
	}

	public void setSpeakerMute(byte mute) {
		m_speakerMute = mute;
	}

	public byte getSpeakerMute() {
		return m_speakerMute;
	}

	public void setAxSpeakerVolume(int volume) {
		m_speakerVolume = volume;
	}

	public int getAxSpeakerVolume() {
		return m_speakerVolume;
	}

	/** For the host: the microphone level as the sound device measures it. */
	public void setAxMicEnergy(int energy) {
		m_micEnergy = energy;
	}

	public int getAxMicEnergy() {
		return m_micEnergy;
	}

	/** The participant list as the conference last gave it, or null before any. */
	public String getParticipants() {
		return m_participants;
	}

	/** For the host: a new participant list from the conference, "name,f2,f3,f4,f5,id;...". */
	public void setParticipants(String participants) {
		m_participants = participants;
		_DAXAudioTalkEventsEvent event = new _DAXAudioTalkEventsEvent(new Variant[0]);
		for (_DAXAudioTalkEventsListener listener : m_listeners)
			listener.ParticipantsChanged(event);
	}

	/** For the host: a participant started or stopped speaking. */
	public void setParticipantSpeaking(String label, boolean speaking) {
		_DAXAudioTalkEventsEvent event = new _DAXAudioTalkEventsEvent(new Variant[] {
				new Variant(label), new Variant(String.valueOf(speaking)) });
		for (_DAXAudioTalkEventsListener listener : m_listeners)
			listener.ParticipantSpeakingIndication(event);
	}
}
