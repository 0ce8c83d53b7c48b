/*
 * Lists octaves in ascending order; byId indexes values() directly, and getName returns the
 * ordinal as text.
 */
package utils;

public enum Octave {

	OCTAVE_0, OCTAVE_1, OCTAVE_2, OCTAVE_3, OCTAVE_4, OCTAVE_5, OCTAVE_6, OCTAVE_7, OCTAVE_8;
	
	public static final int NB_OCTAVES = Octave.values().length;
	
	public static Octave byId(int idOctave) {
		return Octave.values()[idOctave];
	}
	
	public String getName() {
		return "" + ordinal();
	}

}
