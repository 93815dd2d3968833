/*
 * Exercises the framed Bluetooth message helpers against in-memory streams: writeToBT frames a
 * message, readFromBt recovers it, and decodeErrorContent inflates an error payload. Frames
 * written to a ByteArrayOutputStream are fed back whole, one byte per read through ScriptedStream,
 * or cut short. This checks how the reader handles split input, a stray end tag, PONG frames,
 * silence and end of stream. A Progress callback records the last position reported while writing.
 */
package com.brividex.nuilibs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brividex.cloud.CJOudieDevice;
import com.brividex.cloud.CJRpcError;
import com.brividex.cloud.CStreamMemory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.Deflater;

@RunWith(RobolectricTestRunner.class)
public class OudieRpcTest {

	/**
	 * An error payload as JSON; deviceMessage deflates it behind an EROR type tag before it is
	 * framed.
	 */
	private static final String ERROR_JSON = "{\"code\":7,\"errors\":\"Battery low\"}";

	@Test
	public void messageWithSerialReadsBackWholeAndGivesItsError() {
		CJOudieDevice device = new CJOudieDevice();
		device.setSerial("S-1234");
		Progress progress = new Progress();
		String message = deviceMessage("EROR", ERROR_JSON);
		ByteArrayOutputStream wire = new ByteArrayOutputStream();

		// With a serial set on the device, the text read back carries a SERN prefix, and the last
		// progress position matches that whole length, prefix included.
		assertTrue(OudieRpc.writeToBT(wire, message, device, progress));
		String read = OudieRpc.readFromBt(new ByteArrayInputStream(wire.toByteArray()), 2000, null);

		assertTrue(read.startsWith("SERN"));
		assertTrue(read.endsWith(message));
		assertEquals(read.length(), progress.last);
		CJRpcError error = OudieRpc.decodeErrorContent(read);
		assertEquals(7, error.getCode());
		assertEquals("Battery low", error.getErrors());
	}

	@Test
	public void frameIsStartTagBigEndianLengthPayloadAndEndTag() {
		StringBuilder data = new StringBuilder();
		// (char)(byte)i sign-extends values 128 to 255, e.g. i = 200 becomes char 0xFFC8, yet the
		// expected wire byte below is 0xC8, so only the low byte of each char goes on the wire.
		for (int i = 0; i < 1300; i++)
			data.append((char) (byte) i);
		ByteArrayOutputStream whole = new ByteArrayOutputStream();
		ByteArrayOutputStream chunked = new ByteArrayOutputStream();
		Progress progress = new Progress();

		assertTrue(OudieRpc.writeToBT(whole, data.toString(), null, null));
		// Writing with a device and a callback must give the same bytes as the plain write, and
		// the last progress position is the payload length, 1300, not the frame length.
		assertTrue(OudieRpc.writeToBT(chunked, data.toString(), new CJOudieDevice(), progress));

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write('S'); expected.write('T'); expected.write('R'); expected.write('T');
		// The length field is four bytes, big-endian: 1300 = 0x0514, that is 5 * 256 + 20.
		expected.write(0); expected.write(0); expected.write(0x05); expected.write(0x14);
		for (int i = 0; i < 1300; i++)
			expected.write(i);
		expected.write('E'); expected.write('N'); expected.write('D'); expected.write('D');
		assertArrayEquals(expected.toByteArray(), whole.toByteArray());
		assertArrayEquals(expected.toByteArray(), chunked.toByteArray());
		assertEquals(1300, progress.last);
	}

	@Test
	public void messageSplitOverManyReadsReadsBackWhole() throws Exception {
		CJOudieDevice device = new CJOudieDevice();
		device.setSerial("S-1234");
		String message = deviceMessage("RSPN", "{\"flights\":3}");
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// A stray end tag comes before the real frame, and the reader must still find the frame
		// after it.
		wire.write("ENDD".getBytes(StandardCharsets.US_ASCII));
		OudieRpc.writeToBT(wire, message, device, null);
		ScriptedStream stream = new ScriptedStream();
		// Each byte becomes its own chunk, so every read returns one byte. The stream is never
		// closed, so the reader must stop by itself once the frame is complete.
		for (byte b : wire.toByteArray())
			stream.chunks.add(new byte[] { b });

		String read = OudieRpc.readFromBt(stream, 2000, null);

		assertTrue(read.startsWith("SERN"));
		assertTrue(read.endsWith(message));
	}

	@Test
	public void pongIsSkippedForTheNextMessage() {
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		OudieRpc.writeToBT(wire, "PONG", null, null);
		OudieRpc.writeToBT(wire, "RSPN-after-pong", null, null);

		// The PONG frame is consumed, and the text of the frame after it is returned.
		assertEquals("RSPN-after-pong", OudieRpc.readFromBt(new ByteArrayInputStream(wire.toByteArray()), 2000, null));
	}

