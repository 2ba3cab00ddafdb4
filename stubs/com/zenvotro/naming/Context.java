// Stand-in for the host platform's naming service (com.zenvotro.naming): the services bound by name.
package com.zenvotro.naming;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Context {
	private final Map<String, Object> m_bindings = new ConcurrentHashMap<>();

	public Object lookup(String name) throws NamingException {
		Object bound = m_bindings.get(name);
		if (bound == null)
			throw new NamingException(name + " is not bound");
		return bound;
	}

	/** For the host: binds a service under its name. */
	public void bind(String name, Object object) {
		m_bindings.put(name, object);
	}
}
