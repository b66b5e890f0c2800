/*
 * Reads bytes from a caller-supplied array up to a given count, without copying the array, so
 * later writes to it show through.
 */
package bee.mobile.clone;

import java.io.InputStream;

public class BeeCloneByteArrayInputStream extends InputStream {

	protected byte buf[] = null;

	protected int count = 0;

	protected int pos = 0;

	public BeeCloneByteArrayInputStream(byte[] tbuf, int tcount) {
		this.buf = tbuf;
		this.count = tcount;
	}

	public final int available() {
		return count - pos;
	}

	public final int read() {
		return (pos < count) ? (buf[pos++] & 0xff) : -1;
	}

	public final int read(byte[] b, int off, int len) {
		if (pos >= count)
			return -1;
		// Clamps len to what is left; e.g. pos 8, count 10, len 5 copies 2 bytes and returns 2.
		if (pos + len > count) {
			len = (count - pos);
		}
		System.arraycopy(buf, pos, b, off, len);
		pos += len;
		return len;
	}

	public final long skip(long n) {
		if (pos + n > count) {
			n = count - pos;
		}
		// A negative n returns 0 and leaves pos unchanged.
		if (n < 0) {
			return 0;
		}
		pos += n;
		return n;
	}
}
