/*
 * Expands a tablature's chord changes into individual scheduled strums using a strumming pattern,
 * then runs a playback clock in milliseconds. advanceTimestamp moves the clock and, when it
 * reaches a new strum, turns the previous strum's score into points with a combo multiplier and a
 * streak, and notifies listeners. addChordIdentificationResult files each microphone result at the
 * current clock and attaches it to the strums on either side, so results arriving between two
 * strums count toward both.
 */
package audio;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import listeners.PointsScoredListener;

import utils.Chord;
import utils.StrummingPattern;
import utils.Tablature;

public class PlayingTablature {

	/**
	 * A strum scoring at least 0.8 raises the combo, one under 0.5 resets it to 1; scores in
	 * between leave it unchanged.
	 */
	private static final double MIN_SCORE_TO_INCREMENT_COMBO = .8; // if played chord is clear and not too early or too late
	private static final double MAX_SCORE_TO_RESET_COMBO = .5; // if played chord is missed, too noisy or way too early/late
	private static final int COMBO_MAX = 5;
	
	// debug variables, for slow motion playback
	private double speedRatio = 1.0;
	/**
	 * Strum times are multiplied by slowingRatio while the clock advances by deltaT times
	 * speedRatio, so with 2.0 and 1.0 the song plays at half speed.
	 */
	private double slowingRatio = 2.0;
		
	private Tablature tablature;
	private StrummingPattern strummingPattern;
	
	private int currentTimestamp = 0;
	
	private int points = 0;
	private int combo = 1;
	private int streak = 0;
	
	/**
	 * Keyed by the stretched strum time, in the same units as currentTimestamp.
	 */
	private TreeMap<Integer, PlayedChord> playedChords;
	private TreeMap<Integer, ChordIdentificationResult> chordIdentifications;
	private TreeMap<Integer, ChordIdentificationResult> selectedChordIdentificationResults;
	
	private Vector<PointsScoredListener> pointsScoredListeners = new Vector<>();

	public PlayingTablature(Tablature tablature, StrummingPattern strummingPattern) {
		this.tablature = tablature;
		this.strummingPattern = strummingPattern;
		computePlayedChords();

		chordIdentifications = new TreeMap<>();
		selectedChordIdentificationResults = new TreeMap<>();
	}
	
	private void computePlayedChords() {
		playedChords = new TreeMap<>();

		TreeMap<Integer, Chord> chords = tablature.getChords();
		Integer[] timestamps = chords.keySet().toArray(new Integer[0]);
		// The last chord change has no following timestamp, so it only marks the end and produces
		// no strums.
		for (int idTimestamp = 0; idTimestamp < timestamps.length - 1; idTimestamp++) {
			int timestamp = timestamps[idTimestamp];
			int duration = timestamps[idTimestamp + 1] - timestamp;
			// Example: a 2000 ms pattern with 4 strums gives 500 ms per strum; a chord lasting
			// 1600 ms then gets 3 strums, the remainder dropped.
			int strumDuration = tablature.getStrummingPatternDuration() / strummingPattern.getNbStrums();
			int nbStrums = duration / strumDuration;
			Chord chord = chords.get(timestamps[idTimestamp]);

			for (int idStrum = 0; idStrum < nbStrums; idStrum++) {
					int timestampStrum = timestamp + idStrum * strumDuration;
					// The compound assignment narrows the product back to int; with slowingRatio 2
					// a strum at 3500 is stored at 7000.
					timestampStrum *= slowingRatio;
					// idStrum restarts at 0 for each chord, so every chord begins at the start of
					// the pattern.
					int idStrumInPattern = idStrum % strummingPattern.getNbStrums();
					// Muted strums get no PlayedChord, so they are never scored.
					if (!strummingPattern.isMuteStrum(idStrumInPattern)) {
						PlayedChord playedChord = new PlayedChord(
								chord,
								strummingPattern.isUpStrum(idStrumInPattern),
								timestampStrum);
						playedChords.put(timestampStrum, playedChord);
					}
			}
		}
	}
	
