/*
 * Checks that the chord identifier names each of four chords correctly from the synthetic spectrum
 * that AudioManager builds from the chord's note frequencies.
 */
package audio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fft.FftResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.TestApp;

import utils.Chord;

class ChordIdentifierTest {

	@BeforeAll
	static void init() throws Exception {
		// TestApp.init returns early after its first call, so sharing it across test classes is
		// harmless.
		TestApp.init();
	}

	@Test
	void namesTheChordPlayed() {
		for (Chord chord : new Chord[] { Chord.C, Chord.G, Chord.Am, Chord.F }) {
			FftResult fftResult = AudioManager.computeTheoreticalFft(chord);
			assertEquals(chord, ChordIdentifier.identifyFftResult(fftResult, true).getChord());
		}
	}

}
