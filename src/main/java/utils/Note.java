/*
 * Represents a pitch as an octave plus a half note, and looks up its frequency in a shared static
 * table. init() must fill that table before getFrequency, equals, getShiftedNote or getClosestNote
 * run, because all of them read it directly. Notes can be stepped upward, compared by frequency,
 * and matched to the nearest table pitch for a measured frequency.
 */
package utils;

public final class Note {

	private final Octave octave;
	private final HalfNote halfNote;

	public Note(Octave octave, HalfNote halfNote) {
		this.octave = octave;
		this.halfNote = halfNote;
	}

	public Note(int idOctave, int idHalfNote) {
		this.octave = Octave.byId(idOctave);
		this.halfNote = HalfNote.byId(idHalfNote);
	}

	public Note(Octave octave, int idHalfNote) {
		this.octave = octave;
		this.halfNote = HalfNote.byId(idHalfNote);
	}

	public Note(int idOctave, HalfNote halfNote) {
		this.octave = Octave.byId(idOctave);
		this.halfNote = halfNote;
	}

	public String getName() {
		return halfNote.getName() + octave.getName();
	}

	public double getFrequency() {
		return frequenciesPerOctaveAndHalfNote[octave.ordinal()][halfNote.ordinal()];
	}

	public Note getFollowingNoteInFrequency() {
		return getShiftedNote(1);
	}

	public Note getShiftedNote(int nbHalfNotesToShift) {
		int idHalfNote = halfNote.ordinal();
		int idOctave = octave.ordinal();

		if (nbHalfNotesToShift < 0) {
			System.err.println("TODO: handle negative value for getShiftedNote");
			return null;
		}

		// Each step moves one half note up and wraps into the next octave, so a large shift stops
		// at the top note instead of overflowing; a negative shift returns null before this loop.
		while (nbHalfNotesToShift-- > 0) {
			if (idHalfNote < HalfNote.NB_HALF_NOTES - 1) {
				idHalfNote++;
			} else if (idOctave < Octave.NB_OCTAVES - 1) {
				idOctave++;
				idHalfNote = 0;
			} else {
				break;
			}
		}

		return new Note(idOctave, idHalfNote);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Note) {
			Note other = (Note) o;
			// This is exact double equality, which holds when both notes read the same table cell.
			if (getFrequency() == other.getFrequency()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	// General getters

	public static Note getClosestNote(double frequency) {
		// The code takes the last octave whose first entry is not above the frequency, then the
		// last half note in it, then checks the next note. For example, 450 lands on octave 4 half
		// note 9 (440); 466.16 minus 450 is larger than 450 minus 440, so 440 is kept.
		int idOctave;
		for (idOctave = 0; idOctave < Octave.NB_OCTAVES - 1; idOctave++) {
			if (frequenciesPerOctaveAndHalfNote[idOctave + 1][0] > frequency) {
				break;
			}
		}
		int idHalfNote;
		for (idHalfNote = 0; idHalfNote < HalfNote.NB_HALF_NOTES - 1; idHalfNote++) {
			if (frequenciesPerOctaveAndHalfNote[idOctave][idHalfNote + 1] > frequency) {
				break;
			}
		}

		Note note = new Note(idOctave, idHalfNote);
		Note nextNote = note.getFollowingNoteInFrequency();
		if (nextNote.getFrequency() - frequency < frequency - note.getFrequency()) {
			note = nextNote;
		}
		return note;
	}

	// Static variables

	private static double[][] frequenciesPerOctaveAndHalfNote;

	public static final Note G4 = new Note(Octave.OCTAVE_4, HalfNote.G), //
			C4 = new Note(Octave.OCTAVE_4, HalfNote.C), //
			E4 = new Note(Octave.OCTAVE_4, HalfNote.E), //
			A4 = new Note(Octave.OCTAVE_4, HalfNote.A);

	// Initializers

	private static void initFrequenciesTable() {
		frequenciesPerOctaveAndHalfNote = new double[Octave.NB_OCTAVES][HalfNote.NB_HALF_NOTES];
		for (int idOctave = 0; idOctave < Octave.NB_OCTAVES; idOctave++) {
			for (int idHalfNote = 0; idHalfNote < HalfNote.NB_HALF_NOTES; idHalfNote++) {
				// The flat index is 12 times the octave plus the half note, with index 57 giving
				// exactly 440; octave 0 half note 0 gives about 16.35.
				frequenciesPerOctaveAndHalfNote[idOctave][idHalfNote] = 440 * Math
						.pow(2, (12 * idOctave + idHalfNote - 57) / 12.0);

			}
		}
	}

	public static void init() {
		initFrequenciesTable();
	}

}
