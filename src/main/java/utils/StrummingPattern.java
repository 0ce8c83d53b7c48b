/*
 * Encodes strumming patterns as eight-slot strings over four beats, using 'd' for down, 'u' for up
 * and '_' for mute. Indexes passed to the checks must lie within 0 to getNbStrums() - 1, or charAt
 * throws.
 */
package utils;

public enum StrummingPattern {
	
	//					1 - - - 2 - - - 3 - - - 4 - - -
	d_d_d_d		("d_d_d_d_"),
	dudududu	("dudududu"),
	d_du_ud		("d_du_ud_"),
	d_du_udu	("d_du_udu");
	
	private final String pattern;
	
	private StrummingPattern(String pattern) {
		this.pattern = pattern;
	}

	public int getNbStrums() {
		return pattern.length();
	}
	
	public boolean isMuteStrum(int idStrum) {
		if (pattern.charAt(idStrum) == '_') {
			return true;
		}
		return false;
	}

	public boolean isUpStrum(int idStrum) {
		if (pattern.charAt(idStrum) == 'u') {
			return true;
		}
		return false;
	}
	
}
