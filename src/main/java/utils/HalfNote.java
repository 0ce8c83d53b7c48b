package utils;

public enum HalfNote {

	C, Db, D, Eb, E, F, Gb, G, Ab, A, Bb, B;
	
	public static final int NB_HALF_NOTES = HalfNote.values().length;
	
	/**
	 * Throws ArrayIndexOutOfBoundsException outside 0 to 11.
	 */
	public static HalfNote byId(int idHalfNote) {
		return HalfNote.values()[idHalfNote];
	}
	
	/**
	 * Chord names use flats, for example "Db".
	 */
	public String getName() {
		return name();
	}

}
