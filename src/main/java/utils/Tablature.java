/*
 * Bundles a title, an author, a strumming pattern duration and chords keyed by an integer start
 * time in a sorted map.
 */
package utils;

import java.util.TreeMap;

public class Tablature {
	
	private final String title;
	private final String author;
	
	private final int strummingPatternDuration;
	private final TreeMap<Integer, Chord> chords;
	
	public Tablature(String title, String author, int strummingPatternDuration, TreeMap<Integer, Chord> chords) {
		this.title = title;
		this.author = author;
		
		this.strummingPatternDuration = strummingPatternDuration;
		this.chords = chords;
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getStrummingPatternDuration() {
		return strummingPatternDuration;
	}
	
	public int getNbChords() {
		return chords.size();
	}

	public TreeMap<Integer, Chord> getChords() {
		return chords;
	}
	
	/**
	 * The duration is 3000 past the last chord's key; an empty map makes lastKey throw
	 * NoSuchElementException.
	 */
	public int getDuration() {
		return chords.lastKey() + 3000;
	}

}
