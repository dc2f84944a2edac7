/*
 * Encodes text for storage as UTF-8 bytes, gzip-compresses them and then Base64-encodes the
 * result; decoding runs the same steps in reverse. An IOException on either path is logged and
 * turned into null. Invalid Base64 is decoded outside the try block, so its exception reaches the
 * caller.
 */
package com.melrerel.internal.persistence.impl;

import android.util.Base64;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.persistence.Obfuscator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipObfuscator implements Obfuscator<String> {
	private static final String UTF8_ENCODING = "UTF-8";
	private final Logger devLog;

	public GzipObfuscator() {
		this.devLog  = LoggerFactory.getDevLogger();
	}

	@Override
	public String obfuscate(String clearText) {
		try {
			byte[] gzippedString = convertStringToGzippedByteArray(clearText);
			// Base64.DEFAULT breaks the output into lines, so the result may contain newline
			// characters.
			return Base64.encodeToString(gzippedString, Base64.DEFAULT);
		} catch (IOException e) {
			devLog.e(e);
			return null;
		}
	}

	private static final int BUFFER_SIZE = 1024;

	private byte[] convertStringToGzippedByteArray(final String clearText)
			throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream zipper = new GZIPOutputStream(bos);
		byte[] bytes = clearText.getBytes(UTF8_ENCODING);
		zipper.write(bytes);
		// Closing the gzip stream writes its trailer into bos; reading the bytes before this would
		// give an incomplete archive.
		zipper.close();
		return bos.toByteArray();
	}

	@Override
	public String deobfuscate(String encodedData) {
		ByteArrayInputStream bis = decodeBase64ToByteArrayStream(encodedData);
		try {
			GZIPInputStream zipper = new GZIPInputStream(bis);
			ByteArrayOutputStream bos = unzipStream(zipper);
			return bos.toString(UTF8_ENCODING);
		} catch (IOException e) {
			devLog.e(e);
			return null;
		}
	}

	private ByteArrayInputStream decodeBase64ToByteArrayStream(String s) {
		byte[] myByteArraycompressed = Base64.decode(s, Base64.DEFAULT);
		return new ByteArrayInputStream(
				myByteArraycompressed);
	}

	private ByteArrayOutputStream unzipStream(GZIPInputStream zipper)
			throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bufferedReadStream(zipper, bos);
		return bos;
	}

	private void bufferedReadStream(GZIPInputStream zipper,
			ByteArrayOutputStream bos) throws IOException {
		byte[] buf = new byte[BUFFER_SIZE];
		int len;
		// read returns -1 at the end of the decompressed data, which ends the loop; each chunk of
		// up to BUFFER_SIZE bytes is copied unchanged.
		while ((len = zipper.read(buf)) > 0) {
			bos.write(buf, 0, len);
		}
	}
}
