/*
 * Gzip-compresses a string in memory after encoding it with the given character set, returning the
 * bytes.
 */
package com.jaltevia.core;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

	/**
	 * gzip压缩.
	 *
	 * @param fileContent
	 *            String
	 * @param charSet
	 *            String
	 * @return byte[]
	 */
	public static byte[] compressGzip(final String fileContent,
			final String charSet) {
		// Null or empty input returns null rather than an empty gzip stream.
		if (fileContent == null || fileContent.length() == 0) {
			return null;
		}
		byte[] compressed = null;
		final ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			final GZIPOutputStream gzip = new GZIPOutputStream(bout);
			gzip.write(fileContent.getBytes(charSet));
			// close() writes the gzip trailer, so the bytes are read only after it; an unknown
			// charset name throws UnsupportedEncodingException, which is an IOException, so an
			// empty array is returned.
			gzip.close();
		} catch (final IOException e) {
			Log.e("gzip compress error.",
					e.getMessage());
		}
		compressed = bout.toByteArray();
		return compressed;
	}

}
