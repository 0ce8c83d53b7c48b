/*
 * Loads tablatures from comma-separated text files under "tablatures/" in the working directory,
 * one "duration,chordName" pair per line, and keeps them in a static list searched by title. Chord
 * names are resolved through ChordIdentifier, so init must run after ChordIdentifier.init, as App
 * does. An empty debug tablature is added last.
 */
package audio;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

import utils.Chord;
import utils.Tablature;

public abstract class TablatureDatabase {

	/**
	 * Null until init runs.
	 */
	private static ArrayList<Tablature> allTablatures;
	
	private static void loadTablature(String filename) {
		try (BufferedReader br = new BufferedReader(new FileReader("tablatures/"+filename+".txt"))) {
			TreeMap<Integer, Chord> chords = new TreeMap<>();
			String line;
			// The first chord sits at 3000 ms and each line's duration pushes the next one later:
			// "2000,C" then "1000,G" place C at 3000 and G at 5000.
			int timestamp = 3000;
			while ((line = br.readLine()) != null) {
				// process the line
				String[] data = line.split(",");
				int duration = Integer.parseInt(data[0]);
				Chord chord = ChordIdentifier.getChordByName(data[1]);
				chords.put(timestamp, chord);
				timestamp += duration;
			}
			allTablatures.add(new Tablature(
					filename,
					"unknown",
					2000,
					chords));
		} catch (IOException e) {
			// On a read failure the tablature is not added, so a later lookup of its title returns
			// null.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the first exact title match, or null.
	 */
	public static Tablature getTablatureByTitle(String title) {
		for(Tablature tab : allTablatures) {
			if(tab.getTitle().equals(title)) {
				return tab;
			}
		}
		return null;
	}
	
	public static void init() {
		allTablatures = new ArrayList<>();

		loadTablature("overTheRainbow");
		loadTablature("demo");
		
		// empty tablature for debugging
		TreeMap<Integer, Chord> chords = new TreeMap<>();
		// With no chords, PlayingTablature produces no strums for it.
		allTablatures.add(new Tablature("emptyDebug", "debug", 2000, chords));
	}
}
