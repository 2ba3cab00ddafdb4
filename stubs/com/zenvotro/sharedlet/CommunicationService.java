// Stand-in for the host platform's sharedlet services (com.zenvotro.sharedlet): the message streams by name.
package com.zenvotro.sharedlet;

import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.naming.NamingException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommunicationService {
	private final Map<String, GMS_Stream> m_streams = new ConcurrentHashMap<>();

	/** The stream created under the name, or null. */
	public GMS_Stream findStream(String name) throws NamingException {
		return m_streams.get(name);
	}

	public GMS_Stream createStream(String name) {
		return m_streams.computeIfAbsent(name, n -> new GMS_Stream());
	}
}
