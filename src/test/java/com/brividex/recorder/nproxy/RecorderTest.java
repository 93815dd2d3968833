package com.brividex.recorder.nproxy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The rules the recorder's results rest on, through its native methods. Run in Robolectric's
 * sandbox, whose class loader is the one the app's classes load the library into.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
	static {
		System.loadLibrary("recorder");
	}

	static final long T0 = 1690000000000L; // 2023-07-22 04:26:40 UTC
	static final float MISSING = -16384;

	/** The recorder's folder, in Robolectric's temporary files. */
	final String folder = RuntimeEnvironment.getApplication().getCacheDir().getPath();

	long r;
	double lat = 46;

	int fix(int second, float speed, double metres) {
		lat += metres / 111195.0;
		return Recorder.Write(r, 1, T0 + second * 1000L, lat, 14, 0, 500, speed, MISSING) & 1;
	}

	@Test
	public void takeoffAfterThreeFastFixesFromTheFirstOfThem() throws Exception {
		r = Recorder.Create(folder, 7, 4);
		Recorder.Reset();
		assertEquals(0, fix(0, 7, 28) + fix(4, 7, 28) + fix(8, 5, 20)); // a run broken by a slow fix
		assertEquals(0, fix(12, 7, 28) + fix(16, 7, 28));
		Recorder.Reset(); // a new recording does not inherit the two fast fixes
		assertEquals(0, fix(20, 7, 28) + fix(24, 7, 28));
		assertEquals(1, fix(28, 7, 28));
		String path = Recorder.Start(r, "Jane", "Ventus", "D-1234", "hw", "1.45", "Recorder,Android", "JD", "", T0 + 20000);
		fix(32, 20, 80);
		Recorder.Finish(r);
		Recorder.Destroy(r);

		List<String> b = Files.readAllLines(Paths.get(path)).stream().filter(l -> l.startsWith("B")).collect(Collectors.toList());
		assertEquals(4, b.size());
		assertEquals("B042700", b.get(0).substring(0, 7)); // the fix at 20 s, first of the fast run
		assertEquals("B042712", b.get(3).substring(0, 7));
	}

	@Test
	public void landingAfterSixtySecondsSlow() {
		r = Recorder.Create(folder, 7, 4);
		Recorder.Reset();
		fix(0, 10, 40);
		fix(4, 10, 40);
		assertEquals(1, fix(8, 10, 40));
		for (int s = 12; s < 72; s += 4)
			assertEquals(1, fix(s, 1, 4)); // slow from 12 s to 68 s
		assertEquals(1, fix(72, 3, 12)); // over the landing speed: the slow time starts again
		for (int s = 76; s < 136; s += 4)
			assertEquals(1, fix(s, 1, 4));
		assertEquals(0, fix(136, 1, 4));
		Recorder.Destroy(r);
	}

	@Test
	public void missingSpeedFromDistanceToPreviousFix() {
		r = Recorder.Create(folder, 7, 4);
		Recorder.Reset();
		fix(0, MISSING, 0);
		assertEquals(0, fix(4, MISSING, 28) + fix(8, MISSING, 20) + fix(12, MISSING, 28) + fix(16, MISSING, 28));
		assertEquals(1, fix(20, MISSING, 28)); // 7 m/s three times in a row
		Recorder.Destroy(r);
	}

	@Test
	public void redPointIsEquirectangularNorthUp() {
		assertEquals(0.5, Recorder.redPointPositionX(0), 1e-9);
		assertEquals(0.0, Recorder.redPointPositionX(-Math.PI), 1e-9);
		assertEquals(0.75, Recorder.redPointPositionX(Math.PI / 2), 1e-9);
		assertEquals(0.0, Recorder.redPointPositionY(Math.PI / 2), 1e-9);
		assertEquals(0.25, Recorder.redPointPositionY(Math.PI / 4), 1e-9);
		assertEquals(1.0, Recorder.redPointPositionY(-Math.PI / 2), 1e-9);
	}
}
