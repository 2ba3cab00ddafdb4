// Stand-in for the COM bridge (com.gensym.com): a value handed over from a COM control.
package com.gensym.com;

public class Variant {
	private final Object m_value;

	public Variant(Object value) {
		m_value = value;
	}

	public String toString() {
		return String.valueOf(m_value);
	}
}
