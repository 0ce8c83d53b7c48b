/*
 * Defines named chord fingerings, one fret per cord. From each fingering it derives the distinct
 * notes sounded, their frequencies in ascending order and a theoretical spectrum. Every chord
 * reads the tuning from the instrument held by App, so the static constants below, built when
 * Chord is first loaded, need that instrument to exist by then. Equality and hashing use only the
 * name. getChordColor picks a display colour from the name's first letter.
 */
package utils;

import app.App;

import audio.AudioManager;

import fft.FftResult;

import java.awt.Color;
import java.util.Comparator;
import java.util.Vector;

public final class Chord {
    /**
     * Each constant passes four frets in the instrument's cord order; the private constructor's
     * assert expects the instrument to have exactly that many cords.
     */
    public static final Chord A = new Chord("A", Fret.FRET_2, Fret.FRET_1, Fret.FRET_NONE, Fret.FRET_NONE);
    public static final Chord C = new Chord("C", Fret.FRET_NONE, Fret.FRET_NONE, Fret.FRET_NONE, Fret.FRET_3);
    public static final Chord F = new Chord("F", Fret.FRET_2, Fret.FRET_NONE, Fret.FRET_1, Fret.FRET_NONE);
    public static final Chord D = new Chord("D", Fret.FRET_2, Fret.FRET_2, Fret.FRET_2, Fret.FRET_NONE);
    public static final Chord G = new Chord("G", Fret.FRET_NONE, Fret.FRET_2, Fret.FRET_3, Fret.FRET_2);
    public static final Chord G7 = new Chord("G7", Fret.FRET_NONE, Fret.FRET_2, Fret.FRET_1, Fret.FRET_2);
    public static final Chord C7 = new Chord("C7", Fret.FRET_NONE, Fret.FRET_NONE, Fret.FRET_NONE, Fret.FRET_1);
    public static final Chord Em = new Chord("Em", Fret.FRET_NONE, Fret.FRET_4, Fret.FRET_3, Fret.FRET_2);
    public static final Chord Am = new Chord("Am", Fret.FRET_2, Fret.FRET_NONE, Fret.FRET_NONE, Fret.FRET_NONE);
    public static final Chord A7 = new Chord("A7", Fret.FRET_NONE, Fret.FRET_1, Fret.FRET_NONE, Fret.FRET_NONE);
    public static final Chord B = new Chord("B", Fret.FRET_4, Fret.FRET_3, Fret.FRET_2, Fret.FRET_2);
    public static final Chord Bm = new Chord("Bm", Fret.FRET_4, Fret.FRET_2, Fret.FRET_2, Fret.FRET_2);
    public static final Chord B7 = new Chord("B7", Fret.FRET_2, Fret.FRET_3, Fret.FRET_2, Fret.FRET_2);
    public static final Chord Cm = new Chord("Cm", Fret.FRET_NONE, Fret.FRET_3, Fret.FRET_3, Fret.FRET_3);
    public static final Chord Dm = new Chord("Dm", Fret.FRET_2, Fret.FRET_2, Fret.FRET_1, Fret.FRET_NONE);
    public static final Chord D7 = new Chord("D7", Fret.FRET_2, Fret.FRET_2, Fret.FRET_2, Fret.FRET_3);
    public static final Chord E = new Chord("E", Fret.FRET_1, Fret.FRET_4, Fret.FRET_NONE, Fret.FRET_2);
    public static final Chord E7 = new Chord("E7", Fret.FRET_1, Fret.FRET_2, Fret.FRET_NONE, Fret.FRET_2);
    public static final Chord Fm = new Chord("Fm", Fret.FRET_1, Fret.FRET_NONE, Fret.FRET_1, Fret.FRET_3);
    public static final Chord F7 = new Chord("F7", Fret.FRET_2, Fret.FRET_3, Fret.FRET_1, Fret.FRET_3);
    public static final Chord Gm = new Chord("Gm", Fret.FRET_NONE, Fret.FRET_2, Fret.FRET_3, Fret.FRET_1);

