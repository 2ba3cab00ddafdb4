// Stand-in for the HearMe voice conference control's library (audiotalk.hearmevoicelib): an event and
// its arguments.
package audiotalk.hearmevoicelib;

import com.gensym.com.Variant;

public class _DAXAudioTalkEventsEvent {
	private final Variant[] m_arguments;

	public _DAXAudioTalkEventsEvent(Variant[] arguments) {
		m_arguments = arguments;
	}

	public Variant[] getArguments() {
		return m_arguments;
	}
}
