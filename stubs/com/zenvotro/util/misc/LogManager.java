// Stand-in for the host platform's utilities (com.zenvotro.util.misc): prints log lines and errors.
package com.zenvotro.util.misc;

public class LogManager {
	public static void log(String category, String text) {
		System.out.println(category + ": " + text);
	}

	public static void log(int level, String category, String text) {
		log(category, text);
	}

	public static void err(String category, String text) {
		err(category, text, null);
	}

	public static void err(int level, String category, String text) {
		err(category, text, null);
	}

	public static void err(String category, String text, Throwable e) {
		System.err.println(category + ": " + text + (e == null ? "" : ": " + e));
	}
}
