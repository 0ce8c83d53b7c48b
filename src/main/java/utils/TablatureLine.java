/*
 * Bundles one tablature line's title, chords and lyrics. getChord indexes the array directly, so
 * an id outside 0 to getNbChords() - 1 throws.
 */
package utils;

public class TablatureLine {

	private final String title;
	private final Chord[] chords;
	private final String lyrics;

	public TablatureLine(String title, Chord[] chords, String lyrics) {
		this.title = title;
		this.chords = chords;
		this.lyrics = lyrics;
	}

	public String getTitle() {
		return title;
	}

	public Chord[] getChords() {
		return chords;
	}

	public String getLyrics() {
		return lyrics;
	}
	
	public Chord getChord(int id) {
		return chords[id];
	}

	public int getNbChords() {
		return chords.length;
	}

	@Override
	public String toString() {
		String strChords = "";
		for (Chord chord : chords) {
			// Each chord is followed by a comma, including the last one.
			strChords += chord.toString() + ",";
		}

		return String.format("[title=%s chords=%s lyrics=%s]", title, strChords, lyrics);
	}

}
