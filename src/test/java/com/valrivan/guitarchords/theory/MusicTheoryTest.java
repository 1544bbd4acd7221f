/*
 * Checks MusicTheory's scale spelling by key, the note name at a string and fret, interval names
 * and the chord tone lookup, and then the fingers that Chord derives from a fret string, including
 * the case with no fingering.
 */
package com.valrivan.guitarchords.theory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valrivan.guitarchords.model.Chord;

import org.junit.Test;

public class MusicTheoryTest {
    @Test
    public void scaleIsSpelledByKey() {
        // Index i is the note i semitones above the key's root: for F and C the semitone above is
        // spelled flat, while for D it is spelled sharp.
        assertEquals("Gb", MusicTheory.getScaleFromKey("F")[1]);
        assertEquals("Db", MusicTheory.getScaleFromKey("C")[1]);
        assertEquals("D#", MusicTheory.getScaleFromKey("D")[1]);
        assertEquals("Bb", MusicTheory.getScaleFromKey("Bb")[0]);
        assertEquals("C#", MusicTheory.getScaleFromKey("B")[2]);
    }

    @Test
    public void noteAtFretCountsFromTheOpenString() {
        // String 6 open is E and string 5 fret 3 is C. On string 1, fret 13 wraps past the octave,
        // since E plus 13 semitones is F. A negative fret gives no note name.
        assertEquals("E", MusicTheory.getNoteAtFret(6, 0, "C"));
        assertEquals("C", MusicTheory.getNoteAtFret(5, 3, "C"));
        // Key A spells sharps, so B on string 2 raised by two semitones reads C#.
        assertEquals("C#", MusicTheory.getNoteAtFret(2, 2, "A"));
        assertEquals("F", MusicTheory.getNoteAtFret(1, 13, "C"));
        assertEquals("", MusicTheory.getNoteAtFret(1, -1, "C"));
    }

    @Test
    public void intervalNamesUseExtendedNamesOnlyForExtendedTones() {
        assertEquals("R", MusicTheory.getIntervalName("C", "C"));
        assertEquals("3", MusicTheory.getIntervalName("E", "C"));
        assertEquals("7m", MusicTheory.getIntervalName("F", "Gm7"));
        // The same pitch D above C is named 2 for a plain C and 9 only when the quality carries
        // that extension.
        assertEquals("2", MusicTheory.getIntervalName("D", "C"));
        assertEquals("9", MusicTheory.getIntervalName("D", "C9"));
        assertEquals("b9", MusicTheory.getIntervalName("Db", "C7b9"));
        // The degree is counted in semitones from the root: a minor chord has 3, the minor third,
        // but not 4.
        assertTrue(MusicTheory.hasChordTone("m", 3));
        assertFalse(MusicTheory.hasChordTone("m", 4));
    }

    @Test
    public void singleFingersFollowTheFretDistance() {
        // Open and muted strings get no digit, so x,3,2,0,1,0 gives fingers 3, 2 and 1 for frets
        // 3, 2 and 1.
        assertEquals("321", new Chord("x,3,2,0,1,0".split(",")).fingerings);
    }

    @Test
    public void lowestFretIsBarred() {
        Chord chord = new Chord("1,3,3,2,1,1".split(","));
        // The lowest fret, 1, is held by finger 1 on all three strings that use it, so the string
        // has six digits for four fingers.
        assertEquals("134211", chord.fingerings);
        assertTrue(chord.isBarredChord());
    }

    @Test
    public void chordNeedingMoreThanFourFingersIsNotPlayable() {
        // Six different frets need more than four fingers, so no fingering is made and the chord
        // is not playable.
        Chord chord = new Chord("1,2,3,4,5,6".split(","));
        assertNull(chord.fingerings);
        assertFalse(chord.isPlayable());
    }
}
