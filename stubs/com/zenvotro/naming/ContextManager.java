// Stand-in for the host platform's naming service (com.zenvotro.naming): this client's one context.
package com.zenvotro.naming;

public class ContextManager {
	private static final Context s_initialContext = new Context();

	public static Context getInitialContext() {
		return s_initialContext;
	}
}
