/*
 * Shows every stored fingering of the current chord as a card in a staggered grid. The activity
 * calls updateChords with the joined chord name, and the adapter reloads the list from
 * AppInitializer.getChords, stores the normalized name in the fragment's field and rebinds. Each
 * card draws six strings, each with a top label (note name or interval, depending on the chromatic
 * preference) and five fret cells, where the cell at the played fret carries the finger. A
 * preference listener registered in onCreateView and removed in onDestroyView rebinds when that
 * preference changes, reading the name back from the hosting ChordsActivity.
 */
package com.valrivan.guitarchords.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrivan.guitarchords.R;
import com.valrivan.guitarchords.app.AppInitializer;
import com.valrivan.guitarchords.theory.MusicTheory;
import com.valrivan.guitarchords.model.Chord;

import java.util.List;

/**
 * Grid of chord diagrams for the current chord name. normalizedChordName is the name that is used
 * for note and interval labels.
 */
public class ChordsActivityFragment extends Fragment {
    /**
     * Written by onCreateView and by the adapter's setChords; bindChord reads it for the root note
     * and the interval names.
     */
    private String normalizedChordName;

    private ChordsAdapter chordsAdapter;

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Non-static inner class so it can read normalizedChordName, getActivity and styleFretGroup
     * from the fragment. chords may be null; getItemCount then reports zero.
     */
    private class ChordsAdapter extends RecyclerView.Adapter<ChordViewHolder> implements OnChordClickListener {
        private Context context;
        public List<Chord> chords;

        public ChordsAdapter(Context context, List<Chord> chords) {
            this.context = context;
            this.chords = chords;
        }

        @Override
        public ChordViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            return createChordViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ChordViewHolder holder, final int pos) {
            bindChord(holder, pos);
        }

        /**
         * Inflated without attaching to parent because RecyclerView adds the view itself; the
         * adapter acts as the holder's click listener.
         */
        public ChordViewHolder createChordViewHolder(ViewGroup parent, final int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View cardView = inflater.inflate(R.layout.list_row, parent, false);

            return new ChordViewHolder(cardView, this);
        }

        @Override
        public void onItemClick(View view, int position) {

        }

