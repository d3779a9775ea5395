/*
 * Plain JUnit tests. Two config programs run in separate JVMs and must write ORMLite config text
 * that names each entity, its table and its four fields. DateUtil must give the zone as GMT plus
 * an offset, and the current local time to the minute. One test moves the default time zone, and
 * tearDown puts it back.
 */
package com.symeza.symeza.cn_sy_10125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class ConfigProgramsAndDateUtilTest {
	private final TimeZone timeZone = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(timeZone);
	}

	/** Runs the program from src/main, as its user does, and returns the config it wrote. */
	private static String runFromSrcMain(String program, String fileName) throws Exception {
		// The child process runs with src/main as its directory, so its relative res/raw path
		// lands here; the file is deleted first so a leftover copy cannot pass the test.
		File written = new File("src/main/res/raw", fileName);
		written.delete();
		// Uses the same java binary and class path as this test, so the programs and ORMLite are
		// available to the child; its stderr is merged into stdout.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), program)
				.directory(new File("src/main")).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot stall on a full pipe; the output
		// becomes the failure message if the exit code is not 0.
		String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(output, 0, process.waitFor());
		try {
			return new String(Files.readAllBytes(written.toPath()), "UTF-8");
		} finally {
			// Deleted even when reading fails, so no generated file is left in the source tree.
			written.delete();
		}
	}

	@Test
	public void configProgramsWriteTheirEntities() throws Exception {
		String common = runFromSrcMain("CommonAddressDBConfigUtil", "commonaddress_db_config.txt");
		assertTrue(common.contains("dataClass=com.symeza.symeza.cn_sy_10125.commonaddress.CommonAddressData"));
		assertTrue(common.contains("tableName=common_address"));
		String favorite = runFromSrcMain("FavoritePlaceDBConfigUtil", "favoriteplace_db_config.txt");
		assertTrue(favorite.contains("dataClass=com.symeza.symeza.cn_sy_10125.favoriteplace.FavoritePlaceData"));
		assertTrue(favorite.contains("tableName=favorite_place"));
		for (String field : new String[] { "id", "address", "latitude", "longitude" }) {
			// The trailing newline keeps "fieldName=id" from also matching a longer name such as
			// "fieldName=idx".
			assertTrue(common.contains("fieldName=" + field + "\n"));
			assertTrue(favorite.contains("fieldName=" + field + "\n"));
		}
	}

	@Test
	public void dateUtilGivesTheZoneAndTheLocalTime() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		// Shanghai is UTC+8 with no daylight time, so this holds on any date.
		assertEquals("GMT+8", DateUtil.getTimezoneWithGMT());
		String time = DateUtil.getGMTTime();
		assertTrue(time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		// Parsed in the default zone, still Shanghai here. The string drops seconds, so it can
		// trail the clock by up to a minute, well inside the two-minute limit.
		long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
		assertTrue(Math.abs(System.currentTimeMillis() - shown) < 120000);
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		// The test expects this all year round, so the name must come from the standard offset,
		// not the summer one.
		assertEquals("GMT-5", DateUtil.getTimezoneWithGMT());
	}
}
