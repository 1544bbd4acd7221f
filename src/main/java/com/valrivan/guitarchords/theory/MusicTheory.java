/*
 * Note and interval helpers driven by chord names such as "Am7". getRootNote and getChordSuffix
 * split a name, getScaleFromKey rotates a twelve-note sharp or flat list to start at a key, and
 * getNoteAtFret finds the note a string sounds at a fret. getIntervalName names a note by its
 * semitone distance from the chord's root, using extendedNames when the suffix's extendedShapes
 * mask marks that distance.
 */
package com.valrivan.guitarchords.theory;

import com.valrivan.guitarchords.model.Chord;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

public class MusicTheory {
	private static String[] openStrings = {"E", "B", "G", "D", "A", "E"};
	public static String[] intervalNames = new String[] {"R", "b2", "2", "3m", "3", "4", "b5", "5", "#5", "6", "7m", "7"}; 
	public static String[] extendedNames = new String[] {"8", "b9", "9", "#9", "b11", "11", "#11", "12", "b13", "13", "#13"};
	public static String[] sharpNames = new String[] { "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B" };
	public static String[] flatNames = new String[] { "C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B" };
	public static String chromaticPrefKey = "show_chromatic_scale";
	/**
	 * Maps each chord suffix to a 12-bit mask that hasChordTone reads; the bit at position 11
	 * minus a semitone degree tells whether that degree belongs to the chord.
	 */
	public static final HashMap<String, Integer>  chordShapes = new HashMap<String, Integer>() {{
		put("", 0x890);
		put("m", 0x910);
		put("5", 0x810);
		put("sus2", 0xa10);
		put("sus4", 0x850);
		put("+", 0x888);
		put("°", 0x920);
		put("7", 0x892);
		put("7sus4", 0x852);
		put("m7", 0x912);
		put("Maj7", 0x891);
		put("m7b5", 0x922);
		put("mMaj7", 0x911);
		put("add9", 0x890);
		put("madd9", 0x910);
		put("6", 0x894);
		put("m6", 0x914);
		put("mb6", 0x918);
		put("9", 0x892);
		put("11", 0x892);
		put("13", 0x892);
		put("9sus4", 0x852);
		put("13sus4", 0x852);	
		put("m9", 0x912);
		put("m11", 0x912);
		put("m13", 0x912);
		put("mMaj9", 0x911);
		put("Maj9", 0x891);
		put("Maj13", 0x891);
		put("+9", 0x88a);
		put("Maj7#11", 0x891);
		put("9b5", 0x8a2);
		put("7b9", 0x892);
		put("7#9", 0x892);
		put("7b5#9", 0x8a2);
		put("7#11", 0x892);
		put("7b5", 0x8a2);		
		put("m9b5", 0x922);	
		put("+7b9", 0x88a);
		put("+7#9", 0x88a);
	}};
	private static final HashMap<String, Integer> extendedShapes = new HashMap<String, Integer>() {{
		put("add9", 0x200);
		put("madd9", 0x200);
		put("9", 0x200);
		put("11", 0x240);
		put("13", 0x244);
		put("9sus4", 0x200);
		put("13sus4", 0x244);
		put("m9", 0x200);
		put("m11", 0x240);
		put("m13", 0x244);
		put("mMaj9", 0x200);
		put("Maj9", 0x200);
		put("Maj13", 0x204);
		put("+9", 0x200);
		put("Maj7#11", 0x20);
		put("9b5", 0x200);
		put("7b9", 0x400);
		put("7#9", 0x100);
		put("7b5#9", 0x100);
		put("7#11", 0x20);
		put("m9b5", 0x200);
		put("+7b9", 0x400);
		put("+7#9", 0x100);
	}};
	
	/**
	 * Finds the open string's note in the key's rotated scale and steps fret semitones forward,
	 * wrapping at 12; string 5 at fret 3 in key C goes from A at index 9 to index 0, C.
	 */
	public static String getNoteAtFret(int stringNo, int fret, String key) {
		if(fret == Chord.MUTED_STRING) return "";
		String[] scale = getScaleFromKey(key);
		int openStringIndex = 0;
		String openStringName = openStrings[stringNo - 1];	
		for(int i=0; i<scale.length; i++) {
			if(scale[i].equals(openStringName))	openStringIndex = i;
		}		
		return scale[(openStringIndex + fret) % 12];
	}
		
	/**
	 * The parameter named key is a full chord name: for note E and "Am7" the scale starts at A, E
	 * lies 7 semitones up, and "m7" has no extended mask, so the result is "5".
	 */
	public static String getIntervalName(String note, String key) {
		String baseNote = getRootNote(key);  
		String chordSuffix = getChordSuffix(key);
		int baseNoteIndex = -1, noteIndex = -1, diff = -1;  
		String[] scale = getScaleFromKey(baseNote);
		
		for(int i=0; i<scale.length; i++){
			if(scale[i].equals(baseNote)) baseNoteIndex = i;
			if(scale[i].equals(note)) noteIndex = i;
		}
			
		if(noteIndex < baseNoteIndex) { baseNoteIndex = baseNoteIndex - 12; } 
		diff = noteIndex - baseNoteIndex;
		if(hasExtendedTone(chordSuffix, diff)) {
			return extendedNames[diff];
		} else {			
			return intervalNames[diff];
		}
	}
	
	/**
	 * lowestOneBit of the shifted mask is 1 only when the mask's bit at 11 minus degree is set;
	 * the suffix must be a chordShapes key, since a missing entry cannot be unboxed.
	 */
	public static boolean hasChordTone(String chord, int degree) {
		return Integer.lowestOneBit(chordShapes.get(chord) >> (11 - degree)) == 1 ;
	}	
	
	/**
	 * Uses flat spellings for keys containing a lowercase b and for F and C, and sharps for all
	 * other keys, including "B". The key must appear in the chosen list, or the rotation loop
	 * never ends.
	 */
	public static String[] getScaleFromKey(String key) {
		String[] scale = sharpNames.clone();
		LinkedList<String> scaleL = null;

		if (!key.contains("b") && !key.equals("F") && !key.equals("C"))
			scaleL = new LinkedList<String>(Arrays.asList(sharpNames));
		else
			scaleL = new LinkedList<String>(Arrays.asList(flatNames));

		while(!scaleL.getFirst().equals(key)) { 
			scaleL.addLast(scaleL.removeFirst());
		}

		return scaleL.toArray(scale);
	}
	
	/**
	 * Returns one letter unless the second character is b or #: "Bbm7" gives "Bb" and "Bm" gives
	 * "B".
	 */
	public static String getRootNote(String key) {
		if(key.length() == 1 || (key.charAt(1) != 'b' && key.charAt(1) != '#'))
			return key.substring(0,1);
		return key.substring(0,2);
	}
	
	public static boolean hasExtendedTone(String chord, int degree) {
		if(!extendedShapes.containsKey(chord)) return false;
		return Integer.lowestOneBit(extendedShapes.get(chord) >> (11 - degree)) == 1;
	}
	
	public static String getChordSuffix(String chord) {
		return (getRootNote(chord).length() == 1) ? chord.substring(1) : chord.substring(2);
	}

	public static String normalizeAccidentals(String chord) {
		return chord.replace('♯', '#').replace('♭', 'b');
	}
}
