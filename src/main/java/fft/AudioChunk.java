/*
 * Holds one block of audio samples with its creation time and its lowest and highest sample, found
 * once in the constructor, and judges loudness from their spread.
 */
package fft;

public class AudioChunk {
	
	private static final int THRESHOLD_VOLUME = 4000;
	private final long timestamp;
	private final double[] audio;
	private final double lowestAmplitude, highestAmplitude;
	
	
	public AudioChunk(double[] audio) {
		this.timestamp = System.currentTimeMillis();
		// Kept by reference, so later changes to the array leave the stored extremes stale.
		this.audio = audio;
		
		// On an empty array these start values stay, and the delta overflows to negative infinity.
		double lowestAmplitude = Double.MAX_VALUE;
    	double highestAmplitude = -Double.MAX_VALUE;
		for (int t=0; t<audio.length; t++) {
    		if (audio[t] < lowestAmplitude) lowestAmplitude = audio[t];
    		if (audio[t] > highestAmplitude) highestAmplitude = audio[t];
    	}
		this.lowestAmplitude = lowestAmplitude;
		this.highestAmplitude = highestAmplitude;
    
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public double[] getAudio() {
		return audio;
	}
	
	public int getLength() {
		return audio.length;
	}
	
	public double getLowestAmplitude() {
		return lowestAmplitude;
	}
	
	public double getHighestAmplitude() {
		return highestAmplitude;
	}
	
	public boolean isVolumeHighEnough() {
		return getDeltaAmplitude() >= THRESHOLD_VOLUME;
	}
	
	public double getDeltaAmplitude() {
		return highestAmplitude - lowestAmplitude;
	}
}
