/*
 * Matches the spectral peaks of an FftResult against a static table of chords and scores each
 * chord by the smallest sum of squared differences between its note frequencies and a same-sized
 * choice of peaks; a lower score means a closer match. init must run first. It fills the chord
 * list for a difficulty level and, when the tweak constant is set, runs identifyFftResult on each
 * chord's theoretical FFT to record which other chords score better on it, keeping those ratios
 * and their minimum. identifyFftResult then uses that minimum to widen its acceptance limit and
 * the ratios to scale down scores of chords whose look-alikes were also detected. All state is
 * static and shared by every caller.
 */
package audio;

import fft.FftResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import utils.Chord;
import utils.Fret;
import utils.Util;

// TODO : use hashmaps
public abstract class ChordIdentifier {

	/**
	 * Upper limit for a kept score, in squared frequency units, before it is divided by
	 * minimumSimilarityScoreTweakFactor.
	 */
	public static final int MAXIMUM_SIMILARITY_SCORE = 200;
	/**
	 * Decides only whether init builds the similar-chord table; identifyFftResult takes its own
	 * flag for applying it.
	 */
	private final static boolean TWEAK_SIMILARITY_SCORE_FOR_SIMILAR_CHORDS = true;

	/**
	 * Filled by defineChords in definition order, with duplicates under Chord.equals skipped; the
	 * name lookups and identifyFftResult all scan this list.
	 */
	private static ArrayList<Chord> definedChords;
	/**
	 * For each chord X, maps every other chord Y that scored lower than X on X's own theoretical
	 * FFT to the ratio of Y's score to X's score.
	 */
	private static HashMap<Chord, HashMap<Chord, Double>> allSimilarChords; // the
	// values
	// of
	// second
	// hashmaps
	// being
	// between 0
	// and 1
	private static double minimumSimilarityScoreTweakFactor;
	/**
	 * Distinct note frequencies of all defined chords, in the order they are first met, built at
	 * the end of init.
	 */
	private static ArrayList<Double> frequenciesToLookFor;

	/**
	 * Levels are cumulative by ordinal (VERY_BASIC=1 up to ALL=4), except DEBUG, which is matched
	 * by equality and adds only its own two chords.
	 */
	private enum ChordsDefinitionsDificultyLevel {
		DEBUG, VERY_BASIC, BASIC, SIMPLE, ALL;
	}

	/*
	 * getDistanceBetweenFrequencies
	 */
	private static double getDistanceBetweenFrequencies(double freq0,
	                                                    double freq1) {
		// Sign is lost and large gaps weigh quadratically; for example, 440 and 442 give 4, while
		// 440 and 450 give 100.
		return Math.pow(freq0 - freq1, 2); // squared difference
	}

	/*
	 * getDistanceBetweenFrequenciesArrays
	 */
	private static double getDistanceBetweenFrequenciesArrays(double[] freqs0,
	                                                          double[] freqs1) {
		// Checked only when assertions are enabled; otherwise a shorter freqs1 throws
		// ArrayIndexOutOfBoundsException and extra entries in a longer one are ignored.
		assert freqs0.length == freqs1.length;

		double distance = 0;

		// Pairs entries by index, so both arrays must list frequencies in corresponding order; for
		// example, {100, 200, 300} against {101, 198, 300} gives 1 + 4 + 0 = 5. Empty arrays give
		// 0.
		for (int idFreq = 0; idFreq < freqs0.length; idFreq++)
			distance += getDistanceBetweenFrequencies(freqs0[idFreq],
			                                          freqs1[idFreq]);

		return distance;
	}

