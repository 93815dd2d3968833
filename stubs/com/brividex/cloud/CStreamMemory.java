// Stands in for the native cloud library's memory stream: a growing byte buffer with a position.
package com.brividex.cloud;

import java.util.Arrays;

/**
 * The bytes live in data, with size marking the written length and position the cursor. Writes
 * grow data as needed and can extend size. A seek outside 0..size returns NSTRM_ERROR.
 */
public class CStreamMemory extends CStreamBase {
	private byte[] data = new byte[0];
	private int size;
	private int position;

	@Override
	public int ReadBytes(byte[] buffer, int count, int[] actualBytes) {
		int read = Math.min(count, size - position);
		if (read <= 0) {
			actualBytes[0] = 0;
			return cloudConstants.NSTRM_EOF;
		}
		System.arraycopy(data, position, buffer, 0, read);
		position += read;
		actualBytes[0] = read;
		return cloudConstants.NSTRM_OK;
	}

	@Override
	public int WriteBytes(byte[] buffer, int count, int[] actualBytes) {
		if (position + count > data.length)
			data = Arrays.copyOf(data, Math.max(position + count, data.length * 2));
		System.arraycopy(buffer, 0, data, position, count);
		position += count;
		if (position > size)
			size = position;
		actualBytes[0] = count;
		return cloudConstants.NSTRM_OK;
	}

	@Override
	public int SeekBytes(int offset, short origin, int[] newPosition) {
		int base = origin == cloudConstants.NFILE_CURRENT ? position : origin == cloudConstants.NFILE_END ? size : 0;
		if (base + offset < 0 || base + offset > size)
			return cloudConstants.NSTRM_ERROR;
		position = base + offset;
		newPosition[0] = position;
		return cloudConstants.NSTRM_OK;
	}

	@Override
	public synchronized void delete() {
		data = new byte[0];
		size = 0;
		position = 0;
	}
}
