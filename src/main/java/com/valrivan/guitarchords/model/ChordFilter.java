/*
 * Sorts a copy of the chords with ChordComparator, then drops near-duplicates. A chord that
 * matches the previous one in base position, lowest played string and finger-1 flag is removed if
 * it has muted strings, unless it is clustered and has no open strings.
 */
package com.valrivan.guitarchords.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ChordFilter {

	public static List<Chord> filterChords(List<Chord> chordsList) {
		List<Chord> retList = new ArrayList<Chord>(chordsList);
		Collections.sort(retList, new ChordComparator());

		int lastPosition = 0;
		int lowestString = 7; 
		boolean lastLowestPressedIsFirstFinger = false;

		for (Iterator<Chord> iter = retList.iterator(); iter.hasNext();) {
			Chord chord = iter.next();
			int position = chord.getBasePosition(); 
			int lowestPlayedString = chord.getLowestPlayedString(); 
			boolean lowestPressedIsFirstFinger = chord.getFingerOfLowestPressedString() == 1;		
			if (position == lastPosition && lowestPlayedString == lowestString && lastLowestPressedIsFirstFinger == lowestPressedIsFirstFinger) {
				// Both branches skip the update below, so the next chord is still compared with
				// the earlier values.
				if (chord.hasClusteredFingerings() && !chord.hasOpenStrings() ) {
					continue;
				} else if (chord.hasMutedStrings()) {
					iter.remove();
					continue;
				}
			}
			lastPosition = position;
			lowestString = lowestPlayedString;
			lastLowestPressedIsFirstFinger = lowestPressedIsFirstFinger;

		}
		return retList;
	}

}
