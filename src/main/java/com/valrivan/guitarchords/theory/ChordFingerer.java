/*
 * Picks fingers 1 to 4 for a chord's fretted strings by walking the frets from the lowest fretted
 * one up to the highest. At the first fret that holds a note, a lone note gets finger 1; several
 * notes share a finger-1 barre or, when a barre cannot cover them, take one finger each. Notes on
 * later frets go through chooseFinger. The result is null when a fifth finger would be needed.
 */
package com.valrivan.guitarchords.theory;

import com.valrivan.guitarchords.model.Chord;

import java.util.List;

public class ChordFingerer {
	
	public String fingerings;
	public static int COVERED_STATE = -3;
	private static int defaultState;
	private String fretsText;
	private int[] fretsValues;
	private int[] fingeringValues;
	private static int MUTED_STATE = -1;
	private static int NOT_PRESSED_STATE = -2;
	private Chord chord;
	
	public ChordFingerer(Chord chord) {
		this.fretsText = chord.frets;
		this.fingerings = chord.fingerings;
		this.fretsValues = chord.fretsIntArray;
		this.fingeringValues = chord.fingeringsIntArray;
		this.chord = chord;
	}
	
	/**
	 * Counts the strings the walk reaches after this one: strings fretted higher, plus strings on
	 * the same fret nearer string 1. Muted strings never count, because their -1 is below any
	 * fretted press point.
	 */
	private int countStringsBelow(int currentString) {
		int pressPointIndex = 6 - currentString;
		int pressPoint = fretsValues[pressPointIndex];
		int cnt = 0;
		for(int i=6; i>=1; i--) {
			int probeIndex = 6 - i;
			int probe = fretsValues[probeIndex];
			if (i!=Chord.MUTED_STRING && 
				(pressPoint < probe || (pressPoint == probe && i < currentString)) ) {
					cnt++;
			}
		    		
		}
		return cnt;
	}
	
	/**
	 * Starts from the distance to startFret plus one, capped at 4. When that value plus the
	 * strings still to come exceeds 4, it drops by one and falls back to the current finger if not
	 * above it; tentative 3 with two strings still to come and current finger 2 gives 2.
	 */
	private int chooseFinger(int finger, int string, int startFret) {
		int tentative = Math.min(fretsValues[6 - string] - startFret + 1, 4);
		int stringsBelow = countStringsBelow(string);
		
		int sum = tentative + stringsBelow;
		if (sum > 4) {
			tentative--;
			if (tentative > finger && sum > 4) {
				return tentative;
			}
			return finger;
		}
		
		return Math.max(tentative, finger);
	}

	/**
	 * For "x,3,2,0,1,0", fret 1 gives string 2 finger 1, fret 2 gives string 4 finger 2 and fret 3
	 * gives string 5 finger 3, so the result is "321".
	 */
	public String computeFingering() {
		int endFret = chord.getMaxFret();
		int startFret = chord.getMinFret();
		int finger = 1;
		// One slot for each string, running from string 6 to string 1, with NOT_PRESSED meaning no
		// finger. Unfilled slots are dropped from the returned string.
		int[] fingeringValues = new int[]{Chord.NOT_PRESSED, Chord.NOT_PRESSED, Chord.NOT_PRESSED,
			Chord.NOT_PRESSED, Chord.NOT_PRESSED, Chord.NOT_PRESSED};
		 
		// With no fretted string the loop is skipped and an empty string is returned.
		if(startFret != Chord.ALL_STRINGS_EMPTY) {
			for(int fret=startFret; fret<=endFret; fret++) {
				List<Integer> stringStates = chord.getStringsStateForFret(fret);
				if(chord.isAllEmptyStringsAtFret(fret)) {
					// do nothing here
				} else if(finger == 1) {
					if(!chord.multipleStringsPressed(fret)) {
						// only one string is pressed at this fret: it gets the first finger
						for(int i=6; i>=1; i--) {
							int stringIndex = 6 - i;
							int state = stringStates.get(stringIndex);
							if(state == Chord.PRESSED) {
								fingeringValues[stringIndex] = finger;
								break;
							}
						}
					} else {
						// an open or muted string after a pressed one means one barre cannot cover the fret
						boolean singleBarre = true; boolean foundPressed = false;
						for(int i=6; i>=1; i--) {
							int stringIndex = 6 - i;
							int state = stringStates.get(stringIndex);
							if(state == Chord.PRESSED) {
								fingeringValues[stringIndex] = finger;
								foundPressed = true;
							} else if(state == Chord.COVERED) {
								continue;
							} else if((state == Chord.NOT_PRESSED || state == Chord.MUTED_STRING) && foundPressed) {
								singleBarre = false;
							}
						}
						if(!singleBarre) {
							for(int i=6; i>=1; i--) {
								int stringIndex = 6 - i;
								int state = stringStates.get(stringIndex);
								if(state == Chord.PRESSED) {
									if (finger > 4) { return null; }
									fingeringValues[stringIndex] = finger;
									finger++;
								}
							}
							// This skips the finger++ below, since the loop has already moved past
							// the last finger it used.
							continue;
						}
					}
					finger++;
				} else {
					if(finger > 4) 
						return null;
					for(int i=6; i>=1; i--) {
						int stringIndex = 6 - i;
						int state = stringStates.get(stringIndex);
						if(state == Chord.PRESSED) {
							if(finger > 4) { return null; }
							fingeringValues[stringIndex] = chooseFinger(finger,i,startFret);
							finger = fingeringValues[stringIndex] + 1;
						}
					}
				}
			}
		}
		String fingering = "";
		for(int each: fingeringValues) {
			if(each == Chord.NOT_PRESSED) continue;
			fingering = fingering + each;
		}
		return fingering;
	}
}
