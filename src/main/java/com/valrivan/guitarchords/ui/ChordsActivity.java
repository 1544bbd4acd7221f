/*
 * Lets the user build a chord name from three slots, each chosen by a button whose tag holds that
 * slot's part of the name; the full name is the three parts joined in slot order with no
 * separator. A click goes through selectChordSlot, logs an analytics event, then refreshDisplay
 * pushes the name to the text view, the chord grid fragment and the action bar title, and
 * updateNoteLabels restyles the note strips. The state is three name fields plus three
 * selected-button fields. onResumeFragments matches buttons to the stored names after creation or
 * restore. A preference listener, registered in onCreate and removed in onDestroy, redraws the
 * note labels when the chromatic preference changes.
 */
package com.valrivan.guitarchords.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.b.e;
import com.valrivan.guitarchords.R;
import com.valrivan.guitarchords.app.AppInitializer;
import com.valrivan.guitarchords.theory.MusicTheory;

import java.util.ArrayList;
import java.util.List;

public class ChordsActivity extends AppCompatActivity {
    /**
     * Looked up in onCreate; refreshDisplay writes the joined chord name into it.
     */
    private TextView selectedChordView;

    /**
     * Currently highlighted button of each slot, null until one is chosen; deselectButton accepts
     * null, and onSaveInstanceState reads their tags.
     */
    private Button chord1Button;
    private Button chord2Button;
    private Button chord3Button;

