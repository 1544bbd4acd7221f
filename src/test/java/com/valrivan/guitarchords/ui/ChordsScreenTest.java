/*
 * Drives the chord screen under Robolectric. Each test starts the app afresh through Launcher,
 * then clicks the root, quality and bass buttons by tag, opens menu items or recreates the
 * activity. It then reads the header, action bar title, note row, cards and empty view. Every
 * click or menu action is followed by idling the main looper, so that posted updates have run
 * before the views are read. Expected counts and frets come from AppInitializer.getChords, so the
 * screen is checked against the same generator the activity uses. Analytics events are read back
 * from the Android log.
 */
package com.valrivan.guitarchords.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valrivan.guitarchords.Launcher;
import com.valrivan.guitarchords.R;
import com.valrivan.guitarchords.app.AppInitializer;
import com.valrivan.guitarchords.application.GuitarChordsApp;
import com.valrivan.guitarchords.theory.MusicTheory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ChordsScreenTest {
    private Launcher launcher;
    private ChordsActivity activity;

    @Before
    public void start() throws Exception {
        launcher = new Launcher();
        activity = launcher.controller.get();
    }

    private void click(int listId, String tag) {
        // Buttons are looked up by tag inside the given container, so tags are the chord parts as
        // shown, such as "D", "m7" or "/E".
        activity.findViewById(listId).findViewWithTag(tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String header() {
        return text(activity.getWindow().getDecorView(), R.id.selectedChord);
    }

    private String[] noteRow() {
        ViewGroup row = (ViewGroup) activity.findViewById(R.id.chromscale1_list);
        String[] labels = new String[row.getChildCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((TextView) row.getChildAt(i)).getText().toString();
        }
        return labels;
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.chordslist);
    }

    private View card(int position) {
        // Only laid out positions have a view holder, so callers can ask only for cards that fit
        // on the configured screen.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** The labels above strings 6 to 1 of a card. */
    private List<String> baseNotes(View card) {
        // The ids are in the order strings 6 to 1, so index 0 is the low E string and index 5 the
        // high one.
        int[] ids = {R.id.string6_overall, R.id.string5_overall, R.id.string4_overall, R.id.string3_overall, R.id.string2_overall, R.id.string1_overall};
        String[] notes = new String[6];
        for (int i = 0; i < 6; i++) {
            notes[i] = text(card.findViewById(ids[i]), R.id.base_note);
        }
        return Arrays.asList(notes);
    }

    @Test
    public void launcherOpensChordScreenAfterAppInit() {
        // The launcher activity finishes once it has started the chord screen.
        assertTrue(launcher.launcherActivity.isFinishing());
        assertTrue(RuntimeEnvironment.getApplication() instanceof GuitarChordsApp);
        // getChords reads the cache that only AppInitializer.init creates.
        assertEquals(25, AppInitializer.getChords("C").size());
        assertEquals("C", header());
        // The default chord is C, whose 25 voicings match the count checked in AppInitializerTest.
        assertEquals(25, list().getAdapter().getItemCount());
    }

    @Test
    public void pickingRootChangesHeaderTitleNoteRowAndDiagrams() {
        click(R.id.chord1_list, "D");
        assertEquals("D", header());
        assertEquals("Guitar Chords - D", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList(MusicTheory.getScaleFromKey("D")), Arrays.asList(noteRow()));
        assertEquals(AppInitializer.getChords("D").get(0).frets, text(card(0), R.id.chordName));
        // This guards against the list still showing C, whose first voicing is this one.
        assertNotEquals("x,3,5,0,5,3", text(card(0), R.id.chordName));
    }

    private void assertHighlighted(Integer... degrees) {
        // Each of the 12 degrees is checked both ways, so an extra highlighted note fails as well
        // as a missing one.
        int selected = ContextCompat.getColor(activity, R.color.noteSelected);
        ViewGroup row = (ViewGroup) activity.findViewById(R.id.chromscale1_list);
        List<Integer> tones = Arrays.asList(degrees);
        for (int i = 0; i < 12; i++) {
            int color = ((TextView) row.getChildAt(i)).getCurrentTextColor();
            assertEquals("degree " + i, tones.contains(i), color == selected);
        }
    }

    @Test
    public void pickingQualityHighlightsExactlyTheChordTones() {
        click(R.id.chord2_tetrads, "m7");
        // m7 is root 0, minor third 3, fifth 7 and minor seventh 10 semitones.
        assertHighlighted(0, 3, 7, 10);
        assertEquals("Cm7", header());
        assertEquals(AppInitializer.getChords("Cm7").size(), list().getAdapter().getItemCount());
        assertEquals(AppInitializer.getChords("Cm7").get(0).frets, text(card(0), R.id.chordName));
        // A dominant 9 flat 5 has the major third; the 9 shows in this row in note mode.
        click(R.id.chord2_altered, "9♭5");
        // Root 0, ninth 2, major third 4, flat fifth 6 and minor seventh 10.
        assertHighlighted(0, 2, 4, 6, 10);
    }

    @Test
    public void pickingBassPutsItOnTheLowestSoundingString() {
        click(R.id.chord3_list, "/E");
        assertEquals("C/E", header());
        assertEquals(55, list().getAdapter().getItemCount());
        // Only the laid out cards are checked: on each, the first label that is not X, scanning
        // from string 6, must be E.
        for (int i = 0; i < list().getChildCount(); i++) {
            for (String note : baseNotes(list().getChildAt(i))) {
                if (note.equals("X")) continue;
                assertEquals("E", note);
                break;
            }
        }
    }

    @Test
    public void cardShowsFretsBaseFretFingersNotesAndMutedStrings() {
        View first = card(0);
        // The card's name view shows the fret string itself, from string 6 to string 1.
        assertEquals("x,3,5,0,5,3", text(first, R.id.chordName));
        assertEquals("1", text(first, R.id.baseFingerPos));
        // x shows X; string 5 fret 3 is C, string 4 fret 5 is G, string 3 open is G, string 2 fret
        // 5 is E and string 1 fret 3 is G.
        assertEquals(Arrays.asList("X", "C", "G", "G", "E", "G"), baseNotes(first));
        // Each cell id names a string and a fret, so these are the four fretted notes of
        // x,3,5,0,5,3, with their fingers in the same order.
        int[] cells = {R.id.string5_3pos, R.id.string4_5pos, R.id.string2_5pos, R.id.string1_3pos};
        String[] fingers = {"1", "3", "4", "2"};
        for (int i = 0; i < cells.length; i++) {
            View finger = first.findViewById(cells[i]).findViewById(R.id.fingering);
            assertEquals(View.VISIBLE, finger.getVisibility());
            assertEquals(fingers[i], ((TextView) finger).getText().toString());
        }
        // Cells with no finger keep their finger view INVISIBLE rather than GONE, both on an
        // unused fret and on the muted string 6.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.string5_1pos).findViewById(R.id.fingering).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.string6_3pos).findViewById(R.id.fingering).getVisibility());

        // "8,7,5,0,5,x" lies above the fifth fret, so it is drawn from base fret 5.
        View high = card(4);
        assertEquals("8,7,5,0,5,x", text(high, R.id.chordName));
        assertEquals("5", text(high, R.id.baseFingerPos));
        // Cells count from the base fret, so fret 8 from base 5 lands in the fourth cell (5, 6, 7,
        // 8).
        assertEquals("4", text(high.findViewById(R.id.string6_4pos), R.id.fingering));
        assertEquals("X", baseNotes(high).get(5));
    }

    @Test
    public void menuToggleSwitchesNotesAndIntervals() {
        View toolbar2 = activity.findViewById(R.id.chromscale2_toolbar);
        // The second note toolbar is hidden while notes are shown.
        assertEquals(View.GONE, toolbar2.getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_toggle_show_notes_in_chord);
        shadowOf(Looper.getMainLooper()).idle();
        // In interval mode the row shows the interval names and the second toolbar appears. The
        // card labels become intervals from C: C reads R, G reads 5 and E reads 3, while X stays.
        assertEquals(Arrays.asList(MusicTheory.intervalNames), Arrays.asList(noteRow()));
        assertEquals(View.VISIBLE, toolbar2.getVisibility());
        assertEquals(Arrays.asList("X", "R", "5", "5", "3", "5"), baseNotes(card(0)));

        shadowOf(activity).clickMenuItem(R.id.action_toggle_show_notes_in_chord);
        shadowOf(Looper.getMainLooper()).idle();
        // A second toggle restores note names and hides the second toolbar again.
        assertEquals("C", noteRow()[0]);
        assertEquals(View.GONE, toolbar2.getVisibility());
        assertEquals(Arrays.asList("X", "C", "G", "G", "E", "G"), baseNotes(card(0)));
    }

    @Test
    public void emptyViewFollowsTheChordList() {
        View empty = activity.findViewById(android.R.id.empty);
        assertEquals(View.GONE, empty.getVisibility());

        click(R.id.chord2_extended, "13");
        // A 13 quality has no voicings, so the empty view replaces the list.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list().getVisibility());

        click(R.id.chord2_triads, "");
        // Picking a triad brings voicings back, so the two views swap back.
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list().getVisibility());
    }

    @Test
    public void privacyPolicyOpensItsAddress() {
        shadowOf(activity).clickMenuItem(R.id.privacy_policy);
        // The menu item starts a VIEW intent rather than opening a screen inside the app.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://guitarchords.example/privacy-policy/", intent.getDataString());
    }

    @Test
    public void recreationKeepsTheChosenPartsAndTheirButtons() {
        click(R.id.chord1_list, "E♭");
        click(R.id.chord2_tetrads, "m7");
        click(R.id.chord3_list, "/B♭");
        // recreate rebuilds the activity through the same controller. The later checks show that
        // the three picks and their button states are kept.
        activity = launcher.controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The header keeps the ♭ signs of the buttons, while the title and getChords use the b
        // spelling.
        assertEquals("E♭m7/B♭", header());
        assertEquals("Guitar Chords - Ebm7/Bb", activity.getSupportActionBar().getTitle());
        assertEquals(Color.WHITE, ((Button) activity.findViewById(R.id.chord1_list).findViewWithTag("E♭")).getCurrentTextColor());
        assertEquals(Color.WHITE, ((Button) activity.findViewById(R.id.chord2_tetrads).findViewWithTag("m7")).getCurrentTextColor());
        assertEquals(Color.WHITE, ((Button) activity.findViewById(R.id.chord3_list).findViewWithTag("/B♭")).getCurrentTextColor());
        // The default root button is no longer white, so the restored pick replaced the default
        // pick and was not simply added to it.
        assertNotEquals(Color.WHITE, ((Button) activity.findViewById(R.id.default_chord1)).getCurrentTextColor());
        assertEquals(AppInitializer.getChords("Ebm7/Bb").size(), list().getAdapter().getItemCount());
    }

    @Test
    public void eachPickLogsItsSlotAndTag() {
        click(R.id.chord1_list, "D");
        click(R.id.chord3_list, "/F♯");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // The last two log entries are the two clicks, in click order. Each line is the event name
        // followed by key=value pairs.
        String root = logs.get(logs.size() - 2).msg;
        String bass = logs.get(logs.size() - 1).msg;
        // contains is used rather than a whole-line match because the order of the pairs follows
        // the Bundle's key set.
        assertTrue(root, root.startsWith("select_content") && root.contains("content_type=chord1") && root.contains("item_id=D"));
        assertTrue(bass, bass.contains("content_type=chord3") && bass.contains("item_id=/F♯"));
    }
}
