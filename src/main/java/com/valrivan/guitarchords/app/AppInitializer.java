package com.valrivan.guitarchords.app;

import android.content.Context;

import com.google.firebase.b.e;
import com.valrivan.guitarchords.model.Chord;
import com.valrivan.guitarchords.model.ChordFilter;
import com.valrivan.guitarchords.theory.MusicTheory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the chord slot numbers, the remote config and the cache of voicings by chord name.
 */
public class AppInitializer {
	public static final int chord1Slot = 1;
	public static final int chord2Slot = 2;
	public static final int chord3Slot = 3;
	public static e remoteConfig;

	// Pitches (0 = C) of the open strings, from string 6 to string 1: E A D G B E.
	private static final int[] openStringPitches = {4, 9, 2, 7, 11, 4};
	private static HashMap<String, List<Chord>> chordsCache;

	/**
	 * Must run before getChords, which reads the map created here; after release, getChords throws
	 * a NullPointerException. The context is not used.
	 */
	public static void init(Context context) {
		chordsCache = new HashMap<String, List<Chord>>();
	}

	public static void release() {
		chordsCache = null;
	}

	/**
	 * Returns the playable voicings of a chord name such as "C#m7" or "C/E", sorted and filtered
	 * by ChordFilter. The name may use ♯/♭ or #/b.
	 */
	public static List<Chord> getChords(String chordName) {
		// Normalizing first makes "E♭m7/B♭" and "Ebm7/Bb" the same cache key, so both spellings
		// share one list.
		String name = MusicTheory.normalizeAccidentals(chordName);
		List<Chord> chords = chordsCache.get(name);
		// Each call for the same name returns the same list object, so changing a returned list
		// changes the cache.
		if (chords != null) return chords;

		int slash = name.indexOf('/');
		String chord = slash < 0 ? name : name.substring(0, slash);
		int root = pitchOf(MusicTheory.getRootNote(chord));
		String quality = MusicTheory.getChordSuffix(chord);
		int bass = slash < 0 ? root : pitchOf(name.substring(slash + 1));

		boolean[] isTone = new boolean[12];
		for (int degree = 0; degree < 12; degree++) {
			if (MusicTheory.hasChordTone(quality, degree) || MusicTheory.hasExtendedTone(quality, degree))
				isTone[(root + degree) % 12] = true;
		}
		// A slash bass that is not in the chord, as D in C/D, becomes a required tone here.
		isTone[bass] = true;

		Set<Chord> found = new LinkedHashSet<Chord>();
		for (int position = 1; position <= 12; position++) {
			// The frets each string may take at this position: muted, open, or p to p+3, kept only
			// where they sound a chord tone. Index 0 is string 6.
			List<List<String>> options = new ArrayList<List<String>>();
			for (int openPitch : openStringPitches) {
				List<String> frets = new ArrayList<String>(Arrays.asList("x"));
				if (isTone[openPitch]) frets.add("0");
				for (int fret = position; fret <= position + 3; fret++) {
					if (isTone[(openPitch + fret) % 12]) frets.add(String.valueOf(fret));
				}
				options.add(frets);
			}
			// Each string has at most six options (muted, open and four frets), so one position
			// tries up to 6^6 = 46656 combinations.
			collectVoicings(options, new String[6], 0, isTone, bass, found);
		}

		chords = ChordFilter.filterChords(new ArrayList<Chord>(found));
		chordsCache.put(name, chords);
		return chords;
	}

	private static void collectVoicings(List<List<String>> options, String[] frets, int index, boolean[] isTone, int bass, Set<Chord> found) {
		if (index < frets.length) {
			for (String fret : options.get(index)) {
				frets[index] = fret;
				collectVoicings(options, frets, index + 1, isTone, bass, found);
			}
			return;
		}
		boolean[] sounding = new boolean[12];
		int lowest = -1;
		for (int i = 0; i < frets.length; i++) {
			if (frets[i].equals("x")) continue;
			int pitch = (openStringPitches[i] + Integer.parseInt(frets[i])) % 12;
			// Strings are scanned from string 6, so the first one that is not muted is the lowest.
			if (lowest < 0) lowest = pitch;
			sounding[pitch] = true;
		}
		// The notes must match the tone set exactly, so a chord with more than six tones has no
		// voicing.
		if (lowest != bass || !Arrays.equals(sounding, isTone)) return;
		// The clone is needed because the recursion keeps overwriting the frets array.
		Chord chord = new Chord(frets.clone());
		if (chord.isPlayable()) found.add(chord);
	}

	private static int pitchOf(String note) {
		int pitch = Arrays.asList(MusicTheory.sharpNames).indexOf(note);
		// Sharp names are tried first; a name in neither list gives -1.
		return pitch >= 0 ? pitch : Arrays.asList(MusicTheory.flatNames).indexOf(note);
	}
}