	/*
	 * identifyFftResult
	 */
	public static ChordIdentificationResult identifyFftResult(
			FftResult fftResult, boolean tweakSimilarityScoreForSimilarChords) {

		// Only the local magnitude peaks are used as candidate notes, so the method never looks at
		// the full spectrum.
		double[] fftResultFrequencies = fftResult
				.getFrequenciesOfMagnitudesLocalHighs();
		// Sorted in place ascending before combinations are drawn from it.
		Arrays.sort(fftResultFrequencies);
		// Holds only chords that pass the score limit, so a chord missing from the result was
		// either never matched or scored too high.
		HashMap<Chord, Double> chordsSimilaritiesScores = new HashMap<Chord, Double>();

		// Every defined chord is tried, so the cost grows with the chord count times the number of
		// peak combinations for each chord size.
		for (Chord chord : definedChords) {

			double[] chordFrequencies = chord.getNotesFrequencies();

			// check which combination of the FFT result gives the minimal
			// distance
			// with the chord

			double score = Double.MAX_VALUE;
			// One candidate per way of picking as many peaks as the chord has notes; if there are
			// none, the score stays at Double.MAX_VALUE.
			double[][] combinationsOfFftResultFrequencies = Util
					.getCombinationsOfLength(fftResultFrequencies,
							chordFrequencies.length);
			for (double[] frequencies : combinationsOfFftResultFrequencies) {
				// Sorting each combination pairs its lowest peak with the chord's first frequency,
				// and so on, whatever order Util returns the elements in.
				Arrays.sort(frequencies);

				double combinationScore = ChordIdentifier
						.getDistanceBetweenFrequenciesArrays(frequencies,
								chordFrequencies);

				// Keeps the best combination; a tie leaves the earlier one, which has the same
				// score anyway.
				if (combinationScore < score) {
					score = combinationScore;
				}
			}

			// don't take into account scores too large
			if (score <= MAXIMUM_SIMILARITY_SCORE
					/ minimumSimilarityScoreTweakFactor) {
				// Reached when the score is at most 200 divided by the minimum tweak factor,
				// because any such score can be scaled to 200 or less; a factor of 0.5 gives a
				// limit of 400. While the factor is still 0, the limit is infinite, and even
				// Double.MAX_VALUE passes.
				chordsSimilaritiesScores.put(chord, score);
			}
		}

		// Needs allSimilarChords to be built; computeSimilarChords calls this method with false
		// for exactly that reason.
		if (tweakSimilarityScoreForSimilarChords) { // if we can assume
			// that the chord
			// being researched
			// is the most
			// probable

			for (Map.Entry<Chord, Double> entry : chordsSimilaritiesScores
					.entrySet()) {

				// The put calls below only replace values of existing keys, so this entrySet
				// iteration does not fail on modification.
				Chord chord = entry.getKey();
				// Read once before the inner loop, so every tweak scales the untouched score. For
				// example, a score of 10 with detected look-alikes at 0.8 and 0.5 stores 8 and
				// then 5.
				double similarityScore = entry.getValue();

				// Returns null for a chord that had no entry when the table was built, which would
				// fail the loop below.
				HashMap<Chord, Double> similarChords = getSimilarChords(chord);

				for (Map.Entry<Chord, Double> entryBis : similarChords.entrySet()) {

					Chord similarChord = entryBis.getKey();

					// The tweak applies only when the look-alike chord was itself kept in this
					// result.
					Double similarChordSimilarityScore = chordsSimilaritiesScores
							.get(similarChord);

					if (similarChordSimilarityScore == null)
						continue;

					// Taken from the table built in computeSimilarChords, so it is always below 1
					// there.
					double tweakFactor = entryBis.getValue();

					// the tweak factor (between 0 and 1) scales the
					// similarity score down
					double tweakedSimilarityScore = similarityScore
							* tweakFactor;

					// debug
					Util.log("score tweaked for %s: %.2f -> %.2f",
							chord.getName(), similarityScore,
							tweakedSimilarityScore);

					// Compared with the score stored so far, so the strongest tweak is kept. A
					// score of 0 stays 0.
					if (tweakedSimilarityScore < chordsSimilaritiesScores.get(chord))
						// the tweaked similarity score must be an
						// improvement of the
						// current score
						chordsSimilaritiesScores.put(chord,
								tweakedSimilarityScore);
				}
			}
		}

		// Wraps the original FftResult together with the possibly tweaked scores.
		return new ChordIdentificationResult(fftResult,
				chordsSimilaritiesScores);
	}

	/*
	 * getChordSimilarity
	 */
	public static double getChordSimilarity(Chord c0, Chord c1) {
		double similarity = 0;

		// TODO

		return similarity;
	}

	/*
	 * getSimilarChords
	 */
	public static HashMap<Chord, Double> getSimilarChords(Chord chord) {
		// Null for any chord not present when computeSimilarChords last ran, or for every chord if
		// it never ran.
		return allSimilarChords.get(chord);
	}

	/*
	 * defineChord
	 */
	private static void defineChord(Chord chord) {
		// Uses Chord.equals through List.contains, a linear scan, so what counts as a duplicate is
		// decided by Chord.
		if (definedChords.contains(chord) == false)
			definedChords.add(chord);
		else
			// debug
			Util.log("Chord %s already defined", chord.getName());
	}

	/*
	 * getChordByName
	 */
	// TODO : use hashmaps
	public static Chord getChordByName(String name) {
		// Case-sensitive exact match on the name; the first defined chord with that name wins.
		// Needs init to have created the list.
		for (Chord chord : definedChords) {
			if (chord.getName().equals(name))
				return chord;
		}

		// Null when no chord has that name, including names from levels above the one loaded.
		return null;
	}

