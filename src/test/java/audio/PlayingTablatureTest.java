/*
 * Tests scoring of the demo tablature as it is played. The play helper jumps the playing timestamp
 * to a strum's time and feeds in a chord identified from a synthetic spectrum. A listener keeps
 * the last points, comment and combo reported. The last test drives TablaturePlayingMode through
 * enter, exit and re-enter, and reads the strings it draws.
 */
package audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.TestApp;

import modes.TablaturePlayingMode;

import utils.Chord;
import utils.StrummingPattern;

class PlayingTablatureTest {

	private PlayingTablature playingTablature;
	private Integer[] strumTimestamps;
	private int lastPointsScored, lastCombo;
	private String lastComment;

	@BeforeEach
	void init() throws Exception {
		TestApp.init();
		// The demo tablature comes from the database that TestApp.init loads.
		playingTablature = new PlayingTablature(TablatureDatabase.getTablatureByTitle("demo"), StrummingPattern.d_du_udu);
		playingTablature.addPointsScoredListener((pointsScored, comment, totalPoints, combo, streak) -> {
			lastPointsScored = pointsScored;
			lastComment = comment;
			lastCombo = combo;
		});
		// play looks up strums by index in this array of the played chords' keys.
		strumTimestamps = playingTablature.getPlayedChords().keySet().toArray(new Integer[0]);
	}

	/**
	 * Advances to the strum's time, which scores the strum before it, then hears the chord there
	 * (nothing when null).
	 */
	private void play(int idStrum, Chord chordHeard) {
		// advanceTimestamp takes a step, not a time, so subtracting the current timestamp lands
		// exactly on the strum.
		playingTablature.advanceTimestamp(strumTimestamps[idStrum] - playingTablature.getCurrentTimestamp());
		if (chordHeard != null)
			playingTablature.addChordIdentificationResult(ChordIdentifier.identifyFftResult(AudioManager.computeTheoreticalFft(chordHeard), true));
	}

	@Test
	void scoresStrumsPlayedInTimeWithARisingCombo() {
		for (int idStrum = 0; idStrum < 4; idStrum++)
			play(idStrum, playingTablature.getPlayedChords().get(strumTimestamps[idStrum]).getExpectedChord());

		assertEquals("C: Perfect!", lastComment);
		assertEquals(4, lastCombo);
		assertEquals(400, lastPointsScored);
	}

	@Test
	void aWrongOrMissedStrumScoresNothing() {
		play(0, Chord.C);
		play(1, Chord.C);
		play(2, Chord.G);
		// Advancing to strum 3 scores strum 2, which heard G where C was expected.
		play(3, null);
		assertEquals("You played an G instead of an C!", lastComment);
		assertEquals(0, lastPointsScored);
		assertEquals(1, lastCombo);

		// Strum 3 heard nothing, so reaching strum 4 reports it as missed with no points.
		play(4, null);
		assertEquals("C: Chord missed!", lastComment);
		assertEquals(0, lastPointsScored);
	}

	@Test
	void reenteringThePlayModeStartsTheTablatureAndTheScoreAnew() throws Exception {
		TablaturePlayingMode mode = new TablaturePlayingMode();
		mode.enterMode();
		// Reports a score directly, as the listener would, with points, comment, total, combo and
		// streak.
		mode.pointScored(400, "C: Perfect!", 400, 4, 4);
		for (int frame = 0; frame < 10; frame++)
			TestApp.drawFrame(mode);
		mode.exitMode();
		// If the time spent away were counted, the timestamp would reach at least 300 after this
		// pause, which the check below catches.
		Thread.sleep(300);

		mode.enterMode();
		List<String> drawn = TestApp.drawFrame(mode);
		// The leading space is part of the score label as drawn, so " 0" means the score
		// restarted.
		assertTrue(drawn.contains(" 0"), drawn.toString());
		Field tablature = TablaturePlayingMode.class.getDeclaredField("playingTablature");
		tablature.setAccessible(true);
		// the time spent outside the mode is not played
		assertTrue(((PlayingTablature) tablature.get(mode)).getCurrentTimestamp() < 300);

		// a strum far off time takes points back
		mode.pointScored(-50, "C: Way too early!", -50, 1, 0);
		drawn = TestApp.drawFrame(mode);
		assertTrue(drawn.contains(" -50"), drawn.toString());
	}

}
