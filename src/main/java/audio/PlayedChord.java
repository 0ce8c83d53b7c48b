/*
 * Follows one scheduled strum: the chord expected, its direction, its expected time, and the
 * identification results recorded near it, keyed by time. Each added result recounts which chord
 * was identified most often and clears the cached scores. Timing and clarity scores are computed
 * on demand and multiplied into getScore; computing them also sets the short feedback texts that
 * getComment returns, choosing the text for the weaker score.
 */
package audio;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import utils.Chord;
import utils.Util;

public class PlayedChord {

	/**
	 * Milliseconds; a match 200 ms off the expected time scores 0.9, one 400 ms off scores 0.8.
	 */
	private static final int MAX_DELTA_TIMING = 2000;
	
	private final Chord expectedChord;
	private final boolean isUpStrum;
	private final int expectedTimestamp;
	/**
	 * The TreeMap keeps results in ascending time, which lets computeTimingScore take the earliest
	 * match.
	 */
	private TreeMap<Integer, ChordIdentificationResult> identificationResults;
	private Chord identifiedChord;
	
	private double timingScore;
	private double clarityScore;
	private String timingComment = "";
	private String clarityComment = "";
	
	public PlayedChord(Chord expectedChord, boolean isUpStrum, int expectedTimestamp) {
		this.expectedChord = expectedChord;
		this.isUpStrum = isUpStrum;
		this.expectedTimestamp = expectedTimestamp;
		identificationResults = new TreeMap<>();
	}
	
	public void addIdentificationResult(int timestamp, ChordIdentificationResult idenficationResult) {
		// A result at an existing timestamp replaces the earlier one.
		identificationResults.put(timestamp, idenficationResult);
		
		// find the most identified chord, for display
		HashMap<Chord, Integer> nbIdentificationsPerChord = new HashMap<>();
		Chord mostIdentifiedChord = null;
		for(ChordIdentificationResult identificationResult : identificationResults.values()) {
			Chord chord = identificationResult.getChord();
			if(chord != null) {
				int nbIdentifications = nbIdentificationsPerChord.getOrDefault(chord, 0) +1;
				nbIdentificationsPerChord.put(chord, nbIdentifications);
				// Strict comparison means a tie keeps the chord that reached that count first in
				// time order.
				if(mostIdentifiedChord == null || nbIdentifications > nbIdentificationsPerChord.get(mostIdentifiedChord)) {
					mostIdentifiedChord = chord;
				}
			}
		}
		identifiedChord = mostIdentifiedChord;

		// invalidate the score, it will get computed the next time getScore is called
		timingScore = -1;
		clarityScore = -1;
	}
	
	public TreeMap<Integer, ChordIdentificationResult> getIdentificationResults() {
		return identificationResults;
	}
	
	public Chord getExpectedChord() {
		return expectedChord;
	}
	
	public boolean isUpStrum() {
		return isUpStrum;
	}
	
	public boolean wasPlayed() {
		if(identificationResults.size() > 0) {
			return true;
		}
		return false;
	}
	
	public Chord getIdentifiedChord() {
		return identifiedChord;
	}
	
	public boolean wasIdentifiedSuccessfully() {
		return expectedChord.equals(getIdentifiedChord());
	}
	
	/**
	 * For example timing 0.9 and clarity 0.75 give 0.675.
	 */
	public double getScore() {
		return getTimingScore()
				* getClarityScore();
	}
	
	public double getTimingScore() {
		if(timingScore == -1) {
			timingScore = computeTimingScore();
		}
		return timingScore;
	}
	
	public double getClarityScore() {
		if(clarityScore == -1) {
			clarityScore = computeClarityScore();
		}
		return clarityScore;
	}
	
	/**
	 * Reads the cached scores and texts, so getScore should run first for them to match the
	 * current results; on equal scores the clarity text is used.
	 */
	public String getComment() {
		if(wasIdentifiedSuccessfully()) {
			if(timingScore < clarityScore) {
				return Util.format("%s: %s", identifiedChord.getName(), timingComment);
			}
			else {
				return Util.format("%s: %s", identifiedChord.getName(), clarityComment);
			}
		}
		else {
			if(identifiedChord != null) {
				return Util.format("You played an %s instead of an %s!", identifiedChord, expectedChord);
			}
			else {
				return Util.format("%s: Chord missed!", expectedChord.getName());
			}
		}
	}
	
	private double computeTimingScore() {
		// find the first valid timestamp
		int timestampFirstValidChord = -1;
		for(Map.Entry<Integer, ChordIdentificationResult> entry : identificationResults.entrySet()) {
			if(expectedChord.equals(entry.getValue().getChord())) {
				timestampFirstValidChord = entry.getKey();
				break;
			}
		}
		
		if(timestampFirstValidChord != -1) {
			// compute score from timestamp
			double timingScore = 1 - Math.abs(expectedTimestamp - timestampFirstValidChord) / (double) MAX_DELTA_TIMING;
			
			// set timing comment
			boolean playedTooEarly = expectedTimestamp > timestampFirstValidChord;
			if(timingScore > .9) {
				timingComment = "Perfect!";
			}
			else if(timingScore > .8) {
				timingComment = playedTooEarly ? "A bit early!" : "A bit late!";
			}
			else if(timingScore > .6) {
				timingComment = playedTooEarly ? "Too early!" : "Too late!";
			}
			else {
				timingComment = playedTooEarly ? "Way too early!" : "Way too late!";
			}
			
			return timingScore;
		}
		
		timingComment = "Chord missed!";
		return 0;
	}
	
	private double computeClarityScore() {
		// compute ratio of valid timestamps since the expected timestamp
		int nbValidChords = 0;
		int nbTotalChords = 0;
		for(Map.Entry<Integer, ChordIdentificationResult> entry : identificationResults.entrySet()) {
			// Only results at or after the expected time count, and results with no identified
			// chord are left out of the total.
			if(entry.getKey() >= expectedTimestamp) {
				Chord identifiedChord = entry.getValue().getChord();
				if(expectedChord.equals(identifiedChord)) {
					nbValidChords++;
				}
				if(identifiedChord != null) {
					nbTotalChords++;
				}
			}
		}
		
		if(nbTotalChords > 0) {
			// Example: 3 matching out of 4 identified gives 0.75, reported as "Too noisy!".
			double clarityScore = (double) nbValidChords / nbTotalChords;
			
			// set clarity comment
			if(clarityScore > .9) {
				clarityComment = "Perfect!";
			}
			else if(clarityScore > .8) {
				clarityComment = "A bit noisy!";
			}
			else if(clarityScore > .6) {
				clarityComment = "Too noisy!";
			}
			else {
				clarityComment = "Way too noisy!";
			}
			
			return clarityScore;
		}
		
		// With no identified chord at or after the expected time, the clarity score is 0.
		clarityComment = "Chord missed!";
		return 0;
	}
	
}
