// Stand-in for the host platform's utilities (com.zenvotro.util.io).
package com.zenvotro.util.io;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
	/** Reads the stream to its end and closes it. */
	public static byte[] inputStreamToBytes(InputStream in) throws IOException {
		try (in) {
			return in.readAllBytes();
		}
	}
}