	private void updatePoints(double scoreToAdd, String comment) {
		// update combo
		if(scoreToAdd >= MIN_SCORE_TO_INCREMENT_COMBO) {
			if(combo < COMBO_MAX) {
				combo++;
			}
		}
		else if(scoreToAdd < MAX_SCORE_TO_RESET_COMBO) {
			combo = 1;
			streak = 0;
		}
		
		// Any positive score extends the streak: a score of 0.3 resets it to 0 above and then
		// raises it to 1 here.
		if(scoreToAdd > 0) {
			streak++;
		}
		else {
			streak = 0;
		}
		
		// update points
		int pointsScored = (int) Math.round(combo * scoreToAdd * 100);
		points += pointsScored;
		firePointsScored(pointsScored, comment, points, combo, streak);
	}
	
	private void firePointsScored(int newPointsScored, String comment, int totalPoints, int currentCombo, int currentStreak) {
        for (PointsScoredListener listener : pointsScoredListeners) {
			listener.pointScored(newPointsScored, comment, totalPoints, currentCombo, currentStreak);
		}
	}
	
	public void addPointsScoredListener(PointsScoredListener listener) {
		pointsScoredListeners.add(listener);
	}
	
	public void advanceTimestamp(int deltaT) {
		// compute points for the known chord (before advancing time)
		PlayedChord chordAtLastT = getLastPlayedChordBeforeTimestamp(currentTimestamp);
		// advance time
		currentTimestamp += deltaT * speedRatio;
		// tally points for the score-able chord (after advancing time)
		PlayedChord chordAtT = getLastPlayedChordBeforeTimestamp(currentTimestamp);
		// A strum is scored once, when the clock first reaches the following strum; nothing is
		// scored while the clock is still before the first strum.
		if(chordAtT != null && !chordAtT.equals(chordAtLastT) && chordAtLastT != null) {
			updatePoints(chordAtLastT.getScore(), chordAtLastT.getComment());
		}
	}
	
	public void addChordIdentificationResult(ChordIdentificationResult identificationResult) {
		// add chord identification result
		chordIdentifications.put(currentTimestamp, identificationResult);
		
		if(identificationResult != null) {
			// add to previous PlayedChord
			PlayedChord previousChord = getLastPlayedChordBeforeTimestamp(currentTimestamp);
			if(previousChord != null) {
				previousChord.getScore();
				previousChord.addIdentificationResult(currentTimestamp, identificationResult);
			}
			// add to next PlayedChord
			PlayedChord nextChord = getFirstPlayedChordAfterTimestamp(currentTimestamp);
			if(nextChord != null) {
				nextChord.addIdentificationResult(currentTimestamp, identificationResult);
			}
		}
	}
	
	public TreeMap<Integer, PlayedChord> getPlayedChords() {
		return playedChords;
	}
	
	public TreeMap<Integer, ChordIdentificationResult> getChordIdentificationResults() {
		return chordIdentifications;
	}
	
	public Tablature getTablature() {
		return tablature;
	}
	
	public StrummingPattern getStrummingPattern() {
		return strummingPattern;
	}
	
	public int getCurrentTimestamp() {
		return currentTimestamp;
	}
	
	/**
	 * Scans in ascending order and returns the strum with the largest time not above timestamp, or
	 * null before the first strum.
	 */
	public PlayedChord getLastPlayedChordBeforeTimestamp(int timestamp) {
		PlayedChord lastPlayedChordBeforeTimestamp = null;
		for(Map.Entry<Integer, PlayedChord> entry : playedChords.entrySet()) {
			if(entry.getKey() > timestamp) {
				break;
			}
			lastPlayedChordBeforeTimestamp = entry.getValue();
		}
		return lastPlayedChordBeforeTimestamp;
	}
	
	/**
	 * Returns the strum with the smallest time not below timestamp, or null after the last strum.
	 */
	public PlayedChord getFirstPlayedChordAfterTimestamp(int timestamp) {
		PlayedChord firstPlayedChordAfterTimestamp = null;
		for(Map.Entry<Integer, PlayedChord> entry : playedChords.entrySet()) {
			if(entry.getKey() >= timestamp) {
				firstPlayedChordAfterTimestamp = entry.getValue();
				break;
			}
		}
		return firstPlayedChordAfterTimestamp;
	}
	
}
