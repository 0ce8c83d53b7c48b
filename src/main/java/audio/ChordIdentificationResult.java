/*
 * Stores the ranked outcome of matching one FFT frame against known chords. The constructor sorts
 * a chord-to-similarity map, walks it in that order, and keeps entries until one exceeds
 * ChordIdentifier.MAXIMUM_SIMILARITY_SCORE; parallel arrays then hold chord, similarity and a
 * confidence taken as the relative gap to the following score. Index 0 is the best match, and the
 * no-argument getters return it, or null or 0 when nothing was kept.
 */
package audio;

import fft.FftResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import utils.Chord;
import utils.Util;

public class ChordIdentificationResult {

	private final FftResult fftResult;
	private final Chord[] chords;
	private final double[] similarityScores;
	private final double[] confidenceScores;

	/**
	 * The parameter is replaced by its sorted copy; the loop reads the entries in that copy's
	 * iteration order.
	 */
	public ChordIdentificationResult(FftResult fftResult, HashMap<Chord, Double> chordsSimilaritiesScores) {
		this.fftResult = fftResult;
		
		// sort chords per similarity score (best scores first)
		chordsSimilaritiesScores = (HashMap<Chord, Double>) Util.sortByValue(chordsSimilaritiesScores);
		
		// build chords array, similarities scores array and confidence scores array
		Chord[] chords = new Chord[chordsSimilaritiesScores.size()];
		double[] similarityScores = new double[chordsSimilaritiesScores.size()];
		double[] confidenceScores = new double[chordsSimilaritiesScores.size()];
		int idChord = 0;
		for(Map.Entry<Chord, Double> entry : chordsSimilaritiesScores.entrySet()) {
			chords[idChord] = entry.getKey();
			similarityScores[idChord] = entry.getValue();
			// Confidence for entry i is written when entry i+1 is reached: with scores 2.0 then
			// 3.0 the first gets (3.0 - 2.0) / 2.0 = 0.5.
			if(idChord > 0) {
				// FIXME: ajust confidence score
				confidenceScores[idChord-1] = (similarityScores[idChord] - similarityScores[idChord-1]) / similarityScores[idChord-1];
			}
			// The entry over the limit is written to the arrays, but idChord is not incremented,
			// so the trim below drops it; the entry before it still got its confidence from this
			// dropped score.
			if(similarityScores[idChord] > ChordIdentifier.MAXIMUM_SIMILARITY_SCORE) {
				// no need to include more results
				break;
			}
			idChord++;
		}
		
		// trim arrays before the first null element, in case some chords didn't have valid scores
		this.chords = Arrays.copyOf(chords, idChord);
		this.similarityScores = Arrays.copyOf(similarityScores, idChord);
		this.confidenceScores = Arrays.copyOf(confidenceScores, idChord);
	}
	
	public FftResult getFftResult() {
		return fftResult;
	}
	
	public int getNbResults() {
		return chords.length;
	}
	
	public Chord getChord(int idResult) {
		return chords[idResult];
	}
	
	public double getSimilarityScore(int idResult) {
		return similarityScores[idResult];
	}
	
	public double getConfidenceScore(int idResult) {
		return confidenceScores[idResult];
	}
	
	/**
	 * Returns -1 when the chord is not among the kept results; the argument must be non-null since
	 * equals is called on it.
	 */
	public int getChordPositionInResults(Chord chord) {
		for(int idResult=0; idResult<chords.length; idResult++) {
			if(chord.equals(chords[idResult])) {
				return idResult;
			}
		}
		return -1;
	}
	
	/**
	 * Success means at least one chord scored within the similarity limit.
	 */
	public boolean isIdentificationSuccessful() {
		if(getNbResults() > 0) {
			return true;
		}
		return false;
	}
	
	public Chord getChord() {
		return isIdentificationSuccessful() 
				? chords[0]
				: null;
	}
	
	public double getSimilarityScore() {
		return isIdentificationSuccessful()
				? similarityScores[0]
				: 0;
	}
	
	public double getConfidenceScore() {
		return isIdentificationSuccessful()
				? confidenceScores[0]
				: 0;
	}
	
	@Override
	public String toString() {
		String str = "[ChordIdentificationResult:\n";
		for(int idChord=0; idChord<chords.length; idChord++) {
			str += Util.format("\t%s: score=%.2f confidence=%.2f\n",
					chords[idChord].getName(),
					similarityScores[idChord],
					confidenceScores[idChord]);
		}
		// Drops the final newline before the closing bracket; with no results that is the header's
		// own newline.
		str = str.substring(0, str.length()-1) + "]";
		return str;
	}
	
}
