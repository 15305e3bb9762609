/*
 * Turns bytes into lowercase hex text, two characters per byte with the high nibble first; an
 * empty array gives an empty string.
 */
package com.jaltevia.core;

	public class HexUtils {
		public static String toHexString(byte[] bytes) {
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < bytes.length; i++) {
				sb.append("0123456789abcdef".charAt((bytes[i] >>> 4) & 0xf));
				sb.append("0123456789abcdef".charAt(bytes[i] & 0xf));
			}
			return sb.toString();
		}
	}
