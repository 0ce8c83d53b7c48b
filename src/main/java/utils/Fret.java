package utils;

public enum Fret {

	FRET_NONE, FRET_1, FRET_2, FRET_3, FRET_4, FRET_5, FRET_6, FRET_7, IGNORE_CORD;
	
	/**
	 * FRET_n raises the open cord by n half-notes. IGNORE_CORD gives no note, so callers skip it
	 * before asking.
	 */
	public int getHalfNotesToShift() {
		return ordinal();
	}

}
