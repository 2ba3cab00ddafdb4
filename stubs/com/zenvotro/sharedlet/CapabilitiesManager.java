// Stand-in for the host platform's sharedlet services (com.zenvotro.sharedlet): what this user may do
// in each sharedlet.
package com.zenvotro.sharedlet;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CapabilitiesManager {
	private final Set<String> m_granted = ConcurrentHashMap.newKeySet();

	private final List<CapabilityListener> m_listeners = new CopyOnWriteArrayList<>();

	public boolean isCapable(String mime, String capability) {
		return m_granted.contains(mime + " " + capability);
	}

	public void addCapabilityListener(CapabilityListener listener) {
		m_listeners.add(listener);
	}

	/** Stops telling the listener of changes, however often it was added. */
	public void removeCapabilityListener(CapabilityListener listener) {
		m_listeners.removeIf(listener::equals);
	}

	/** For the host: grants or revokes a capability and tells every listener. */
	public void setCapable(String mime, String capability, boolean value) {
		if (value)
			m_granted.add(mime + " " + capability);
		else
			m_granted.remove(mime + " " + capability);
		for (CapabilityListener listener : m_listeners)
			listener.capabilityChanged(capability, value);
	}
}
