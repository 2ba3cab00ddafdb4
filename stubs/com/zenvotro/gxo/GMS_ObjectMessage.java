// Stand-in for the host platform's message service (com.zenvotro.gxo): a message carrying an object.
package com.zenvotro.gxo;

import java.io.Serializable;

public class GMS_ObjectMessage extends GMS_Message {
	private Serializable m_object;

	public void setObject(Serializable object) {
		m_object = object;
	}

	public Serializable getObject() {
		return m_object;
	}
}
