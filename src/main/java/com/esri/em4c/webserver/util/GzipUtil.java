/*
 * Compresses a byte array with gzip in memory.
 */
package com.esri.em4c.webserver.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

	public static byte[] gzipDataByte(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(data);
			// close finishes the stream and writes the gzip trailer, so the buffer is complete
			// only after this call, and toByteArray must come after it.
			gzip.close();
		} catch (IOException e) {
			Mylog.getLogger().error("gzipDataByte", e);
		}
		return out.toByteArray();
	}
}
