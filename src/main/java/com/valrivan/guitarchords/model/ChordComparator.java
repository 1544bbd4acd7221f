/*
 * Orders chords by a chain of tie-breakers: lower base position first, then the chord reaching the
 * lower string, then finger 1 on the lowest fretted string, then fewer runs of unmuted strings,
 * then more distinct fingers.
 */
package com.valrivan.guitarchords.model;

import java.util.Comparator;

public class ChordComparator implements Comparator {
	
	public int compareChords(Chord chord1, Chord chord2) {
		int position_one = chord1.getBasePosition();
		int position_two = chord2.getBasePosition();
		
		int stringScore_one = chord1.getLowestPlayedString();
		int stringScore_two = chord2.getLowestPlayedString();
		
		int lowestPressedStringFinger1 = chord1.getFingerOfLowestPressedString();
		int lowestPressedStringFinger2 = chord2.getFingerOfLowestPressedString();
		
		int compactnessScore_one = chord1.getCompactnessScore();
		int compactnessScore_two = chord2.getCompactnessScore();
	
		int size_one = chord1.getAllFingers().size();
		int size_two = chord2.getAllFingers().size();
		
		if (position_one != position_two) {
			return position_one - position_two;
		} else {
			if (stringScore_one != stringScore_two) { 
				// The subtraction is reversed: string 6 against string 5 gives -1, so the chord
				// that reaches string 6 sorts first.
				return stringScore_two - stringScore_one;
			} else {
				// These two checks apply only when the fingers differ and one of them is finger 1.
				if(lowestPressedStringFinger1 != lowestPressedStringFinger2 && lowestPressedStringFinger1 == 1) {
					return -1;
				}
				if(lowestPressedStringFinger1 != lowestPressedStringFinger2 && lowestPressedStringFinger2 == 1) {
					return 1;
				}
				if (compactnessScore_one != compactnessScore_two) { 
					return compactnessScore_one - compactnessScore_two;
				} else {
					if (size_one != size_two) {
						return size_two - size_one;
					}
				}
			}
		}
		return 0;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return this.compareChords((Chord)arg0, (Chord)arg1);
	}

}
