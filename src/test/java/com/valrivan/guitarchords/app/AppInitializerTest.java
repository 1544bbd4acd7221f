/*
 * Checks AppInitializer.getChords in four ways: the count and first voicings for C, that every
 * voicing sounds exactly the chord's notes with the wanted bass on the lowest sounding string,
 * that a slash bass outside the chord is added as a tone, and that both accidental spellings share
 * one cache entry. init runs before each test because getChords reads the cache that only init
 * creates.
 */
package com.valrivan.guitarchords.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valrivan.guitarchords.model.Chord;
import com.valrivan.guitarchords.theory.MusicTheory;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppInitializerTest {
    @Before
    public void init() {
        AppInitializer.init(null);
    }

    /** Asserts that every voicing sounds exactly the notes and has the bass on its lowest string. */
    private static void assertVoicings(List<Chord> chords, String bass, String... notes) {
        // An empty list passes this loop with no checks, so the size assertions next to its calls
        // are what prove that voicings exist.
        for (Chord chord : chords) {
            Set<String> sounding = new HashSet<String>();
            String lowest = null;
            // Strings run from 6 to 1, low to high, so the first sounding string gives the bass.
            // Key "C" fixes the spelling, so callers write the expected notes the way it spells
            // them, such as Eb and Bb.
            for (int string = 6; string >= 1; string--) {
                if (chord.getFret(string) == Chord.MUTED_STRING) continue;
                String note = MusicTheory.getNoteAtFret(string, chord.getFret(string), "C");
                if (lowest == null) lowest = note;
                sounding.add(note);
            }
            // The fret string is the failure message, which names the voicing that broke.
            assertEquals(chord.frets, new HashSet<String>(Arrays.asList(notes)), sounding);
            assertEquals(chord.frets, bass, lowest);
            assertTrue(chord.isPlayable());
        }
    }

    @Test
    public void voicingsSoundEveryToneWithTheRootLowest() {
        List<Chord> chords = AppInitializer.getChords("C");
        assertEquals(25, chords.size());
        assertEquals("x,3,5,0,5,3", chords.get(0).frets);
        assertEquals("x,3,2,0,1,3", chords.get(1).frets);
        assertVoicings(chords, "C", "C", "E", "G");
        assertVoicings(AppInitializer.getChords("Cm7"), "C", "C", "Eb", "G", "Bb");
        // Written with the ♯ sign, this name also resolves, because getChords normalizes
        // accidentals before its lookup.
        assertEquals(17, AppInitializer.getChords("C♯m7").size());
    }

    @Test
    public void bassNoteIsAddedAndPlayedLowest() {
        // E is already a tone of C, so the tone set is unchanged and only the lowest-note rule
        // differs from plain C, giving 55 voicings instead of 25.
        assertEquals(55, AppInitializer.getChords("C/E").size());
        assertVoicings(AppInitializer.getChords("C/E"), "E", "C", "E", "G");
        // D is not in the C triad, so getChords adds it to the tone set, and every voicing must
        // then sound four notes.
        assertVoicings(AppInitializer.getChords("C/D"), "D", "C", "D", "E", "G");
    }

    @Test
    public void chordsWithMoreTonesThanStringsHaveNoVoicing() {
        // collectVoicings keeps a voicing only if its sounding pitch classes equal the tone set
        // exactly. Six strings sound at most six, so a quality with seven or more tones yields an
        // empty list.
        assertTrue(AppInitializer.getChords("C13").isEmpty());
        assertTrue(AppInitializer.getChords("Cm13").isEmpty());
    }

    @Test
    public void bothSpellingsShareOneCachedList() {
        // assertSame rather than assertEquals: both names normalize to one key, so the second call
        // returns the very list cached by the first.
        assertSame(AppInitializer.getChords("E♭m7/B♭"), AppInitializer.getChords("Ebm7/Bb"));
    }
}
