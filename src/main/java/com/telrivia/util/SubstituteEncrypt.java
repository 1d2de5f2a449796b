/*
 * Substitution over digits and ASCII letters: encrypt maps each character found in PLAIN to the
 * character at the same position in CIPHER, and decrypt does the reverse lookup. Characters
 * outside the table pass through unchanged, and null stays null.
 */
package com.telrivia.util;

/**
 * 本地保存密码用的替换加密：数字与字母按对照表替换，其他字符不变
 */
public class SubstituteEncrypt {
	private static final String PLAIN = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String CIPHER = "qW3eR7tY1uI9oP5aS2dF8gH0jK4lZ6xCvBnMmNbVcXzLkJhGfDsApOiUyTrEwQ";
	private static SubstituteEncrypt instance;

	public static synchronized SubstituteEncrypt getInstance() {
		if (instance == null) {
			instance = new SubstituteEncrypt();
		}
		return instance;
	}

	public String encrypt(String text) {
		return substitute(text, PLAIN, CIPHER);
	}

	public String decrypt(String text) {
		return substitute(text, CIPHER, PLAIN);
	}

	private String substitute(String text, String from, String to) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			// indexOf gives the position in the source table; -1 means the character is kept as it
			// is.
			int index = from.indexOf(c);
			sb.append(index < 0 ? c : to.charAt(index));
		}
		return sb.toString();
	}
}
