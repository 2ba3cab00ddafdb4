// Stand-in for the HearMe voice conference control's library (audiotalk.hearmevoicelib): its events.
package audiotalk.hearmevoicelib;

public interface _DAXAudioTalkEventsListener {
	void TunneledMessageIndication(_DAXAudioTalkEventsEvent event);

	void ParticipantsChanged(_DAXAudioTalkEventsEvent event);

	void QueParticipantsChanged(_DAXAudioTalkEventsEvent event);

	void ParticipantSpeakingIndication(_DAXAudioTalkEventsEvent event);

	void PositionInQueHasChanged(_DAXAudioTalkEventsEvent event);

	void ParticipantIsMuted(_DAXAudioTalkEventsEvent event);

	void FloorRequested(_DAXAudioTalkEventsEvent event);

	void ConnectionStatusChanged(_DAXAudioTalkEventsEvent event);

	void ConferenceMessageReceived(_DAXAudioTalkEventsEvent event);
}
