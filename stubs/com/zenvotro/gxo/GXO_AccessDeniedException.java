// Stand-in for the host platform's message service (com.zenvotro.gxo): access to a stream refused.
package com.zenvotro.gxo;

public class GXO_AccessDeniedException extends GXO_Exception {
	public GXO_AccessDeniedException(String message) {
		super(message);
	}
}
