/*
 * Describes an instrument by the note each string is tuned to. The one preset has four strings,
 * and the recognition ceiling is a fixed 660.
 */
package utils;

public class Instrument {
	
	public static final Instrument UkuleleGcea = new Instrument(new Note[] { Note.G4, Note.C4, Note.E4, Note.A4 } );
	
	private final Note[] tuningNotes;
	
	private Instrument(Note[] tuningNotes) {
		this.tuningNotes = tuningNotes;
	}
	
	public Note[] getTuningNotes() {
		return tuningNotes;
	}
	
	public int getNbCords() {
		return tuningNotes.length;
	}
	
	public int getMaximumFrequencyToRecognize() {
		return 660;
	}

}