	@Test
	public void silentStreamGivesNullAfterTheTimeoutAndClosedStreamAtOnce() {
		long start = System.currentTimeMillis();

		// An empty ScriptedStream blocks on every read; the call must give null, and not before
		// the 200 ms timeout.
		assertNull(OudieRpc.readFromBt(new ScriptedStream(), 200, null));
		assertTrue(System.currentTimeMillis() - start >= 200);

		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		OudieRpc.writeToBT(wire, "RSPN-cut-short", null, null);
		final int[] endsRead = new int[1];
		// Only the first 12 bytes of the frame can be read, and after them read returns -1. The
		// override counts those end-of-stream reads and throws at the hundredth so that an endless
		// loop cannot hang the test.
		InputStream cut = new ByteArrayInputStream(wire.toByteArray(), 0, 12) { // the connection closes mid-message
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				int read = super.read(b, off, len);
				if (read < 0 && ++endsRead[0] == 100)
					throw new IllegalStateException("still reading after the end");
				return read;
			}
		};
		assertNull(OudieRpc.readFromBt(cut, 2000, null));
		// Exactly one end-of-stream read means the reader gives up at the first -1 instead of
		// retrying until its 2000 ms timeout.
		assertEquals(1, endsRead[0]);
	}

	@Test
	public void streamAndStringRoundTripBytesAbove0x7F() {
		byte[] bytes = { 0x00, 0x41, 0x7F, (byte) 0x80, (byte) 0xE9, (byte) 0xFF };
		CStreamMemory stream = new CStreamMemory();
		// The one-element array receives the count of bytes written.
		stream.WriteBytes(bytes, bytes.length, new int[1]);

		// The bytes above 0x7F are the ones a string conversion can change, so all six must come
		// back exactly as written.
		CStreamMemory back = OudieRpc.stringToStream(OudieRpc.streamToString(stream));

		byte[] read = new byte[16];
		int[] count = new int[1];
		back.ReadBytes(read, read.length, count);
		assertArrayEquals(bytes, java.util.Arrays.copyOf(read, count[0]));
	}

	@Test
	public void garbageGivesUnknownError() {
		CJRpcError error = OudieRpc.decodeErrorContent("EROR not deflated");

		// Input that does not inflate still yields an error object, with code 0 and a fixed text.
		assertEquals(0, error.getCode());
		assertEquals("Unknown error", error.getErrors());
	}

	/** A device message as the device sends it: the type, then the payload deflated. */
	private static String deviceMessage(String type, String payload) {
		Deflater deflater = new Deflater();
		deflater.setInput(payload.getBytes(StandardCharsets.UTF_8));
		deflater.finish();
		// 512 bytes hold the deflated form of the short payloads used here, and one deflate call
		// is expected to produce all of it. Each byte is then appended as a char, so negative
		// bytes are sign-extended just as in the frame test.
		byte[] buffer = new byte[512];
		int length = deflater.deflate(buffer);
		StringBuilder message = new StringBuilder(type);
		for (int i = 0; i < length; i++)
			message.append((char) buffer[i]);
		return message.toString();
	}

	private static class Progress implements BTProgressCallBack {
		/**
		 * Starts at -2, a value no real position takes, so the asserts fail if TransferProgress is
		 * never called.
		 */
		long last = -2;

		@Override
		public boolean TransferProgress(long pos, long size) {
			last = pos;
			return true;
		}

		@Override
		public void setStartTimeToNow() {
		}
	}

	/** Gives its chunks one per read, then blocks until closed, as a device socket does. */
	private static class ScriptedStream extends InputStream {
		/**
		 * Chunks are handed out in order, and take blocks while the queue is empty, which is how
		 * the stream stays silent.
		 */
		final LinkedBlockingQueue<byte[]> chunks = new LinkedBlockingQueue<byte[]>();
		private static final byte[] CLOSED = new byte[0];

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			byte[] chunk;
			try {
				chunk = chunks.take();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			// CLOSED is compared by identity, so an ordinary empty chunk is never mistaken for it.
			if (chunk == CLOSED) {
				// CLOSED is put back so every later read throws too, not just the first read after
				// close.
				chunks.add(CLOSED);
				throw new IOException("closed");
			}
			System.arraycopy(chunk, 0, b, off, chunk.length);
			return chunk.length;
		}

		@Override
		public int read() throws IOException {
			// Only the array read is supported, and a single-byte read fails loudly.
			throw new UnsupportedOperationException();
		}

		@Override
		public void close() {
			chunks.add(CLOSED);
		}
	}
}
