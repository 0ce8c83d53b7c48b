/*
 * Builds a tablature either from lines added by hand or from a parsed text file, then records one
 * timestamp per chord in reading order. A cursor made of a line index and a chord index advances
 * with each timestamp. beautifyTimestamps then turns the gaps between timestamps into multiples of
 * 350 and scores how well they fit.
 */
package utils;

import audio.ChordIdentifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class TablatureInProgress {

	/**
	 * Chords across these lines form one flat index in reading order, which getChord, getChords
	 * and the timestamps list share.
	 */
	private ArrayList<TablatureLine> tablatureLines;

	/**
	 * Each entry is relative to the first recorded timestamp, so entry 0 is always 0.
	 */
	private ArrayList<Integer> timestamps;
	private int[] clusterizedDeltaTs = new int[0];
	private double confidenceScore;
	private long initialTimestamp;

	/**
	 * This cursor points at the next chord to receive a timestamp; a line index equal to the line
	 * count means every chord has one.
	 */
	private int idTablatureLineBeingTimestamped = 0, idChordBeingTimestampedInTablatureLine = 0;

	public TablatureInProgress() {
		tablatureLines = new ArrayList<>();
		timestamps = new ArrayList<>();
	}

	public void addTablatureLine(TablatureLine tablatureLine) {
		tablatureLines.add(tablatureLine);
	}

	/**
	 * When the cursor is at the start, the call resets the origin. Timestamps at 1000, 1500 and
	 * 2300 on lines of 2 and 1 chords store 0, 500 and 1300, and a fourth call returns false.
	 */
	public boolean addTimestamp(long timestamp) {
		if (idTablatureLineBeingTimestamped == 0 && idChordBeingTimestampedInTablatureLine == 0) {
			initialTimestamp = timestamp;
		}
		timestamp -= initialTimestamp;

		if (idTablatureLineBeingTimestamped < tablatureLines.size() && idChordBeingTimestampedInTablatureLine < tablatureLines
				.get(idTablatureLineBeingTimestamped).getNbChords()) {
			timestamps.add((int) timestamp);
			if (++idChordBeingTimestampedInTablatureLine == tablatureLines.get(idTablatureLineBeingTimestamped)
					.getNbChords()) {
				idTablatureLineBeingTimestamped++;
				idChordBeingTimestampedInTablatureLine = 0;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Drops the most recent timestamp and moves the cursor back onto its chord, which is the
	 * previous line's last chord when the cursor is at a line's start.
	 */
	public void removeLastRawTimestamp() {
		// On an empty list the method returns early, so the cursor never moves before the first
		// chord.
		if (timestamps.isEmpty()) {
			return;
		}
		timestamps.remove(timestamps.size() - 1);
		if (idChordBeingTimestampedInTablatureLine == 0) {
			idTablatureLineBeingTimestamped--;
			idChordBeingTimestampedInTablatureLine = tablatureLines.get(idTablatureLineBeingTimestamped).getNbChords();
		}
		idChordBeingTimestampedInTablatureLine--;
	}

	public int getIdTablatureLineBeingTimestamped() {
		return idTablatureLineBeingTimestamped;
	}

	public int getIdChordBeingTimestampedInTablatureLine() {
		return idChordBeingTimestampedInTablatureLine;
	}

	public int getNbTablatureLines() {
		return tablatureLines.size();
	}

	public TablatureLine getTablatureLine(int id) {
		return tablatureLines.get(id);
	}

	public int getTimestamp(int id) {
		// The -1 marks a chord that has no timestamp yet.
		return id < timestamps.size() ? timestamps.get(id) : -1;
	}

	/**
	 * The method subtracts each line's chord count until the index falls inside a line, so id 4
	 * over lines of 3 and 2 chords gives chord 1 of the second line; an id past the total returns
	 * null.
	 */
	public Chord getChord(int id) {
		int currentId = 0;

		for (TablatureLine tablatureLine : tablatureLines) {
			int nbChords = tablatureLine.getNbChords();
			if (id < currentId + nbChords) {
				return tablatureLine.getChord(id - currentId);
			} else {
				currentId += nbChords;
			}
		}
		return null;
	}

	public int getNbChords() {
		int nbChords = 0;
		for (TablatureLine tablatureLine : tablatureLines) {
			nbChords += tablatureLine.getNbChords();
		}
		return nbChords;
	}

	public Chord[] getChords() {
		Chord[] chords = new Chord[getNbChords()];
		int idChord = 0;
		for (TablatureLine tablatureLine : tablatureLines) {
			for (Chord chord : tablatureLine.getChords()) {
				chords[idChord++] = chord;
			}
		}
		return chords;
	}

	@Override
	public String toString() {
		String text = "[TablatureInProgress:\n";
		for (TablatureLine tablatureLine : tablatureLines) {
			text += "\t" + tablatureLine.toString() + "\n";
		}
		// Dropping the final newline lets the bracket close on the last line; with no lines, this
		// removes the lone newline instead.
		text = text.substring(0, text.length() - 1) + "]";

		return text;
	}

	public void beautifyTimestamps() {
		int[] deltaTs = new int[timestamps.size()];
		// Each slot holds the gap to the next timestamp; the last slot has no follower and stays
		// 0.
		for (int idT = 0; idT < deltaTs.length - 1; idT++) {
			deltaTs[idT] = timestamps.get(idT + 1) - timestamps.get(idT);
		}
		int distMinBetweenClusters = 350;
		// The gaps and the 350 spacing go to Cluster.clusterize, and each resulting cluster is
		// logged.
		ArrayList<Cluster<Integer>> deltaTsClusters = Cluster.clusterize(deltaTs, distMinBetweenClusters);
		for (Cluster<Integer> cluster : deltaTsClusters) {
			Util.log(cluster);
		}
		String tablatureCsv = "";
		double confidenceScore = 0;
		int[] clusterizedDeltaTs = new int[deltaTs.length];
		Chord[] chords = getChords();
		for (int idT = 0; idT < deltaTs.length; idT++) {
			int deltaT = deltaTs[idT];

			int clusterizedDeltaT = Cluster.getBelongingCluster(deltaT, deltaTsClusters).getAverageValue();
			// The cluster average is rounded to the nearest multiple of 350, so an average of 820
			// becomes 700.
			int roundedClusterizedDeltaT = (int) (Math.round(((double) clusterizedDeltaT) / distMinBetweenClusters)
					* distMinBetweenClusters);

			clusterizedDeltaTs[idT] = roundedClusterizedDeltaT;
			// The confidence falls as the average strays from its rounded value: 820 against 700
			// gives 1 - 120/350, about 0.66, and it never drops below 0.5.
			double confidence = 1 - ((double) Math.abs(roundedClusterizedDeltaT - clusterizedDeltaT) / distMinBetweenClusters);
			confidenceScore += confidence;

			// chords[idT] needs at least as many chords as timestamps, or it throws.
			tablatureCsv += Util.format("%d,%s\n", roundedClusterizedDeltaT, chords[idT]);
		}
		// With no timestamps this divides 0 by 0, giving NaN.
		confidenceScore /= deltaTs.length;
		this.clusterizedDeltaTs = clusterizedDeltaTs;
		this.confidenceScore = confidenceScore;
		Util.log("CSV:");
		Util.log(tablatureCsv);
	}

	/**
	 * A line holding recognised chord names starts a new block and flushes any pending one. Other
	 * text becomes the lyrics when chords are pending, or the title otherwise. A blank line or the
	 * end of the file flushes the pending block.
	 */
	public static TablatureInProgress loadExternTablatureFile(File file) {
		TablatureInProgress tablatureInProgress = new TablatureInProgress();

		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;

			String currentTitle = "";
			ArrayList<Chord> currentChords = new ArrayList<Chord>();
			String currentLyrics = "";

			while ((line = br.readLine()) != null) {
				line = line.trim();
				ArrayList<Chord> lineChords = new ArrayList<Chord>();
				String word = "";

				for (int i = 0; i < line.length(); i++) {
					char c = line.charAt(i);
					// Spaces and commas split tokens; the final character is appended before the
					// last token is checked, and tokens for which getChordByName returns null are
					// dropped.
					if (c == ' ' || c == ',' || i == line.length() - 1) {
						if (i == line.length() - 1) {
							word += c;
						}
						Chord chord = ChordIdentifier.getChordByName(word);
						if (chord != null) {
							lineChords.add(chord);
						}
						word = "";
					} else {
						word += c;
					}
				}
				if (lineChords.size() > 0) {
					// With no chords pending, this line's chords are kept under any title read
					// before them.
					if (currentChords.size() == 0) {
						currentChords = lineChords;
					} else {
						tablatureInProgress.addTablatureLine(
								new TablatureLine(currentTitle, currentChords.toArray(new Chord[0]),
										currentLyrics));
						currentTitle = "";
						currentLyrics = "";
						currentChords = lineChords;
					}
				} else {
					if (line.length() == 0) {
						if (currentChords.size() > 0) {
							tablatureInProgress.addTablatureLine(
									new TablatureLine(currentTitle, currentChords.toArray(new Chord[0]),
											currentLyrics));
							currentTitle = "";
							currentLyrics = "";
							// toArray already copied the chords, so clearing the pending list
							// leaves the stored line intact.
							currentChords.clear();
						}
					} else {
						if (currentChords.size() > 0) {
							// Only the last lyric line before the next chord line or blank line is
							// kept.
							currentLyrics = line;
						} else {
							currentTitle = line;
						}
					}
				}
			}
			// This flushes a final block that no blank line closed.
			if (currentChords.size() > 0) {
				tablatureInProgress
						.addTablatureLine(new TablatureLine(currentTitle, currentChords.toArray(new Chord[0]), currentLyrics));
			}
		} catch (IOException e) {
			// On a read error the lines parsed so far are still returned.
			e.printStackTrace();
		}

		return tablatureInProgress;
	}

}