    /**
     * Slot parts of the chord name, always copied from the selected button's tag by
     * selectChordSlot; getChordName concatenates them in slot order.
     */
    private String chord1Name;
    private String chord2Name;
    private String chord3Name;
    private FirebaseAnalytics analytics;

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Mutates the background first so the color filter changes only this button's drawable and not
     * others sharing the same drawable state, then tints it with the primary color and applies the
     * selected text style; API 23 and later use the one-argument setTextAppearance, older versions
     * the context overload.
     */
    private void selectButton(Button button) {
        if (button != null) {
            Drawable background = button.getBackground().mutate();
            background.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_OVER);
            button.setBackground(background);
            if (Build.VERSION.SDK_INT >= 23) {
                button.setTextAppearance(R.style.NotesButtonSelected);
            }
            else {
                button.setTextAppearance(this, R.style.NotesButtonSelected);
            }
        }
    }

    // Makes the button the selection of the given chord slot and stores its chord
    private void selectChordSlot(Button button, int slot) {
        // The old button is deselected before the field is replaced so its highlight is cleared;
        // clicking the already selected button deselects and reselects it, leaving it highlighted.
        // A slot value matching none of the three constants changes nothing.
        if (slot == AppInitializer.chord1Slot) {
            deselectButton(chord1Button);
            chord1Button = button;
            selectButton(chord1Button);
            this.chord1Name = (String) button.getTag();
        }
        else if (slot == AppInitializer.chord2Slot) {
            deselectButton(chord2Button);
            chord2Button = button;
            selectButton(chord2Button);
            this.chord2Name = (String) button.getTag();
        }
        else if (slot == AppInitializer.chord3Slot) {
            deselectButton(chord3Button);
            chord3Button = button;
            selectButton(chord3Button);
            this.chord3Name = (String) button.getTag();
        }
    }

    /**
     * Picks one of four styles: showChord true uses the normal-size selected or unselected style,
     * false the SmallText variants.
     */
    private void setNoteStyle(TextView textView, boolean selected, boolean showChord) {
        int style;
        int selectedStyle = showChord ? R.style.AppBarNoteSelected : R.style.AppBarNoteSelectedSmallText;
        int unselectedStyle = showChord ? R.style.AppBarNoteUnselected : R.style.AppBarNoteUnselectedSmallText;
        style = selected ? selectedStyle : unselectedStyle;
        if (Build.VERSION.SDK_INT >= 23) {
            textView.setTextAppearance(style);
        }
        else {
            textView.setTextAppearance(this, style);
        }
    }

    /**
     * The text view and the fragment get the raw joined name (the fragment normalizes it itself),
     * while the title shows it after normalizeAccidentals. The fragment lookup may return null, in
     * which case only the text and title change.
     */
    private void refreshDisplay() {
        selectedChordView.setText(getChordName());

        final ChordsActivityFragment fragment = (ChordsActivityFragment)getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment != null) {
            fragment.updateChords(getChordName());
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.app_name) + " - " + MusicTheory.normalizeAccidentals(chord1Name+chord2Name+chord3Name));
    }

    /**
     * Mirror of selectButton: tints with the plain button color and applies the unselected text
     * style.
     */
    private void deselectButton(Button button) {
        if (button != null) {
            Drawable background = button.getBackground().mutate();
            background.setColorFilter(ContextCompat.getColor(this, R.color.colorButton), PorterDuff.Mode.SRC_OVER);
            button.setBackground(background);
            if (Build.VERSION.SDK_INT >= 23) {
                button.setTextAppearance(R.style.NotesButtonUnselected);
            }
            else {
                button.setTextAppearance(this, R.style.NotesButtonUnselected);

            }
        }
    }

    /**
     * CONTENT_TYPE is the slot's label string and ITEM_ID the button's tag; an unknown slot leaves
     * CONTENT_TYPE unset but the event is still logged.
     */
    private void logChordSelected(Button button, int chordSlot) {
        Bundle bundle = new Bundle();
        if (chordSlot == AppInitializer.chord1Slot) {
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getResources().getString(R.string.chord1));
        }
        else if (chordSlot == AppInitializer.chord2Slot) {
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getResources().getString(R.string.chord2));
        }
        else if (chordSlot == AppInitializer.chord3Slot) {
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getResources().getString(R.string.chord3));
        }
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, (String)button.getTag());
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * With the chromatic preference on (the default), the first strip shows the scale built from
     * the normalized slot-1 name and the second strip's toolbar is hidden; with it off, the first
     * strip shows interval names and the second strip is shown. Child index i serves both as label
     * index and tone position, so labels needs at least as many entries as the first strip has
     * children.
     */
    private void updateNoteLabels() {
        LinearLayout noteList = (LinearLayout)findViewById(R.id.chromscale1_list);
        LinearLayout noteList2 = (LinearLayout)findViewById(R.id.chromscale2_list);
        Toolbar noteToolbar = (Toolbar)findViewById(R.id.chromscale2_toolbar);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean showChord = sharedPref.getBoolean(MusicTheory.chromaticPrefKey, true);

        String[] labels;
        if (showChord) {
            String rootNote = MusicTheory.normalizeAccidentals(chord1Name);
            labels = MusicTheory.getScaleFromKey(rootNote);
            noteToolbar.setVisibility(View.GONE);
        }
        else {
            labels = MusicTheory.intervalNames;
            noteToolbar.setVisibility(View.VISIBLE);
        }

        // Each note is styled selected when it is a chord tone of the slot-2 name, otherwise
        // unselected.
        for (int i = 0; i < noteList.getChildCount(); i++) {
            TextView noteView = (TextView) noteList.getChildAt(i);
            noteView.setText(labels[i]);
            if (MusicTheory.hasChordTone(MusicTheory.normalizeAccidentals(chord2Name), i)) {
                setNoteStyle(noteView, true, showChord);
            }
            else {
                setNoteStyle(noteView, false, showChord);
            }
            // In chromatic mode extended tones share the first strip, so this second check can
            // only promote a note to selected, never demote it.
            if (showChord) {
                if (MusicTheory.hasExtendedTone(MusicTheory.normalizeAccidentals(chord2Name), i)) {
                    setNoteStyle(noteView, true, showChord);
                }
            }
        }

        // The second strip marks extended tones only in interval mode; in chromatic mode it is
        // hidden and left unstyled.
        if (!showChord) {
            for (int i = 0; i < noteList2.getChildCount(); i++) {
                TextView noteView = (TextView) noteList2.getChildAt(i);
                if (MusicTheory.hasExtendedTone(MusicTheory.normalizeAccidentals(chord2Name), i)) {
                    setNoteStyle(noteView, true, false);
                }
                else {
                    setNoteStyle(noteView, false, false);
                }
            }
        }
    }

    /**
     * Public so the fragment's preference listener can read the current name from its host.
     */
    public String getChordName() {
        return chord1Name + chord2Name + chord3Name;
    }

    /**
     * Selection must run before refreshDisplay and updateNoteLabels because both read the name
     * fields it sets. The same order holds in the other two click handlers.
     */
    public void clickChord1(View v) {
        Button button = (Button)v;
        selectChordSlot(button, AppInitializer.chord1Slot);
        logChordSelected(button, AppInitializer.chord1Slot);
        refreshDisplay();
        updateNoteLabels();
    }

    public void clickChord2(View v) {
        Button button = (Button)v;
        selectChordSlot(button, AppInitializer.chord2Slot);
        logChordSelected(button, AppInitializer.chord2Slot);
        refreshDisplay();
        updateNoteLabels();
    }

    public void clickChord3(View v) {
        Button button = (Button)v;
        selectChordSlot(button, AppInitializer.chord3Slot);
        logChordSelected(button, AppInitializer.chord3Slot);
        refreshDisplay();
        updateNoteLabels();
    }

    /**
     * Default names and buttons are chosen only on a fresh start; after recreation the names come
     * from onRestoreInstanceState and the buttons are matched later in onResumeFragments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);
        AppInitializer.remoteConfig = e.a().b();
        AppInitializer.remoteConfig.a(true);

        setContentView(R.layout.activity_chords);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Passing the default buttons that were just stored makes selectChordSlot deselect and
        // reselect the same button, which highlights it and copies its tag into the name field.
        if (savedInstanceState == null) {
            this.chord1Name = getString(R.string.default_chord1);
            this.chord2Name = getString(R.string.default_chord2);
            this.chord3Name = getString(R.string.default_chord3);

            chord1Button = (Button)findViewById(R.id.default_chord1);
            chord2Button = (Button)findViewById(R.id.default_chord2);
            chord3Button = (Button)findViewById(R.id.default_chord3);
            selectChordSlot(chord1Button, AppInitializer.chord1Slot);
            selectChordSlot(chord2Button, AppInitializer.chord2Slot);
            selectChordSlot(chord3Button, AppInitializer.chord3Slot);
        }

        selectedChordView = (TextView)findViewById(R.id.selectedChord);

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Kept in a field because SharedPreferences holds registered listeners only weakly, and so
        // that onDestroy unregisters this same instance.
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
                if (key.equals(MusicTheory.chromaticPrefKey)) {
                    updateNoteLabels();
                }
            }
        };
        sharedPref.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chords, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPref.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Flips the stored boolean (absent counts as true); apply updates the in-memory value at
        // once, and the listeners in this activity and in the fragment redraw. Returning true
        // consumes the item.
        if (id == R.id.action_toggle_show_notes_in_chord) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ChordsActivity.this);
            SharedPreferences.Editor editor = sharedPref.edit();
            boolean show = sharedPref.getBoolean(MusicTheory.chromaticPrefKey, true);
            editor.putBoolean(MusicTheory.chromaticPrefKey, !show);
            editor.apply();
            return true;
        }

        // Opens the privacy policy in an external viewer, then falls through to super because
        // nothing is returned here.
        if (id == R.id.privacy_policy) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://guitarchords.example/privacy-policy/"));
            startActivity(browserIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores only the names, using the keys written in onSaveInstanceState; the button fields
     * are matched to them by tag in onResumeFragments.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        this.chord1Name = savedInstanceState.getString("chord1");
        this.chord2Name = savedInstanceState.getString("chord2");
        this.chord3Name = savedInstanceState.getString("chord3");
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        LinearLayout chord1List = (LinearLayout)findViewById(R.id.chord1_list);
        LinearLayout chord2TriadsList = (LinearLayout)findViewById(R.id.chord2_triads);
        LinearLayout chord2ExtendedList = (LinearLayout)findViewById(R.id.chord2_extended);
        LinearLayout chord2TetradsList = (LinearLayout)findViewById(R.id.chord2_tetrads);
        LinearLayout chord2AlteredList = (LinearLayout)findViewById(R.id.chord2_altered);
        LinearLayout chord3List = (LinearLayout)findViewById(R.id.chord3_list);

        if (chord1List != null) {
            for (int i = 0; i < chord1List.getChildCount(); i++) {
                Button chordButton = (Button) chord1List.getChildAt(i);
                if (this.chord1Name.equals(chordButton.getTag())) {
                    selectChordSlot(chordButton, AppInitializer.chord1Slot);
                }

                // Re-apply the label as plain text
                chordButton.setText(chordButton.getText().toString());
            }
        }

        if (chord2TriadsList != null && chord2ExtendedList != null && chord2TetradsList != null) {
            List<LinearLayout> chord2Lists = new ArrayList<>();
            chord2Lists.add(chord2TriadsList);
            chord2Lists.add(chord2ExtendedList);
            chord2Lists.add(chord2TetradsList);
            chord2Lists.add(chord2AlteredList);
            for (LinearLayout layout : chord2Lists) {
                for (int i = 0; i < layout.getChildCount(); i++) {
                    Button chordButton = (Button) layout.getChildAt(i);
                    if (this.chord2Name.equals(chordButton.getTag())) {
                        selectChordSlot(chordButton, AppInitializer.chord2Slot);
                    }

                    // Re-apply the label as plain text
                    chordButton.setText(chordButton.getText().toString());
                }
            }
        }

        if (chord3List != null) {
            for (int i = 0; i < chord3List.getChildCount(); i++) {
                Button chordButton = (Button) chord3List.getChildAt(i);
                if (this.chord3Name.equals(chordButton.getTag())) {
                    selectChordSlot(chordButton, AppInitializer.chord3Slot);
                }

                // Re-apply the label as plain text
                chordButton.setText(chordButton.getText().toString());
            }
        }

        // Redraws once after matching so the display reflects the restored or default names.
        refreshDisplay();
        updateNoteLabels();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the selected buttons' tags; these equal the name fields because selectChordSlot
        // always sets both together.
        savedInstanceState.putString("chord1", (String) chord1Button.getTag());
        savedInstanceState.putString("chord2", (String) chord2Button.getTag());
        savedInstanceState.putString("chord3", (String) chord3Button.getTag());
        super.onSaveInstanceState(savedInstanceState);
    }
}
