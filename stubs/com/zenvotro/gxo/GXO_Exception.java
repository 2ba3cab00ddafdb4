// Stand-in for the host platform's message service (com.zenvotro.gxo): a failure of the service.
package com.zenvotro.gxo;

public class GXO_Exception extends Exception {
	public GXO_Exception(String message) {
		super(message);
	}
}
