// Stand-in for the host platform's naming service (com.zenvotro.naming): a name that is not bound.
package com.zenvotro.naming;

public class NamingException extends Exception {
	public NamingException(String message) {
		super(message);
	}
}
