// Stand-in for the host platform's message service (com.zenvotro.gxo): a message with named properties.
package com.zenvotro.gxo;

import java.util.HashMap;
import java.util.Map;

public class GMS_Message {
	private final Map<String, Object> m_properties = new HashMap<>();

	public void setProperty(String name, Object value) {
		m_properties.put(name, value);
	}

	public Object getProperty(String name) {
		return m_properties.get(name);
	}
}