	/*
	 * defineChords
	 */
	private static void defineChords(ChordsDefinitionsDificultyLevel level) {
		// A new list on each call, so calling again replaces the set instead of extending it.
		definedChords = new ArrayList<>();

		// debug chords
		if (level.ordinal() == ChordsDefinitionsDificultyLevel.DEBUG.ordinal()) {
			// Reached only for DEBUG, because this test uses equality rather than >=.
			defineChord(Chord.C);
			defineChord(Chord.C7);
		}

		// very basic chords (for beginners)
		if (level.ordinal() >= ChordsDefinitionsDificultyLevel.VERY_BASIC
				.ordinal()) {
			// From here down, every level includes all the groups below its own ordinal; SIMPLE
			// therefore makes 21 defineChord calls.
			defineChord(Chord.A);
			defineChord(Chord.C);
			defineChord(Chord.F);
			defineChord(Chord.D);
		}

		// basic chords (for beginners)
		if (level.ordinal() >= ChordsDefinitionsDificultyLevel.BASIC.ordinal()) {
			defineChord(Chord.G);
			defineChord(Chord.G7);
			defineChord(Chord.C7);
			defineChord(Chord.Em);
		}

		// simple chords
		if (level.ordinal() >= ChordsDefinitionsDificultyLevel.SIMPLE.ordinal()) {
			defineChord(Chord.Am);
			defineChord(Chord.A7);

			defineChord(Chord.B);
			defineChord(Chord.Bm);
			defineChord(Chord.B7);

			defineChord(Chord.Cm);

			defineChord(Chord.Dm);
			defineChord(Chord.D7);

			defineChord(Chord.E);
			defineChord(Chord.E7);

			defineChord(Chord.Fm);
			defineChord(Chord.F7);

			defineChord(Chord.Gm);
		}

		// all the chords, encoded by their names
		if (level.ordinal() >= ChordsDefinitionsDificultyLevel.ALL.ordinal()) {
			// Reached only for ALL, which init does not use.
			defineChord(Chord.A5);
			defineChord(Chord.Am7);
			defineChord(Chord.Amaj7);
			defineChord(Chord.Asus2);
			defineChord(Chord.Asus4);
			defineChord(Chord.A7sus4);
			defineChord(Chord.A6);
			defineChord(Chord.Am6);
			defineChord(Chord.A9);
			defineChord(Chord.Am9);
			defineChord(Chord.Aaug);
			defineChord(Chord.Adim);
			// Chords without a predefined constant are built from a name and four Fret values
			// given in position order.
			defineChord(new Chord("Bb", Fret.FRET_3, Fret.FRET_2, Fret.FRET_1,
					Fret.FRET_1));
			defineChord(new Chord("Bbm", Fret.FRET_3, Fret.FRET_1, Fret.FRET_1,
					Fret.FRET_1));
			defineChord(new Chord("Bb5", Fret.IGNORE_CORD, Fret.IGNORE_CORD,
					Fret.FRET_1, Fret.FRET_1));
			defineChord(new Chord("Bb7", Fret.FRET_1, Fret.FRET_2, Fret.FRET_1,
					Fret.FRET_1));
			defineChord(new Chord("Bbm7", Fret.FRET_1, Fret.FRET_1, Fret.FRET_1,
					Fret.FRET_1));
			defineChord(new Chord("Bbmaj7", Fret.FRET_3, Fret.FRET_2,
					Fret.FRET_1, Fret.FRET_NONE));
			defineChord(new Chord("Bbsus2", Fret.FRET_3, Fret.FRET_NONE,
					Fret.FRET_1, Fret.FRET_1));
			defineChord(new Chord("Bbsus4", Fret.FRET_3, Fret.FRET_3,
					Fret.FRET_1, Fret.FRET_1));
			defineChord(new Chord("Bb7sus4", Fret.FRET_1, Fret.FRET_3,
					Fret.FRET_1, Fret.FRET_1));
			defineChord(new Chord("Bb6", Fret.FRET_NONE, Fret.FRET_2,
					Fret.FRET_1, Fret.FRET_1));
			defineChord(new Chord("Bbm6", Fret.FRET_3, Fret.FRET_1,
					Fret.FRET_3, Fret.FRET_1));
			defineChord(new Chord("Bb9", Fret.FRET_1, Fret.FRET_2, Fret.FRET_1,
					Fret.FRET_3));
			defineChord(new Chord("Bbm9", Fret.FRET_3, Fret.FRET_1,
					Fret.FRET_1, Fret.FRET_3));
			defineChord(new Chord("Bbaug", Fret.FRET_3, Fret.FRET_2,
					Fret.FRET_2, Fret.FRET_1));
			defineChord(new Chord("Bbdim", Fret.FRET_NONE, Fret.FRET_1,
					Fret.FRET_NONE, Fret.FRET_1));

			defineChord(new Chord("B5", Fret.FRET_4, Fret.FRET_6, Fret.FRET_7,
					Fret.IGNORE_CORD));
			defineChord(new Chord("Bm7", Fret.FRET_2, Fret.FRET_2, Fret.FRET_2,
					Fret.FRET_2));
			defineChord(new Chord("Bmaj7", Fret.FRET_3, Fret.FRET_3,
					Fret.FRET_2, Fret.FRET_2));
			defineChord(new Chord("Bsus2", Fret.FRET_4, Fret.FRET_1,
					Fret.FRET_2, Fret.FRET_2));
			defineChord(new Chord("Bsus4", Fret.FRET_4, Fret.FRET_4,
					Fret.FRET_2, Fret.FRET_2));
			defineChord(new Chord("B7sus4", Fret.FRET_2, Fret.FRET_4,
					Fret.FRET_2, Fret.FRET_2));
			defineChord(new Chord("B6", Fret.FRET_1, Fret.FRET_3, Fret.FRET_2,
					Fret.FRET_2));
			defineChord(new Chord("Bm6", Fret.FRET_1, Fret.FRET_2,
					Fret.FRET_2, Fret.FRET_2));
			defineChord(new Chord("B9", Fret.FRET_2, Fret.FRET_3, Fret.FRET_2,
					Fret.FRET_4));
			defineChord(new Chord("Bm9", Fret.FRET_2, Fret.FRET_1,
					Fret.FRET_NONE, Fret.FRET_1));
			// Baug, Ebaug and Gaug use the same four frets; whether later ones are skipped as
			// duplicates depends on whether Chord.equals compares names or frets.
			defineChord(new Chord("Baug", Fret.FRET_NONE, Fret.FRET_3,
					Fret.FRET_3, Fret.FRET_2));
			defineChord(new Chord("Bdim", Fret.FRET_1, Fret.FRET_2, Fret.FRET_1,
					Fret.FRET_2));

			defineChord(new Chord("C5", Fret.FRET_NONE, Fret.FRET_NONE,
					Fret.FRET_3, Fret.FRET_3));
			defineChord(new Chord("Cm7", Fret.FRET_3, Fret.FRET_3, Fret.FRET_3,
					Fret.FRET_3));
			defineChord(new Chord("Cmaj7", Fret.FRET_NONE, Fret.FRET_NONE,
					Fret.FRET_NONE, Fret.FRET_2));
			defineChord(new Chord("Csus2", Fret.FRET_NONE, Fret.FRET_2,
					Fret.FRET_3, Fret.FRET_3));
			defineChord(new Chord("Csus4", Fret.FRET_NONE, Fret.FRET_NONE,
					Fret.FRET_1, Fret.FRET_3));
			defineChord(new Chord("C7sus4", Fret.FRET_NONE, Fret.FRET_NONE,
					Fret.FRET_1, Fret.FRET_1));
			defineChord(new Chord("C6", Fret.FRET_NONE, Fret.FRET_NONE,
					Fret.FRET_NONE, Fret.FRET_NONE));
			defineChord(new Chord("Cm6", Fret.FRET_NONE, Fret.FRET_3,
					Fret.FRET_3, Fret.FRET_NONE));
			defineChord(new Chord("C9", Fret.FRET_NONE, Fret.FRET_2,
					Fret.FRET_NONE, Fret.FRET_1));
			defineChord(new Chord("Cm9", Fret.FRET_5, Fret.FRET_3, Fret.FRET_3,
					Fret.FRET_5));
			defineChord(new Chord("Caug", Fret.FRET_1, Fret.FRET_NONE,
					Fret.FRET_NONE, Fret.FRET_3));
			defineChord(new Chord("Cdim", Fret.FRET_2, Fret.FRET_3, Fret.FRET_2,
					Fret.FRET_3));

			defineChord(new Chord("Db", Fret.FRET_1, Fret.FRET_1, Fret.FRET_1,
					Fret.FRET_4));
			defineChord(new Chord("Dbm", Fret.FRET_1, Fret.FRET_4, Fret.FRET_4,
					Fret.FRET_4));
			defineChord(new Chord("Db5", Fret.FRET_1, Fret.FRET_1, Fret.FRET_4,
					Fret.FRET_4));
			defineChord(new Chord("Db7", Fret.FRET_1, Fret.FRET_1, Fret.FRET_1,
					Fret.FRET_2));
			defineChord(new Chord("Dbm7", Fret.FRET_1, Fret.FRET_1,
					Fret.FRET_NONE, Fret.FRET_2));
			defineChord(new Chord("Dbmaj7", Fret.FRET_1, Fret.FRET_1,
					Fret.FRET_1, Fret.FRET_3));
			defineChord(new Chord("Dbsus2", Fret.FRET_1, Fret.FRET_3,
					Fret.FRET_4, Fret.FRET_4));
			defineChord(new Chord("Dbsus4", Fret.FRET_1, Fret.FRET_1,
					Fret.FRET_2, Fret.FRET_4));
			defineChord(new Chord("Db7sus4", Fret.FRET_1, Fret.FRET_1,
					Fret.FRET_2, Fret.FRET_2));
			defineChord(new Chord("Db6", Fret.FRET_1, Fret.FRET_1, Fret.FRET_1,
					Fret.FRET_1));
			defineChord(new Chord("Dbm6", Fret.FRET_1, Fret.FRET_4,
					Fret.FRET_4, Fret.FRET_1));
			defineChord(new Chord("Db9", Fret.FRET_1, Fret.FRET_3, Fret.FRET_1,
					Fret.FRET_2));
			defineChord(new Chord("Dbm9", Fret.FRET_1, Fret.FRET_3,
					Fret.FRET_NONE, Fret.FRET_4));
			defineChord(new Chord("Dbaug", Fret.FRET_2, Fret.FRET_1,
					Fret.FRET_1, Fret.FRET_NONE));
			// Dbdim shares its frets with Bbdim, Edim and Gdim, which is subject to the same
			// Chord.equals rule.
			defineChord(new Chord("Dbdim", Fret.FRET_NONE, Fret.FRET_1,
					Fret.FRET_NONE, Fret.FRET_1));

			defineChord(new Chord("D5", Fret.FRET_2, Fret.FRET_2,
					Fret.IGNORE_CORD, Fret.FRET_NONE));
			defineChord(new Chord("Dm7", Fret.FRET_2, Fret.FRET_2,
					Fret.FRET_1, Fret.FRET_3));
			defineChord(new Chord("Dmaj7", Fret.FRET_2, Fret.FRET_2,
					Fret.FRET_2, Fret.FRET_4));
			defineChord(new Chord("Dsus2", Fret.FRET_2, Fret.FRET_2,
					Fret.FRET_NONE, Fret.FRET_NONE));
			defineChord(new Chord("Dsus4", Fret.FRET_NONE, Fret.FRET_2,
					Fret.FRET_3, Fret.FRET_NONE));
			defineChord(new Chord("D7sus4", Fret.FRET_2, Fret.FRET_2,
					Fret.FRET_3, Fret.FRET_3));
			defineChord(new Chord("D6", Fret.FRET_2, Fret.FRET_2, Fret.FRET_2,
					Fret.FRET_2));
			defineChord(new Chord("Dm6", Fret.FRET_2, Fret.FRET_2, Fret.FRET_1,
					Fret.FRET_2));
			defineChord(new Chord("D9", Fret.FRET_2, Fret.FRET_4, Fret.FRET_2,
					Fret.FRET_3));
			defineChord(new Chord("Dm9", Fret.FRET_2, Fret.FRET_5,
					Fret.FRET_NONE, Fret.FRET_5));
			defineChord(new Chord("Daug", Fret.FRET_3, Fret.FRET_2, Fret.FRET_2,
					Fret.FRET_1));
			defineChord(new Chord("Ddim", Fret.FRET_1, Fret.FRET_2, Fret.FRET_1,
					Fret.FRET_2));

			defineChord(new Chord("Eb", Fret.FRET_NONE, Fret.FRET_3,
					Fret.FRET_3, Fret.FRET_1));
			defineChord(new Chord("Ebm", Fret.FRET_3, Fret.FRET_3,
					Fret.FRET_2, Fret.FRET_1));
			defineChord(new Chord("Eb5", Fret.FRET_3, Fret.FRET_3,
					Fret.FRET_6, Fret.FRET_6));
			defineChord(new Chord("Eb7", Fret.FRET_3, Fret.FRET_3,
					Fret.FRET_3, Fret.FRET_4));
			defineChord(new Chord("Ebm7", Fret.FRET_3, Fret.FRET_3,
					Fret.FRET_2, Fret.FRET_4));
			defineChord(new Chord("Ebmaj7", Fret.FRET_3, Fret.FRET_3,
					Fret.FRET_3, Fret.FRET_5));
			defineChord(new Chord("Ebsus2", Fret.FRET_3, Fret.FRET_3,
					Fret.FRET_1, Fret.FRET_1));
			defineChord(new Chord("Ebsus4", Fret.FRET_1, Fret.FRET_3,
					Fret.FRET_4, Fret.FRET_1));
			defineChord(new Chord("Eb7sus4", Fret.FRET_3, Fret.FRET_3,
					Fret.FRET_4, Fret.FRET_4));
			defineChord(new Chord("Eb6", Fret.FRET_3, Fret.FRET_3, Fret.FRET_3,
					Fret.FRET_3));
			defineChord(new Chord("Ebm6", Fret.FRET_3, Fret.FRET_NONE,
					Fret.FRET_2, Fret.FRET_1));
			defineChord(new Chord("Eb9", Fret.FRET_NONE, Fret.FRET_1,
					Fret.FRET_1, Fret.FRET_1));
			defineChord(new Chord("Ebm9", Fret.FRET_3, Fret.FRET_5,
					Fret.IGNORE_CORD, Fret.FRET_6));
			defineChord(new Chord("Ebaug", Fret.FRET_NONE, Fret.FRET_3,
					Fret.FRET_3, Fret.FRET_2));
			defineChord(new Chord("Ebdim", Fret.FRET_2, Fret.FRET_3, Fret.FRET_2,
					Fret.FRET_3));

			defineChord(new Chord("E5", Fret.FRET_4, Fret.FRET_4,
					Fret.FRET_NONE, Fret.FRET_2));
			defineChord(new Chord("Em7", Fret.FRET_NONE, Fret.FRET_2,
					Fret.FRET_NONE, Fret.FRET_2));
			defineChord(new Chord("Emaj7", Fret.FRET_1, Fret.FRET_3,
					Fret.FRET_NONE, Fret.FRET_2));
			defineChord(new Chord("Esus2", Fret.FRET_4, Fret.FRET_4,
					Fret.FRET_2, Fret.FRET_2));
			defineChord(new Chord("Esus4", Fret.FRET_2, Fret.FRET_4,
					Fret.FRET_5, Fret.FRET_2));
			defineChord(new Chord("E7sus4", Fret.FRET_4, Fret.FRET_4,
					Fret.FRET_5, Fret.FRET_5));
			defineChord(new Chord("E6", Fret.FRET_4, Fret.FRET_4, Fret.FRET_4,
					Fret.FRET_4));
			defineChord(new Chord("Em6", Fret.FRET_NONE, Fret.FRET_1,
					Fret.FRET_NONE, Fret.FRET_2));
			defineChord(new Chord("E9", Fret.FRET_1, Fret.FRET_2, Fret.FRET_2,
					Fret.FRET_2));
			defineChord(new Chord("Em9", Fret.FRET_NONE, Fret.FRET_4,
					Fret.FRET_2, Fret.FRET_2));
			defineChord(new Chord("Eaug", Fret.FRET_1, Fret.FRET_NONE,
					Fret.FRET_NONE, Fret.FRET_3));
			defineChord(new Chord("Edim", Fret.FRET_NONE, Fret.FRET_1,
					Fret.FRET_NONE, Fret.FRET_1));

			defineChord(new Chord("F5", Fret.IGNORE_CORD, Fret.FRET_NONE,
					Fret.FRET_1, Fret.FRET_3));
			defineChord(new Chord("Fm7", Fret.FRET_1, Fret.FRET_3, Fret.FRET_1,
					Fret.FRET_3));
			defineChord(new Chord("Fmaj7", Fret.FRET_2, Fret.FRET_4,
					Fret.FRET_1, Fret.FRET_3));
			defineChord(new Chord("Fsus2", Fret.FRET_NONE, Fret.FRET_NONE,
					Fret.FRET_1, Fret.FRET_3));
			defineChord(new Chord("Fsus4", Fret.FRET_3, Fret.FRET_NONE,
					Fret.FRET_1, Fret.FRET_1));
			defineChord(new Chord("F7sus4", Fret.FRET_5, Fret.FRET_5,
					Fret.FRET_6, Fret.FRET_6));
			defineChord(new Chord("F6", Fret.FRET_2, Fret.FRET_2, Fret.FRET_1,
					Fret.FRET_3));
			defineChord(new Chord("Fm6", Fret.FRET_1, Fret.FRET_2, Fret.FRET_1,
					Fret.FRET_3));
			defineChord(new Chord("F9", Fret.FRET_2, Fret.FRET_3, Fret.FRET_3,
					Fret.FRET_3));
			defineChord(new Chord("Fm9", Fret.FRET_NONE, Fret.FRET_5,
					Fret.FRET_4, Fret.FRET_3));
			defineChord(new Chord("Faug", Fret.FRET_2, Fret.FRET_1, Fret.FRET_1,
					Fret.FRET_NONE));
			defineChord(new Chord("Fdim", Fret.FRET_1, Fret.FRET_2, Fret.FRET_1,
					Fret.FRET_2));

			defineChord(new Chord("Gb", Fret.FRET_3, Fret.FRET_1, Fret.FRET_2,
					Fret.FRET_1));
			defineChord(new Chord("Gbm", Fret.FRET_2, Fret.FRET_1, Fret.FRET_2,
					Fret.FRET_NONE));
			defineChord(new Chord("Gb5", Fret.IGNORE_CORD, Fret.FRET_1,
					Fret.FRET_2, Fret.FRET_4));
			defineChord(new Chord("Gb7", Fret.FRET_3, Fret.FRET_4, Fret.FRET_2,
					Fret.FRET_4));
			defineChord(new Chord("Gbm7", Fret.FRET_2, Fret.FRET_4,
					Fret.FRET_2, Fret.FRET_4));
			defineChord(new Chord("Gbmaj7", Fret.FRET_3, Fret.FRET_5,
					Fret.FRET_2, Fret.FRET_4));
			defineChord(new Chord("Gbsus2", Fret.FRET_1, Fret.FRET_1,
					Fret.FRET_2, Fret.FRET_4));
			defineChord(new Chord("Gbsus4", Fret.FRET_4, Fret.FRET_1,
					Fret.FRET_2, Fret.FRET_2));
			defineChord(new Chord("Gb7sus4", Fret.FRET_6, Fret.FRET_6,
					Fret.FRET_7, Fret.FRET_7));
			defineChord(new Chord("Gb6", Fret.FRET_3, Fret.FRET_3, Fret.FRET_2,
					Fret.FRET_4));
			defineChord(new Chord("Gbm6", Fret.FRET_2, Fret.FRET_1,
					Fret.FRET_2, Fret.FRET_3));
			defineChord(new Chord("Gb9", Fret.FRET_1, Fret.FRET_1,
					Fret.FRET_NONE, Fret.FRET_1));
			defineChord(new Chord("Gbm9", Fret.FRET_1, Fret.FRET_2,
					Fret.FRET_2, Fret.FRET_NONE));
			defineChord(new Chord("Gbaug", Fret.FRET_3, Fret.FRET_2,
					Fret.FRET_2, Fret.FRET_1));
			defineChord(new Chord("Gbdim", Fret.FRET_2, Fret.FRET_3,
					Fret.FRET_2, Fret.FRET_3));

			defineChord(new Chord("G5", Fret.FRET_NONE, Fret.FRET_2,
					Fret.FRET_3, Fret.FRET_5));
			defineChord(new Chord("Gm7", Fret.FRET_NONE, Fret.FRET_2,
					Fret.FRET_1, Fret.FRET_1));
			defineChord(new Chord("Gmaj7", Fret.FRET_NONE, Fret.FRET_2,
					Fret.FRET_2, Fret.FRET_2));
			defineChord(new Chord("Gsus2", Fret.FRET_NONE, Fret.FRET_2,
					Fret.FRET_3, Fret.FRET_NONE));
			defineChord(new Chord("Gsus4", Fret.FRET_NONE, Fret.FRET_2,
					Fret.FRET_3, Fret.FRET_3));
			defineChord(new Chord("G7sus4", Fret.FRET_NONE, Fret.FRET_2,
					Fret.FRET_1, Fret.FRET_3));
			defineChord(new Chord("G6", Fret.FRET_NONE, Fret.FRET_2,
					Fret.FRET_NONE, Fret.FRET_2));
			defineChord(new Chord("Gm6", Fret.FRET_NONE, Fret.FRET_2,
					Fret.FRET_NONE, Fret.FRET_1));
			defineChord(new Chord("G9", Fret.FRET_2, Fret.FRET_2, Fret.FRET_1,
					Fret.FRET_2));
			defineChord(new Chord("Gm9", Fret.FRET_2, Fret.FRET_2,
					Fret.FRET_3, Fret.FRET_1));
			defineChord(new Chord("Gaug", Fret.FRET_NONE, Fret.FRET_3,
					Fret.FRET_3, Fret.FRET_2));
			defineChord(new Chord("Gdim", Fret.FRET_NONE, Fret.FRET_1,
					Fret.FRET_NONE, Fret.FRET_1));

			defineChord(new Chord("Ab", Fret.FRET_5, Fret.FRET_3, Fret.FRET_4,
					Fret.FRET_3));
			defineChord(new Chord("Abm", Fret.FRET_4, Fret.FRET_3, Fret.FRET_4,
					Fret.FRET_2));
			defineChord(new Chord("Ab5", Fret.FRET_1, Fret.FRET_3, Fret.FRET_4,
					Fret.IGNORE_CORD));
			defineChord(new Chord("Ab7", Fret.FRET_1, Fret.FRET_3, Fret.FRET_2,
					Fret.FRET_3));
			defineChord(new Chord("Abm7", Fret.FRET_1, Fret.FRET_3,
					Fret.FRET_2, Fret.FRET_2));
			defineChord(new Chord("Abmaj7", Fret.FRET_1, Fret.FRET_3,
					Fret.FRET_3, Fret.FRET_3));
			defineChord(new Chord("Absus2", Fret.FRET_1, Fret.FRET_3,
					Fret.FRET_4, Fret.FRET_1));
			defineChord(new Chord("Absus4", Fret.FRET_1, Fret.FRET_3,
					Fret.FRET_4, Fret.FRET_4));
			defineChord(new Chord("Ab7sus4", Fret.FRET_1, Fret.FRET_3,
					Fret.FRET_2, Fret.FRET_4));
			defineChord(new Chord("Ab6", Fret.FRET_1, Fret.FRET_3, Fret.FRET_1,
					Fret.FRET_3));
			defineChord(new Chord("Abm6", Fret.FRET_4, Fret.FRET_5,
					Fret.FRET_4, Fret.FRET_6));
			defineChord(new Chord("Ab9", Fret.FRET_2, Fret.FRET_2, Fret.FRET_1,
					Fret.FRET_2));
			defineChord(new Chord("Abm9", Fret.FRET_3, Fret.FRET_3,
					Fret.FRET_4, Fret.FRET_2));
			defineChord(new Chord("Abaug", Fret.FRET_1, Fret.FRET_NONE,
					Fret.FRET_NONE, Fret.FRET_3));
			defineChord(new Chord("Abdim", Fret.FRET_1, Fret.FRET_2,
					Fret.FRET_1, Fret.FRET_2));

			// Slash chords are named with their bass note after the slash and are matched only by
			// their frets like any other chord.
			defineChord(new Chord("A/C#", Fret.FRET_2, Fret.FRET_1,
					Fret.FRET_NONE, Fret.FRET_4));
			defineChord(new Chord("A/E", Fret.FRET_6, Fret.FRET_4,
					Fret.FRET_5, Fret.FRET_NONE));
			defineChord(new Chord("Am/C", Fret.FRET_2, Fret.FRET_NONE,
					Fret.FRET_NONE, Fret.FRET_3));
			defineChord(new Chord("C/B", Fret.FRET_NONE, Fret.FRET_NONE,
					Fret.FRET_NONE, Fret.FRET_2));
			defineChord(new Chord("C/E", Fret.FRET_NONE, Fret.FRET_4,
					Fret.FRET_NONE, Fret.FRET_3));
			defineChord(new Chord("C/F", Fret.FRET_NONE, Fret.FRET_5,
					Fret.FRET_NONE, Fret.FRET_3));
			defineChord(new Chord("C/G", Fret.FRET_NONE, Fret.FRET_NONE,
					Fret.FRET_NONE, Fret.FRET_7));
			defineChord(new Chord("Dm/G", Fret.FRET_NONE, Fret.FRET_2,
					Fret.FRET_1, Fret.FRET_NONE));
			defineChord(new Chord("Em/B", Fret.FRET_4, Fret.FRET_4,
					Fret.FRET_3, Fret.FRET_2));
			defineChord(new Chord("Em/D", Fret.FRET_7, Fret.FRET_7,
					Fret.FRET_7, Fret.FRET_7));
			defineChord(new Chord("Em/G", Fret.FRET_NONE, Fret.FRET_4,
					Fret.FRET_3, Fret.FRET_2));
			defineChord(new Chord("F/C", Fret.FRET_2, Fret.FRET_NONE,
					Fret.FRET_1, Fret.FRET_3));
			defineChord(new Chord("G/A", Fret.FRET_2, Fret.FRET_2, Fret.FRET_3,
					Fret.FRET_2));
			defineChord(new Chord("G/B", Fret.FRET_4, Fret.FRET_2, Fret.FRET_3,
					Fret.FRET_2));
			defineChord(new Chord("G/F", Fret.FRET_NONE, Fret.FRET_2,
					Fret.FRET_1, Fret.FRET_2));
			defineChord(new Chord("G/F#", Fret.FRET_NONE, Fret.FRET_2,
					Fret.FRET_2, Fret.FRET_2));
		}

		// The count is taken after duplicates were skipped, so it can be lower than the number of
		// defineChord calls.
		Util.log("Chord definition level: %s (%d chords)", level.name(),
				definedChords.size());
	}

