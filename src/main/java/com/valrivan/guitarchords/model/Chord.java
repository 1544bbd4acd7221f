/*
 * Models one six-string voicing built from a comma-separated fret string, where index 0 of each
 * per-string array is string 6 and "x" marks a muted string. The fret string is parsed lazily into
 * fretsIntArray and a sorted copy, which the min, max and base-position queries read. The
 * fingering string holds one digit for each fretted string, in the same order, and is unpacked
 * into fingeringsIntArray. A chord built from frets alone gets its fingering from ChordFingerer,
 * and the shape queries feed ChordComparator and ChordFilter.
 */
package com.valrivan.guitarchords.model;

import com.valrivan.guitarchords.theory.ChordFingerer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class Chord {

	/**
	 * These negative codes share arrays and state lists with real frets, which are 0 or more, so
	 * sorting puts muted strings first.
	 */
	public static final int MUTED_STRING = -1;
	public static final int NOT_PRESSED = -2;
	public static final int COVERED = -3; 
	public static final int PRESSED = -4;
	public static final int ALL_STRINGS_EMPTY = -10;
	public static final int FRETBOARD_VISIBLE_LENGTH = 5;
	/**
	 * Finger 1 to 4 for each string, with index 0 for string 6 and NOT_PRESSED for open or muted
	 * strings.
	 */
	public int[] fingeringsIntArray;
	public int[] fretsIntArray;

	private int[] fretsIntArraySorted;
	/**
	 * One digit per fretted string from string 6 to 1, with no digit for open or muted strings;
	 * for example "321" for frets "x,3,2,0,1,0".
	 */
	public String fingerings;
	public String frets;
	public boolean isPlayable = true;

	public Chord() { }
	
	/**
	 * The fingering string must hold a digit for every fretted string, because
	 * setFingeringsIntArray reads them one by one.
	 */
	public Chord(String frets, String fingerings) {
		this.frets = frets;
		this.fingerings = fingerings;
		setFretsIntArray();
		setFingeringsIntArray();
		isPlayable = true;
	}

	/**
	 * Joins the tokens with commas, then derives the fingering; a null result from ChordFingerer,
	 * meaning more than four fingers would be needed, marks the chord unplayable.
	 */
	public Chord(String[] fretArray) {
		StringBuffer sb = new StringBuffer("");
		for(int i =0; i<fretArray.length; i++) {
			sb.append(fretArray[i]);
			if(i != fretArray.length -1) sb.append(",");
		}
		frets = sb.toString();
		setFretsIntArray();
		// the fingerer reads fretsIntArray, so it has to be set first
		fingerings = new ChordFingerer(this).computeFingering();
		if(fingerings != null) {
			setFingeringsIntArray();
		}

		if(fingerings == null) {
			isPlayable = false;
		}
	}

	/**
	 * Puts finger 4 on every fretted string in both forms; the regex "." matches each character,
	 * so every digit of fingerings becomes 4.
	 */
	public void setAllFingeringsTo4() {
		for (int i = 0; i < fingeringsIntArray.length; i++)
			if (fingeringsIntArray[i] == NOT_PRESSED)
				continue;
			else
				fingeringsIntArray[i] = 4;

		fingerings = fingerings.replaceAll(".", "4");

	}
	
	private List<Integer> getStringsForFret(int fret) {
		setFretsIntArray();
		List<Integer> stringNos = new ArrayList<Integer>();
		for (int i = 6; i >= 1; i--) {
			if (fret == fretsIntArray[6 - i]) { stringNos.add(i); }
		}
		return stringNos;
	}
	
	public boolean hasFingerings() {
		return this.fingerings.length() != 0;
	}

	private void setFingeringsIntArray() {
		fingeringsIntArray = new int[] {NOT_PRESSED, NOT_PRESSED, NOT_PRESSED, NOT_PRESSED, NOT_PRESSED, NOT_PRESSED};
		int seqIndex = 0;
		for (int index = 0; index < this.fretsIntArray.length; index++) {
			// Open and muted strings consume no digit, which keeps seqIndex aligned with the
			// fingering string.
			if (this.fretsIntArray[index] == 0 || this.fretsIntArray[index] == MUTED_STRING) { continue; }
			fingeringsIntArray[index] = Character.getNumericValue(this.fingerings.charAt(seqIndex++));
		}
	}

	/**
	 * Two chords are equal only when their fret strings match exactly, so "x,3,2,0,1,0" and "x,
	 * 3,2,0,1,0" differ even though they parse alike.
	 */
	@Override
	public boolean equals(Object obj) {
		Chord that = (Chord) obj;
		return this.frets.equals(that.frets);
	}

	public TreeSet<Integer> getAllFingers() {
		TreeSet<Integer> set = new TreeSet<Integer>();
		for (int i = 0; i < fingeringsIntArray.length; i++) {

			if (fingeringsIntArray[i] != NOT_PRESSED)
				set.add(fingeringsIntArray[i]);
		}
		return set;
	}
	
	public int getBasePosition() {
		setFretsIntArray();
		// Chords that fit in the visible fretboard start at position 1; otherwise the lowest pressed fret is the base position
		if(getMaxFret() <= FRETBOARD_VISIBLE_LENGTH) {
			return 1;
		}
		// The copy is sorted ascending, so the first entry that is neither muted nor open is the
		// lowest fretted note; "x,7,9,9,8,7" gives 7.
		for (int i=0; i<fretsIntArraySorted.length; i++) {
			if (fretsIntArraySorted[i] != MUTED_STRING && fretsIntArraySorted[i] != 0) {
				return fretsIntArraySorted[i];
			}
		}
		return -100;
		
	}

	/**
	 * Counts runs of unmuted strings from string 6 to 1: "x,3,2,0,1,0" scores 1 and "3,x,0,0,x,3"
	 * scores 3. It reads fretsIntArray directly, so the array must already be parsed.
	 */
	public int getCompactnessScore() {
		int score = 0;
		boolean inGap = true;
		for (int index = 0; index < fretsIntArray.length; index++) {
			if (inGap && fretsIntArray[index] != MUTED_STRING) {
				score++;
				inGap = false;
			} else if (!inGap && fretsIntArray[index] == MUTED_STRING) {
				inGap = true;
			}
		}

		return score;
	}

	/**
	 * Scans from string 6 to the first fretted string and returns its finger; an empty fingerings
	 * string means no string is fretted, so ALL_STRINGS_EMPTY comes back before the scan.
	 */
	public int getFingerOfLowestPressedString() {
		if(fingerings.equals("")) return Chord.ALL_STRINGS_EMPTY;
		int lowestPressedStringIndex = 100;
		for (int i = 0; i < fretsIntArray.length; i++) {
			if (fretsIntArray[i] != MUTED_STRING && fretsIntArray[i] != 0) {
				lowestPressedStringIndex = i;
				break;
			}
		}
		return fingeringsIntArray[lowestPressedStringIndex];
	}
		
	/**
	 * Maps string numbers 6 to 1 onto indexes 0 to 5, so getFingering(6) reads index 0; if no
	 * constructor filled the array, it is unpacked here from fingerings.
	 */
	public int getFingering(int string) {
		if(fingeringsIntArray == null) {
			fingeringsIntArray = new int[6];
			for (int i = 0, index = 0; i < fingeringsIntArray.length; i++) {
				setFretsIntArray();
				if (fretsIntArray[i] != 0 && fretsIntArray[i] != MUTED_STRING) {
					fingeringsIntArray[i] = Integer.parseInt( String.valueOf(fingerings.charAt(index++)) );
				} else {
					fingeringsIntArray[i] = NOT_PRESSED;
				}
			}
		} 
		return fingeringsIntArray[6 - string];
	}

	public String getFingerings() {
		return this.fingerings;
	}


	public int getFret(int string) {
		setFretsIntArray();
		return this.fretsIntArray[6 - string];
	}

	public String getFrets() {
		return this.frets;
	}

	public int getLowestPlayedString() {
		// first string that is not muted, counting down from string 6
		int lastString = -200;
		for (int i=6; i>=1; i--) {
			if (fretsIntArray[6 - i] != MUTED_STRING) {
				lastString = i; break;
			}
		}
		return lastString;
	}

	public int getMaxFret() {
		setFretsIntArray();		
		int max = -2;
		for (int i=fretsIntArraySorted.length-1; i>=0; i--) {
			if (fretsIntArraySorted[i] != MUTED_STRING) {
				max = fretsIntArraySorted[i];
				break;
			}
		}
		return max;
	}

	public int getMinFret() {
		setFretsIntArray();
		// When no string is fretted, ALL_STRINGS_EMPTY is returned, which callers check for.
		int min = ALL_STRINGS_EMPTY;
		for (int i=0; i<fretsIntArraySorted.length; i++) {
			if (fretsIntArraySorted[i]!= MUTED_STRING && fretsIntArraySorted[i] != 0) {
				min = fretsIntArraySorted[i];
				break;
			}
		}
		return min;
	}

	public String getName() { return null; }

	/**
	 * Equal fret strings parse to the same base position, which keeps this consistent with equals.
	 */
	@Override 
	public int hashCode() {
		return getBasePosition();
	}
	
	public int getStringForFingering(int finger) {
		for (int i = 6; i >= 1; i--) {
			if (fingeringsIntArray[6 - i] == finger) { return i; }
		}
		return ChordFingerer.COVERED_STATE;
	}
	
	/**
	 * Gives one state per string from string 6 to 1: muted, PRESSED at exactly this fret, COVERED
	 * when the string is fretted higher, and NOT_PRESSED otherwise. For "x,3,2,0,1,0" at fret 2
	 * this is MUTED, COVERED, PRESSED, then three NOT_PRESSED.
	 */
	public List<Integer> getStringsStateForFret(int fret) {
		setFretsIntArray();
		List<Integer> stringStates = new ArrayList<Integer>();
		for (int i = 6; i >= 1; i--) {
			int fretAtString = fretsIntArray[6 - i];
			if (fretAtString == MUTED_STRING) {
				stringStates.add(Chord.MUTED_STRING);
			} else if (fretAtString == fret) {
				stringStates.add(Chord.PRESSED);
			} else if (fretAtString > fret) {
				stringStates.add(Chord.COVERED);
			} else if (fretAtString <= fret) {
				 stringStates.add(Chord.NOT_PRESSED);
			} else {
				continue;
			}
		}
		return stringStates;

	}

	/**
	 * Compares each fretted string with the first one met from string 6 and fails when any lies
	 * more than one fret away from it; "x,3,2,0,1,0" fails because its 1 is two frets from the 3.
	 */
	public boolean hasClusteredFingerings() {
		boolean firstPressed = true;		
		int firstFret = 0;
		for (int i = 6; i >= 1; i--) {
			int fretAtString = fretsIntArray[6 - i];
			if(fretAtString != MUTED_STRING && fretAtString != 0) {
				if(firstPressed) {
					firstFret = fretAtString;
					firstPressed = false;
				} else
					if(Math.abs(fretAtString - firstFret) > 1) return false;
			} else {
				continue;
			}
		}
		return true;
	}

	public boolean hasMutedStrings() {
		for (int i = 6; i >= 1; i--) {
			if (fretsIntArray[6 - i] == MUTED_STRING ) { return true; }
		}	
		return false;
	}

	public boolean hasOpenStrings() {
		for (int i = 6; i >= 1; i--) {
			if (fretsIntArray[6 - i] == 0 ) { return true; }
		}	
		return false;
	}
	
	public boolean isAllEmptyStringsAtFret(int fret) {
		for(int state: getStringsStateForFret(fret)) {
			if(state == Chord.PRESSED) return false;
		}
		return true;
	}
	
	public boolean isBarredChord() {
		boolean firstPressed = false;
		for (int i=0; i<fingeringsIntArray.length; i++) {
			if (fingeringsIntArray[i] == 1) {
				if (firstPressed) { return true; }
				firstPressed = true;
			}
		}
		return false;
	}
	
	public boolean isPlayable() { return this.isPlayable; }

	public boolean multipleStringsPressed(int fret) {
		boolean firstPressedString = false;
		
		for(int state: getStringsStateForFret(fret)) {
			if(state == Chord.PRESSED ) {
				if(firstPressedString) return true;
				firstPressedString = true;
			}
		}
		return false;
	}

	/**
	 * Parses once and caches both arrays, so later changes to frets are not seen. Whitespace
	 * around commas is ignored, fewer than six tokens leave the remaining strings at 0, and a
	 * token that is neither "x" nor an integer throws NumberFormatException.
	 */
	private void setFretsIntArray() {
		if(fretsIntArray == null) {
			fretsIntArray = new int[6];
			String[] fretsArray = frets.split("\\s*,\\s*");
			for (int j = 0; j < fretsArray.length; j++) {
				if (fretsArray[j].equals("x")) {
					fretsIntArray[j] = MUTED_STRING;
				} else {
					fretsIntArray[j] = Integer.parseInt( fretsArray[j] );
				}
			}
		}
		if(fretsIntArraySorted == null) {
			fretsIntArraySorted = Arrays.copyOf(fretsIntArray, fretsIntArray.length);
			Arrays.sort(fretsIntArraySorted);
		}
	}
	
	@Override
	public String toString() {
		return this.getFrets();
	}
}
