/*
 * Trims an FFT magnitude spectrum to the bins below the instrument's maximum frequency to
 * recognize, keeps raw and sum-normalized copies with their peaks, and picks the frequencies of
 * the strongest local peaks. Bin i stands for frequency i times frequencyStep, which the drawing
 * code uses to map frequencies back to bins.
 */
package fft;

import app.App;

import java.util.HashMap;
import java.util.Map;

import utils.Util;

public class FftResult {

	private static final int NB_MAGNITUDE_LOCAL_HIGHS_TO_KEEP = 5;
	private final AudioChunk audioChunk;
	private final double[] magnitudes;
	private final double[] normalizedMagnitudes;
	private final double highestMagnitude;
	private final double highestNormalizedMagnitude;
	private final double frequencyStep;
	
	
	public FftResult(AudioChunk audioChunk, double[] fftMagnitudes) {
		this.audioChunk = audioChunk;
		
		int fMax = App.getSingleton().getInstrument().getMaximumFrequencyToRecognize();
		// Example: 4096 magnitudes give a step of 24000/4096 ≈ 5.86 per bin.
		this.frequencyStep = 24000.0 / fftMagnitudes.length;
		// With fMax 1000 and that step, ceil(170.7) keeps 171 bins; the min stops the count from
		// exceeding the input length.
		int nbPointsToKeep = (int)Math.min(Math.ceil(fMax/frequencyStep), fftMagnitudes.length);
		this.magnitudes = new double[nbPointsToKeep];
		this.normalizedMagnitudes = new double[nbPointsToKeep];
		
		double highestMagnitude = 0, sumMagnitudes = 0;
		// Save raw magnitudes
		for (int idFreq=0; idFreq<nbPointsToKeep; idFreq++) {
			double magn = fftMagnitudes[idFreq];
			sumMagnitudes += magn;
			magnitudes[idFreq] = magn;
			if (magn > highestMagnitude) highestMagnitude = magn;
		}
		this.highestMagnitude = highestMagnitude;
		// Normalized values are each kept bin's share of the kept bins' total, and
		// highestNormalizedMagnitude is the raw peak divided by that same total.
		this.highestNormalizedMagnitude = highestMagnitude / sumMagnitudes;
		
		// Compute and save normalized magnitudes
		for (int idFreq=0; idFreq<nbPointsToKeep; idFreq++) {
			normalizedMagnitudes[idFreq] = fftMagnitudes[idFreq] / sumMagnitudes;
		}
	}
	
	public AudioChunk getAudioChunk() {
		return audioChunk;
	}
	
	public double[] getMagnitudes(boolean normalized) {
		return normalized ? normalizedMagnitudes : magnitudes;
	}
	
	public double getHighestMagnitude(boolean normalized) {
		return normalized ? highestNormalizedMagnitude : highestMagnitude;
	}
	
	public double getFrequencyStep() {
		return frequencyStep;
	}
	
	public double getMaxFrequency() {
		// Upper edge of the last kept bin: kept count times step, e.g. 171 × 5.86 ≈ 1002.
		return magnitudes.length*frequencyStep;
	}
	
	public double[] getFrequenciesOfMagnitudesLocalHighs() {
		HashMap<Double,Double> localHighsFreqsAndMagns = new HashMap<Double,Double>();
		
		// Compute magnitudes deltas
		double[] deltasMagnitudes = new double[magnitudes.length];
		// Each delta is the rise into bin i from bin i-1; bin 0 has no predecessor, so it gets
		// zero.
		deltasMagnitudes[0] = 0;
		for (int i=1; i<magnitudes.length; i++) {
			deltasMagnitudes[i] = magnitudes[i] - magnitudes[i-1];
		}
		
		// Compute local highs
		for (int i=1; i<magnitudes.length-1; i++) {
			// Only maxima count: the slope rises into bin i and does not rise after it.
			if (deltasMagnitudes[i] > 0 && deltasMagnitudes[i+1] <= 0) {
				// The first and last kept bins are never tested, since each test needs neighbours
				// on both sides.
				localHighsFreqsAndMagns.put(i*frequencyStep, magnitudes[i]);
			}
		}
		localHighsFreqsAndMagns = (HashMap<Double,Double>) Util.sortByDescendingValue(localHighsFreqsAndMagns);
		
		// Return the frequencies of the n highest local highs
		double[] frequenciesOfMagnitudesLocalHighs = new double[NB_MAGNITUDE_LOCAL_HIGHS_TO_KEEP];
		// With fewer than five peaks the trailing slots stay at 0.0; frequencies are taken in the
		// map's iteration order.
		int nbLocalHighsAdded = 0;
		for (Map.Entry<Double, Double> entry : localHighsFreqsAndMagns.entrySet()) {
			frequenciesOfMagnitudesLocalHighs[nbLocalHighsAdded++] = entry.getKey();
			if (nbLocalHighsAdded == frequenciesOfMagnitudesLocalHighs.length) break;
		}
		return frequenciesOfMagnitudesLocalHighs;
	}

}