	/*
	 * computeSimilarChords
	 */
	private static void computeSimilarChords() {
		// assume that the chord to research is the most
		// probable
		int idResultOfChord;
		// The chord's score on its own theoretical spectrum; the ratios below are relative to it.
		double ownSimilarityScore;
		ChordIdentificationResult chordIdentificationResult;

		// Rebuilt from scratch, so the table always matches the current chord list.
		allSimilarChords = new HashMap<>();
		// Starts at 1 so that the first identification uses the plain limit of 200 instead of the
		// infinite one a factor of 0 would give.
		minimumSimilarityScoreTweakFactor = 1;

		// The minimum factor can drop during this loop, so chords handled later are identified
		// with a wider limit than earlier ones.
		for (Chord chord : definedChords) {

			// Passing false keeps identifyFftResult from reading allSimilarChords while it is
			// still being built.
			chordIdentificationResult = ChordIdentifier.identifyFftResult(
					chord.getTheoreticalFft(), false);

			// Used when the chord does not appear in its own result; ratios then equal the other
			// scores, and only scores below 1 are recorded.
			ownSimilarityScore = 1;

			idResultOfChord = chordIdentificationResult
					.getChordPositionInResults(chord);

			// An own score of 0 makes each ratio infinite, or NaN when the other score is also 0;
			// neither is below 1, so no look-alikes are recorded for that chord.
			if (idResultOfChord != -1)
				ownSimilarityScore = chordIdentificationResult
						.getSimilarityScore(idResultOfChord);

			// A separate map per chord, so the ratios of one chord never mix with those of
			// another.
			HashMap<Chord, Double> similarChords = new HashMap<>();
			Chord similarChord;
			double similarityScoreTweakFactor;

			for (int idResult = 0; idResult < chordIdentificationResult
					.getNbResults(); idResult++) {

				similarChord = chordIdentificationResult.getChord(idResult);

				// Skips the chord itself, whose ratio would be 1 and add nothing.
				if (similarChord.equals(chord))
					continue;

				// the tweak factor must be < 1
				similarityScoreTweakFactor = chordIdentificationResult
						.getSimilarityScore(idResult) / ownSimilarityScore;

				// Only chords that beat this chord on its own spectrum are kept; for example, an
				// own score of 4 and another score of 2 give 0.5, while 6 would give 1.5 and be
				// dropped.
				if (similarityScoreTweakFactor < 1) {
					similarChords.put(similarChord, similarityScoreTweakFactor);

					// Lowering the minimum raises identifyFftResult's limit, since 200 divided by
					// 0.25 is 800.
					if (similarityScoreTweakFactor < minimumSimilarityScoreTweakFactor) {
						minimumSimilarityScoreTweakFactor = similarityScoreTweakFactor;
					}
				}
			}

			// Stored even when empty, so getSimilarChords finds an entry for every chord defined
			// at this point.
			allSimilarChords.put(chord, similarChords);
		}
	}

