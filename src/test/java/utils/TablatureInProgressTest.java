package utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.TestApp;

class TablatureInProgressTest {

	@BeforeAll
	static void init() throws Exception {
		TestApp.init();
	}

	@Test
	void timesTheChordsOfARawFile(@TempDir Path dir) throws Exception {
		File file = dir.resolve("raw.txt").toFile();
		Files.writeString(file.toPath(), "Intro\nC G\nla la\n\nVerse\nAm F C\nhum hum\n");
		TablatureInProgress tablature = TablatureInProgress.loadExternTablatureFile(file);

		assertEquals(2, tablature.getNbTablatureLines());
		TablatureLine verse = tablature.getTablatureLine(1);
		assertEquals("Verse", verse.getTitle());
		assertArrayEquals(new Chord[] { Chord.Am, Chord.F, Chord.C }, verse.getChords());
		assertEquals("hum hum", verse.getLyrics());

		// stamp 3 chords, take 2 back across the line's start, then stamp them all
		tablature.addTimestamp(1000);
		tablature.addTimestamp(1680);
		tablature.addTimestamp(2390);
		tablature.removeLastRawTimestamp();
		tablature.removeLastRawTimestamp();
		assertEquals(0, tablature.getIdTablatureLineBeingTimestamped());
		assertEquals(1, tablature.getIdChordBeingTimestampedInTablatureLine());
		assertEquals(-1, tablature.getTimestamp(1));
		for (long timestamp : new long[] { 1680, 2390, 3110, 3800 })
			assertTrue(tablature.addTimestamp(timestamp));
		assertFalse(tablature.addTimestamp(4500));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			tablature.beautifyTimestamps();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("700,C\n700,G\n700,Am\n700,F\n0,C\n"), printed.toString());
	}

}