    public static final Chord A5 = new Chord("A5", Fret.FRET_2, Fret.FRET_4, Fret.FRET_NONE, Fret.FRET_NONE);
    public static final Chord Am7 = new Chord("Am7", Fret.FRET_NONE, Fret.FRET_NONE, Fret.FRET_NONE, Fret.FRET_NONE);
    public static final Chord Amaj7 = new Chord("Amaj7", Fret.FRET_1, Fret.FRET_1, Fret.FRET_NONE, Fret.FRET_NONE);
    public static final Chord Asus2 = new Chord("Asus2", Fret.FRET_2, Fret.FRET_4, Fret.FRET_5, Fret.FRET_2);
    public static final Chord Asus4 = new Chord("Asus4", Fret.FRET_2, Fret.FRET_2, Fret.FRET_NONE, Fret.FRET_NONE);
    public static final Chord A7sus4 = new Chord("A7sus4", Fret.FRET_NONE, Fret.FRET_2, Fret.FRET_NONE, Fret.FRET_NONE);
    public static final Chord A6 = new Chord("A6", Fret.FRET_2, Fret.FRET_4, Fret.FRET_2, Fret.FRET_4);
    public static final Chord Am6 = new Chord("Am6", Fret.FRET_2, Fret.FRET_NONE, Fret.FRET_2, Fret.FRET_NONE);
    public static final Chord A9 = new Chord("A9", Fret.FRET_NONE, Fret.FRET_1, Fret.FRET_NONE, Fret.FRET_2);
    public static final Chord Am9 = new Chord("Am9", Fret.FRET_2, Fret.FRET_NONE, Fret.FRET_NONE, Fret.FRET_2);
    public static final Chord Aaug = new Chord("Aaug", Fret.FRET_2, Fret.FRET_1, Fret.FRET_1, Fret.FRET_4);
    public static final Chord Adim = new Chord("Adim", Fret.FRET_2, Fret.FRET_3, Fret.FRET_2, Fret.FRET_3);

    private final String name;
    /**
     * frets is stored as given; notes holds each distinct sounding note sorted by frequency, and
     * notesFrequencies runs parallel to it.
     */
    private final Fret frets[];
    private final Note notes[];
    private final double[] notesFrequencies;
    private final FftResult theoreticalFft;

    private Chord(String name, Fret frets[]) {
        Instrument instrument = App.getSingleton().getInstrument();
        assert (frets.length == instrument.getNbCords());
        this.name = name;
        this.frets = frets;

        Vector<Note> notes = new Vector<>();
        for (int idCord = 0; idCord < instrument.getNbCords(); idCord++) {
            Fret fret = frets[idCord];
            // Ignored cords contribute no note.
            if (fret == Fret.IGNORE_CORD)
                continue;

            // A cord's note is its tuning note shifted by the fret's half-note count; a note
            // already produced by another cord is kept only once.
            Note note = instrument.getTuningNotes()[idCord].getShiftedNote(fret.getHalfNotesToShift());
            if (notes.contains(note))
                continue;

            notes.add(note);
        }
        // Ascending frequency order makes notes and notesFrequencies run from the lowest note to
        // the highest.
        notes.sort(new Comparator<Note>() {
            @Override
            public int compare(Note n0, Note n1) {
                double f0 = n0.getFrequency(), f1 = n1.getFrequency();
                return f0 == f1 ? 0 : f0 < f1 ? -1 : 1;
            }
        });

        this.notes = notes.toArray(new Note[0]);
        this.notesFrequencies = new double[notes.size()];
        for (int idNote = 0; idNote < notes.size(); idNote++) {
            this.notesFrequencies[idNote] = notes.get(idNote).getFrequency();
        }

        // Computed last so the chord handed to computeTheoreticalFft already has its name, notes
        // and frequencies; its own theoreticalFft is still null during that call.
        this.theoreticalFft = AudioManager.computeTheoreticalFft(this);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored array itself, so a caller writing into it changes this chord; the same
     * holds for getNotesFrequencies.
     */
    public Note[] getNotes() {
        return notes;
    }

    public double[] getNotesFrequencies() {
        return notesFrequencies;
    }

    public FftResult getTheoreticalFft() {
        return theoreticalFft;
    }

    /**
     * Two chords with the same name are equal even if their frets differ, and hashCode also uses
     * only the name, so the two stay consistent in hash-based collections.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Chord) {
            Chord other = (Chord) o;
            return this.name.equals(other.getName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }

    public Chord(String name, Fret cord0, Fret cord1, Fret cord2, Fret cord3) {
        this(name, new Fret[] {cord0, cord1, cord2, cord3});
    }

    /**
     * Only the first character matters, so A, Am7 and Adim share one colour; names starting
     * outside A to G get black.
     */
    public static Color getChordColor(Chord chord) {
        switch (chord.getName().charAt(0)) {
            case 'A':
                return Style.DARKORANGE;
            case 'B':
                return Style.LIGHTSALMON;
            case 'C':
                return Style.GOLD;
            case 'D':
                return Style.MEDIUMSEAGREEN;
            case 'E':
                return Style.STEELBLUE;
            case 'F':
                return Style.MEDIUMPURPLE;
            case 'G':
                return Style.MEDIUMVIOLETRED;
        }
        return Color.black;
    }
}