	/*
	 * init
	 */
	public static void init() {
		// Must come first, because computeSimilarChords and the frequency list both iterate
		// definedChords.
		defineChords(ChordsDefinitionsDificultyLevel.SIMPLE);

		// Skipped when the constant is false, which leaves allSimilarChords null and the tweak
		// factor at 0, making the score limit infinite.
		if (TWEAK_SIMILARITY_SCORE_FOR_SIMILAR_CHORDS)
			computeSimilarChords();

		// Built after the chord list is final, so it covers exactly the chords defined at the
		// SIMPLE level.
		frequenciesToLookFor = new ArrayList<>();

		for (Chord chord : definedChords)
			for (double freq : chord.getNotesFrequencies()) {

				// contains boxes the value and compares Double values exactly, so only frequencies
				// that are bit-for-bit equal are merged.
				if (frequenciesToLookFor.contains(freq) == false)
					frequenciesToLookFor.add(freq);
			}
	}

	/*
	 * getChordFromName
	 */
	public static Chord getChordFromName(String chordName) {

		// Same linear, case-sensitive, first-match search as getChordByName; it needs init to have
		// run, or definedChords is null.
		for (Chord chord : definedChords)
			if (chord.getName().equals(chordName))
				return chord;

		// Null when no defined chord carries that name.
		return null;
	}

}