        /**
         * For each string 1 to 6, fretPos maps the absolute fret into the visible window that
         * starts at the base position, for example base 3 and fret 5 give 5 - 3 + 1 = 3, the third
         * cell. A fretPos outside 1..FRETBOARD_VISIBLE_LENGTH matches no cell, so that string
         * shows no finger marker.
         */
        public void bindChord(ChordViewHolder holder, final int pos) {
            Chord chord = chords.get(pos);
            holder.chordNameView.setText(chord.frets);

            // Matches the holder's string rows 1 to 6.
            int numStrings = 6;
            for (int stringNum = 1; stringNum <= numStrings; stringNum++) {
                int fretNum = chord.getFret(stringNum);
                int baseFret = chord.getBasePosition();
                int fretPos = fretNum - baseFret + 1;

                // Set on every pass with the same value, since the base position does not depend
                // on the string.
                holder.baseFingerView.setText(String.valueOf(baseFret));

                // A muted string is not played: it is drawn as "X" with every fret cell
                // muted.
                if (fretNum == Chord.MUTED_STRING) {
                    View overallView = holder.fretViews[stringNum][0];
                    TextView noteView = (TextView)overallView.findViewById(R.id.base_note);
                    noteView.setVisibility(View.VISIBLE);
                    noteView.setText("X");
                    noteView.setTextSize(13.0f);
                    noteView.setTypeface(null, Typeface.NORMAL);

                    for (int i = 1; i <= Chord.FRETBOARD_VISIBLE_LENGTH; i++) {
                        ViewGroup fretGroup = (ViewGroup) holder.fretViews[stringNum][i];
                        styleFretGroup(fretGroup, null, true, stringNum);
                    }
                }
                else {
                    // The preference is read at bind time, so rebinding after a toggle picks up
                    // the new label mode.
                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    boolean showChord = sharedPref.getBoolean(MusicTheory.chromaticPrefKey, true);

                    View overallView = holder.fretViews[stringNum][0];
                    TextView noteView = (TextView)overallView.findViewById(R.id.base_note);
                    noteView.setVisibility(View.VISIBLE);
                    noteView.setTypeface(null, Typeface.BOLD);
                    // The root comes from the normalized chord name and is passed with string and
                    // fret to compute the sounding note's name.
                    String rootNote = MusicTheory.getRootNote(normalizedChordName);
                    String noteName = MusicTheory.getNoteAtFret(stringNum, fretNum, rootNote);

                    if (showChord) {
                        noteView.setText(noteName);
                        noteView.setTextSize(13.0f);
                    }
                    else {
                        String interval = MusicTheory.getIntervalName(noteName, normalizedChordName);
                        noteView.setText(interval);
                        // Interval names longer than two characters drop to 11sp so they fit the
                        // cell.
                        if (interval.length() > 2) {
                            noteView.setTextSize(11.0f);
                        }
                        else {
                            noteView.setTextSize(13.0f);
                        }
                    }

                    for (int i = 1; i <= Chord.FRETBOARD_VISIBLE_LENGTH; i++) {
                        ViewGroup fretGroup = (ViewGroup) holder.fretViews[stringNum][i];

                        // Only the cell at fretPos gets a non-null fingerPos; it is the finger
                        // number, or an empty string when the chord has no fingerings, which still
                        // makes the marker visible.
                        if (i == fretPos) {
                            String fingering = chord.hasFingerings() ? String.valueOf(chord.getFingering(stringNum)) : "";
                            styleFretGroup(fretGroup, fingering, false, stringNum);
                        }
                        else {
                            styleFretGroup(fretGroup, null, false, stringNum);
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return chords == null ? 0 : chords.size();
        }

        /**
         * getChords receives the raw name while the fragment field stores the normalized one;
         * notifyDataSetChanged also reaches ChordsRecyclerView's observer, which updates the empty
         * view.
         */
        public void setChords(String chordName) {
            this.chords = AppInitializer.getChords(chordName);
            normalizedChordName = MusicTheory.normalizeAccidentals(chordName);
            notifyDataSetChanged();
        }
    }

    /**
     * Receives the clicked card view and its adapter position.
     */
    interface OnChordClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Static so it keeps no reference to the fragment; clicks are forwarded through clickListener.
     */
    private static class ChordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View[][] fretViews;
        TextView chordNameView;
        TextView baseFingerView;
        OnChordClickListener clickListener;

        public ChordViewHolder(View view, OnChordClickListener clickListener) {
            super(view);

            // Seven rows let strings be indexed 1 to 6 directly; six cells hold the overall note
            // view at 0 and fret cells 1 to 5. bindChord indexes cells up to
            // Chord.FRETBOARD_VISIBLE_LENGTH, so that constant must not exceed 5.
            int numStringRows = 7;
            int numCells = 6;
            // Indexed [string][cell], where string is 1..6 and cell 0 is the overall note view
            // with 1..5 the fret cells. Row 0 is never filled.
            fretViews = new View[numStringRows][numCells];
            chordNameView = (TextView) view.findViewById(R.id.chordName);
            baseFingerView = (TextView) view.findViewById(R.id.baseFingerPos);
            // Overall fretboard view
            fretViews[6][0] = view.findViewById(R.id.string6_overall);
            fretViews[5][0] = view.findViewById(R.id.string5_overall);
            fretViews[4][0] = view.findViewById(R.id.string4_overall);
            fretViews[3][0] = view.findViewById(R.id.string3_overall);
            fretViews[2][0] = view.findViewById(R.id.string2_overall);
            fretViews[1][0] = view.findViewById(R.id.string1_overall);
            // 6th string
            fretViews[6][1] = view.findViewById(R.id.string6_1pos);
            fretViews[6][2] = view.findViewById(R.id.string6_2pos);
            fretViews[6][3] = view.findViewById(R.id.string6_3pos);
            fretViews[6][4] = view.findViewById(R.id.string6_4pos);
            fretViews[6][5] = view.findViewById(R.id.string6_5pos);
            // 5th string
            fretViews[5][1] = view.findViewById(R.id.string5_1pos);
            fretViews[5][2] = view.findViewById(R.id.string5_2pos);
            fretViews[5][3] = view.findViewById(R.id.string5_3pos);
            fretViews[5][4] = view.findViewById(R.id.string5_4pos);
            fretViews[5][5] = view.findViewById(R.id.string5_5pos);
            // 4th string
            fretViews[4][1] = view.findViewById(R.id.string4_1pos);
            fretViews[4][2] = view.findViewById(R.id.string4_2pos);
            fretViews[4][3] = view.findViewById(R.id.string4_3pos);
            fretViews[4][4] = view.findViewById(R.id.string4_4pos);
            fretViews[4][5] = view.findViewById(R.id.string4_5pos);
            // 3rd string
            fretViews[3][1] = view.findViewById(R.id.string3_1pos);
            fretViews[3][2] = view.findViewById(R.id.string3_2pos);
            fretViews[3][3] = view.findViewById(R.id.string3_3pos);
            fretViews[3][4] = view.findViewById(R.id.string3_4pos);
            fretViews[3][5] = view.findViewById(R.id.string3_5pos);
            // 2nd string
            fretViews[2][1] = view.findViewById(R.id.string2_1pos);
            fretViews[2][2] = view.findViewById(R.id.string2_2pos);
            fretViews[2][3] = view.findViewById(R.id.string2_3pos);
            fretViews[2][4] = view.findViewById(R.id.string2_4pos);
            fretViews[2][5] = view.findViewById(R.id.string2_5pos);
            // 1st string
            fretViews[1][1] = view.findViewById(R.id.string1_1pos);
            fretViews[1][2] = view.findViewById(R.id.string1_2pos);
            fretViews[1][3] = view.findViewById(R.id.string1_3pos);
            fretViews[1][4] = view.findViewById(R.id.string1_4pos);
            fretViews[1][5] = view.findViewById(R.id.string1_5pos);

            this.clickListener = clickListener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while the item is not bound to a
            // position, for example during removal.
            clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * The background depends on the string: 6 uses the left edge drawable, 1 the right edge, the
     * rest the regular one, each with a muted variant. Muted cells and a null fingerPos hide every
     * child (INVISIBLE keeps the cell's size), while a non-null fingerPos sets the fingering text
     * and shows all children, so the group needs a child with id fingering.
     */
    private void styleFretGroup(ViewGroup fretGroup, String fingerPos, boolean muted, int stringNum) {
        if (muted) {
            int background = stringNum == 6 ? R.drawable.chord_base_left_muted : (stringNum == 1 ? R.drawable.chord_base_right_muted : R.drawable.chord_base_regular_muted);
            fretGroup.setBackgroundResource(background);
            for (int i = 0; i < fretGroup.getChildCount(); i++) {
                View childView = fretGroup.getChildAt(i);
                childView.setVisibility(View.INVISIBLE);
            }
        }
        else {
            int background = stringNum == 6 ? R.drawable.chord_base_left : (stringNum == 1 ? R.drawable.chord_base_right : R.drawable.chord_base_regular);
            fretGroup.setBackgroundResource(background);

            if (fingerPos != null) {
                TextView fingering = (TextView)fretGroup.findViewById(R.id.fingering);
                fingering.setText(fingerPos);
                for (int i = 0; i < fretGroup.getChildCount(); i++) {
                    View childView = fretGroup.getChildAt(i);
                    childView.setVisibility(View.VISIBLE);
                }
            }
            else {
                for (int i = 0; i < fretGroup.getChildCount(); i++) {
                    View childView = fretGroup.getChildAt(i);
                    childView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Requires onCreateView to have created chordsAdapter first.
     */
    public void updateChords(String chordName) {
        chordsAdapter.setChords(chordName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built from the same default strings the activity selects, so the first grid matches the
        // default chord before the activity calls updateChords.
        this.normalizedChordName =
            MusicTheory.normalizeAccidentals(getString(R.string.default_chord1) +
                getString(R.string.default_chord2) + getString(R.string.default_chord3));

        List<Chord> chords = AppInitializer.getChords(normalizedChordName);
        chordsAdapter = new ChordsAdapter(getActivity(), chords);
        View rootView = inflater.inflate(R.layout.fragment_chords, container, false);

        final ChordsRecyclerView chordsRecyclerView = (ChordsRecyclerView) rootView.findViewById(R.id.chordslist);
        // Set before setAdapter because ChordsRecyclerView checks the empty state inside
        // setAdapter and skips that check while no empty view is set.
        chordsRecyclerView.setEmptyView(rootView.findViewById(android.R.id.empty));

        // Column count comes from an integer resource, so it can differ by configuration.
        int columnCount = getResources().getInteger(R.integer.num_columns);
        chordsRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL));
        chordsRecyclerView.setAdapter(chordsAdapter);

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
                if (key.equals(MusicTheory.chromaticPrefKey)) {
                    // Assumes the host is a ChordsActivity and rebinds with its current joined
                    // name.
                    updateChords(((ChordsActivity)getActivity()).getChordName());
                }
            }
        };
        sharedPref.registerOnSharedPreferenceChangeListener(preferenceListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Matches the registration in onCreateView, so each created view adds one listener and
        // removes it when the view is destroyed.
        sharedPref.unregisterOnSharedPreferenceChangeListener(preferenceListener);

        super.onDestroyView();
    }
}
