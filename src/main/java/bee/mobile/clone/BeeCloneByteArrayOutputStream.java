/*
 * Growable byte buffer filled through OutputStream writes, where size counts the bytes written so
 * far. getInputStream passes the same backing array and size to BeeCloneByteArrayInputStream, so
 * the bytes are read back without a copy.
 */
package bee.mobile.clone;

import java.io.InputStream;
import java.io.OutputStream;

public class BeeCloneByteArrayOutputStream extends OutputStream {

	protected byte buf[];
	protected int size;

	public BeeCloneByteArrayOutputStream(int size) {
		this.size = 0;
		buf = new byte[size];
	}

	public BeeCloneByteArrayOutputStream() {
		this(5120);
	}

	private void verifyBufferSize(int newLength) {
		if (newLength > buf.length) {
			// Grows to at least double the old capacity; e.g. a full 5120-byte buffer plus a
			// 10-byte write becomes 10240.
			newLength = Math.max(newLength, buf.length << 1);
			byte[] newbuf = new byte[newLength];
			System.arraycopy(buf, 0, newbuf, 0, buf.length);
			buf = newbuf;
		}
	}

	public int getSize() {
		return size;
	}

	/**
	 * The array may be longer than getSize; only its first size bytes are valid.
	 */
	public byte[] getByteArray() {
		return buf;
	}

	public final void write(byte b[]) {
		verifyBufferSize(size + b.length);
		System.arraycopy(b, 0, buf, size, b.length);
		size += b.length;
	}

	public final void write(byte b[], int off, int len) {
		verifyBufferSize(size + len);
		System.arraycopy(b, off, buf, size, len);
		size += len;
	}

	public final void write(int b) {
		verifyBufferSize(this.size + 1);
		buf[size++] = (byte) b;
	}

	/**
	 * Keeps the array; later writes overwrite from index 0.
	 */
	public void reset() {
		size = 0;
	}

	public InputStream getInputStream() {
		return new BeeCloneByteArrayInputStream(buf, size);
	}
}
