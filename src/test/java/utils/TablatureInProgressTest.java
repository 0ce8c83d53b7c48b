/*
 * Tests TablatureInProgress on a raw text file. It checks parsing into titled lines of chords and
 * lyrics, stamping each chord's time, undoing stamps back across a line boundary, and the
 * beautified times it prints. The second test presses space in TablatureEditorMode to stamp
 * chords, then checks which labels one drawn frame contains.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.TestApp;

import modes.TablatureEditorMode;

class TablatureInProgressTest {

	@BeforeAll
	static void init() throws Exception {
		TestApp.init();
	}

	@Test
	void timesTheChordsOfARawFile(@TempDir Path dir) throws Exception {
		File file = dir.resolve("raw.txt").toFile();
		// Each block is a title, a chord line and a lyrics line, and a blank line separates
		// blocks, so this gives Intro and Verse.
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
		// The three stamps went to Intro's C and G and Verse's Am. Removing two leaves only the
		// first, so Intro's chord 1 is next again and has no time.
		tablature.removeLastRawTimestamp();
		tablature.removeLastRawTimestamp();
		assertEquals(0, tablature.getIdTablatureLineBeingTimestamped());
		assertEquals(1, tablature.getIdChordBeingTimestampedInTablatureLine());
		assertEquals(-1, tablature.getTimestamp(1));
		// These four fill the remaining chords G, Am, F and C. All five chords now have times, so
		// a sixth stamp is refused.
		for (long timestamp : new long[] { 1680, 2390, 3100, 3800 })
			assertTrue(tablature.addTimestamp(timestamp));
		assertFalse(tablature.addTimestamp(4500));

		// beautifyTimestamps prints its result, so System.out is captured, and the finally block
		// restores it even if the call throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			tablature.beautifyTimestamps();
		} finally {
			System.setOut(out);
		}
		// The raw gaps are 680, 710, 710 and 700, but every printed duration is 700, and the last
		// chord gets 0.
		assertTrue(printed.toString().contains("700,C\n700,G\n700,Am\n700,F\n0,C\n"), printed.toString());
	}

	@Test
	void theEditorDrawsEachTimeUnderItsOwnChord() throws Exception {
		TablatureEditorMode editor = new TablatureEditorMode();
		editor.enterMode();
		// stamps Verse 1 and Verse 2 (4 chords each) and the Chorus' first chord
		KeyEvent space = new KeyEvent(new Canvas(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' ');
		// Nine presses stamp Verse 1 and Verse 2, four chords each, plus the Chorus' first chord.
		for (int idChord = 0; idChord < 9; idChord++) {
			editor.keyPressed(space);
			Thread.sleep(5);
		}

		// Verse 1 is no longer drawn, so Verse 2's first chord shows the fifth time, not 0
		List<String> drawn = TestApp.drawFrame(editor);
		assertEquals("Verse 2", drawn.get(1));
		assertNotEquals("0", drawn.get(6));
		// Exactly five numeric time labels must appear in the frame.
		assertEquals(5, drawn.stream().filter(label -> label.matches("\\d+")).count());
	}

}
