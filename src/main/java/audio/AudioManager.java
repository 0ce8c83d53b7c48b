package audio;

import fft.AudioChunk;
import fft.FftResult;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

import utils.Chord;

/**
 * Reads the microphone and turns each audio chunk into a spectrum.
 */
public class AudioManager {

	private static final int NB_SAMPLES = Microphone.NB_BYTES_TO_READ / 2;
	private static final FastFourierTransformer transformer = new FastFourierTransformer(DftNormalization.STANDARD);

	private final Microphone microphone;

	public AudioManager() {
		microphone = new Microphone();
		microphone.init();
		microphone.start();
	}

	/**
	 * Returns null while no audio chunk is ready.
	 */
	public FftResult computeFftFromMicrophone() {
		AudioChunk audioChunk = microphone.readAudio();
		return audioChunk == null ? null : computeFft(audioChunk);
	}

	/**
	 * One chunk of the chord's notes played together as pure sines.
	 */
	public static FftResult computeTheoreticalFft(Chord chord) {
		double[] audio = new double[NB_SAMPLES];
		for (double frequency : chord.getNotesFrequencies()) {
			for (int t = 0; t < NB_SAMPLES; t++) {
				audio[t] += 1000 * Math.sin(2 * Math.PI * frequency * t / Microphone.SAMPLE_RATE);
			}
		}
		return computeFft(new AudioChunk(audio));
	}

	/**
	 * Keeps the magnitudes of the first half of the spectrum, 0 to 24000 Hz.
	 */
	private static FftResult computeFft(AudioChunk audioChunk) {
		Complex[] spectrum = transformer.transform(audioChunk.getAudio(), TransformType.FORWARD);
		double[] magnitudes = new double[spectrum.length / 2];
		for (int i = 0; i < magnitudes.length; i++) {
			magnitudes[i] = spectrum[i].abs();
		}
		return new FftResult(audioChunk, magnitudes);
	}

}
