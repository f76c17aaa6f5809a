package id.co.zenlabex.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {

	/** Copies the whole stream into the output; returns the number of bytes copied. */
	public static long pump(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		long total = 0;
		// Stops at end of stream; neither stream is flushed or closed here.
		for (int n; (n = in.read(buf)) > 0; total += n) {
			out.write(buf, 0, n);
		}
		return total;
	}
}
