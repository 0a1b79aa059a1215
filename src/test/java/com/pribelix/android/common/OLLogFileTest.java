/*
 * Checks OLLogFile.fetch against the file named by the LOGCAT_FILE environment variable. Fetching
 * into a file appends the device log to what the file held and then empties the device log.
 * Fetching into a stream writes the log and closes the stream only when the flag is true.
 */
package com.pribelix.android.common;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class OLLogFileTest {

	/**
	 * LOGCAT_FILE must be set, because Path.of throws on null.
	 */
	private final Path deviceLog = Path.of(System.getenv("LOGCAT_FILE"));

	@Test
	public void fetchCopiesTheDeviceLogAndClearsIt() throws Exception {
		File file = File.createTempFile("olfile", ".log");
		Files.writeString(file.toPath(), "earlier\n");
		Files.writeString(deviceLog, "01-01 10:00:00.000 I/Game( 42): started\n");
		OLLogFile.fetch(file);
		assertEquals("earlier\n01-01 10:00:00.000 I/Game( 42): started\n", Files.readString(file.toPath()));
		assertEquals("", Files.readString(deviceLog));

		boolean[] closed = {false};
		// close() only records that it was called, so the stream stays readable.
		ByteArrayOutputStream out = new ByteArrayOutputStream() {
			public void close() { closed[0] = true; }
		};
		Files.writeString(deviceLog, "line\n");
		OLLogFile.fetch(out, false);
		assertEquals("line\n", out.toString());
		assertFalse(closed[0]);
		OLLogFile.fetch(out, true);
		assertTrue(closed[0]);
	}
}
