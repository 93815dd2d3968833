// Stands in for the native cloud library's byte stream base: reads, writes and seeks bytes, giving
// cloudConstants.NSTRM_* codes. Its subclasses keep their bytes in Java (a file or a buffer); the
// handle is a number from cloudJNI.
package com.brividex.cloud;

public abstract class CStreamBase {
	private final long swigCPtr = cloudJNI.newHandle();

	public static long getCPtr(CStreamBase obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * Reads up to size bytes into buffer, their count into actualBytes[0]. NSTRM_OK while bytes
	 * come, NSTRM_EOF at the end, NSTRM_ERROR when the stream cannot be read.
	 */
	public abstract int ReadBytes(byte[] buffer, int size, int[] actualBytes);

	/** Writes size bytes of buffer at the current position, their count into actualBytes[0]. */
	public abstract int WriteBytes(byte[] buffer, int size, int[] actualBytes);

	/** Moves to offset from origin (NFILE_BEGIN, NFILE_CURRENT, NFILE_END), the new position into position[0]. */
	public abstract int SeekBytes(int offset, short origin, int[] position);

	/** Frees what the stream holds. */
	public abstract void delete();
}
