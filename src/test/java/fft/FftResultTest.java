/*
 * Checks that only true local maxima of a magnitude array are reported, each converted to the
 * frequency of its own bin, with unused slots left at 0.
 */
package fft;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.TestApp;

class FftResultTest {

	@BeforeAll
	static void init() throws Exception {
		TestApp.init();
	}

	@Test
	void reportsMaximaOnlyAtTheirOwnBin() {
		double[] magnitudes = new double[2048];
		Arrays.fill(magnitudes, 1);
		double[] twoPeaksAndTheirValley = { 5, 10, 6, 3, 6, 8, 4 };
		// The peaks 10 and 8 land at bins 30 and 34. With 11.71875 Hz per bin, they should report
		// 351.5625 Hz and 398.4375 Hz.
		System.arraycopy(twoPeaksAndTheirValley, 0, magnitudes, 29, twoPeaksAndTheirValley.length);
		FftResult fftResult = new FftResult(new AudioChunk(new double[0]), magnitudes);

		// The valley and the flat ones around it must not appear, and the other three slots stay
		// 0.
		assertArrayEquals(new double[] { 30 * 11.71875, 34 * 11.71875, 0, 0, 0 }, fftResult.getFrequenciesOfMagnitudesLocalHighs());
	}

}
