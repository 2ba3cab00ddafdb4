// Stand-in for the host platform's message service (com.zenvotro.gxo): a message carrying text.
package com.zenvotro.gxo;

public class GMS_TextMessage extends GMS_Message {
	private String m_text;

	public void setText(String text) {
		m_text = text;
	}

	public String getText() {
		return m_text;
	}
}
