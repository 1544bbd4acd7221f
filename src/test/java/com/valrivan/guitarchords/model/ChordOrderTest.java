/*
 * Checks ChordComparator by sorting a list built in its expected order and then reversed, and
 * checks ChordFilter.filterChords on a mixed list. Both checks compare the lists' toString forms,
 * so the Chord string form must be its comma-separated frets.
 */
package com.valrivan.guitarchords.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChordOrderTest {
    private static List<Chord> chords(String... frets) {
        List<Chord> chords = new ArrayList<Chord>();
        for (String each : frets) chords.add(new Chord(each.split(",")));
        return chords;
    }

    @Test
    public void comparatorOrdersByPositionStringFirstFingerGapsThenFingers() {
        List<String> expected = Arrays.asList(
            "1,3,3,2,1,1",   // base 1, lowest string 6
            "x,1,2,2,2,x",   // lowest string 5, finger 1 on it, no gap, four fingers
            "x,1,2,2,x,x",   // three fingers
            "x,1,x,2,3,x",   // a gap
            "x,3,2,0,1,0",   // finger 3 on the lowest fretted string
            "x,7,9,9,9,7");  // base 7
        List<Chord> list = chords(expected.toArray(new String[0]));
        // Reversing first makes the sort move every element, so a comparator that left the input
        // order unchanged would fail.
        Collections.reverse(list);
        Collections.sort(list, new ChordComparator());
        assertEquals(expected.toString(), list.toString());
    }

    @Test
    public void filterDropsUnclusteredMutedTwinsOfTheChordJustKept() {
        List<Chord> input = chords("x,1,x,3,3,x", "x,1,3,3,x,1", "x,1,2,2,x,x", "x,1,2,2,3,x", "1,3,3,2,1,1");
        List<Chord> filtered = ChordFilter.filterChords(input);
        // Three of the five survive, in the same order the comparator gives: the full barre, then
        // four fingers before three. The two with a muted string between fretted ones are dropped.
        assertEquals("[1,3,3,2,1,1, x,1,2,2,3,x, x,1,2,2,x,x]", filtered.toString());
        // The input still has five elements, so filterChords returns a new list and leaves its
        // argument unchanged.
        assertEquals(5, input.size());
    }
}
