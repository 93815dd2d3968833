// Stands in for the native cloud library's file stream: a file opened for reading
// (cloudConstants.NFF_READ) or for reading and writing (NFF_READWRITE, which creates a missing
// file).
package com.brividex.cloud;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The mode only chooses RandomAccessFile read-only or read-write access. If opening throws, file
 * stays null, and every later read, write and seek then returns NSTRM_ERROR.
 */
public class CStreamFile extends CStreamBase {
	private RandomAccessFile file;

	public CStreamFile(String path, int mode) {
		try {
			file = new RandomAccessFile(path, (mode & cloudConstants.NFF_WRITE) != 0 ? "rw" : "r");
		} catch (IOException e) {
			file = null;
		}
	}

	@Override
	public int ReadBytes(byte[] buffer, int size, int[] actualBytes) {
		actualBytes[0] = 0;
		if (file == null)
			return cloudConstants.NSTRM_ERROR;
		try {
			int read = file.read(buffer, 0, size);
			if (read <= 0)
				return cloudConstants.NSTRM_EOF;
			actualBytes[0] = read;
			return cloudConstants.NSTRM_OK;
		} catch (IOException e) {
			return cloudConstants.NSTRM_ERROR;
		}
	}

	@Override
	public int WriteBytes(byte[] buffer, int size, int[] actualBytes) {
		actualBytes[0] = 0;
		if (file == null)
			return cloudConstants.NSTRM_ERROR;
		try {
			file.write(buffer, 0, size);
			actualBytes[0] = size;
			return cloudConstants.NSTRM_OK;
		} catch (IOException e) {
			return cloudConstants.NSTRM_ERROR;
		}
	}

	@Override
	public int SeekBytes(int offset, short origin, int[] position) {
		if (file == null)
			return cloudConstants.NSTRM_ERROR;
		try {
			long base = origin == cloudConstants.NFILE_CURRENT ? file.getFilePointer() : origin == cloudConstants.NFILE_END ? file.length() : 0;
			if (base + offset < 0)
				return cloudConstants.NSTRM_ERROR;
			file.seek(base + offset);
			position[0] = (int) file.getFilePointer();
			return cloudConstants.NSTRM_OK;
		} catch (IOException e) {
			return cloudConstants.NSTRM_ERROR;
		}
	}

	@Override
	public synchronized void delete() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
			}
			file = null;
		}
	}
}
