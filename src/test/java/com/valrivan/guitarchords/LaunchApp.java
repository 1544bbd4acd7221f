/*
 * Starts the app through Launcher under Robolectric, with native graphics and a fixed screen size,
 * and reads the chord screen's views. It prints the action bar title, the header, the note row
 * labels, the adapter's item count and the name on each bound card. It then renders the decor view
 * into a bitmap and saves it as a PNG. Launcher sets up both activities and idles the main looper
 * in its constructor, so the views can be read right after it returns.
 */
package com.valrivan.guitarchords;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrivan.guitarchords.ui.ChordsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start command (see README): launches the app in Robolectric, prints what the chord
 * screen shows and writes a screenshot to target/screenshot.png. Its name keeps it out of the
 * ordinary test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class LaunchApp {
    @Test
    public void start() throws Exception {
        // The controller holds the activity that the launcher activity opened, already brought to
        // resumed by setup.
        ChordsActivity activity = new Launcher().controller.get();
        ViewGroup noteRow = (ViewGroup) activity.findViewById(R.id.chromscale1_list);
        StringBuilder notes = new StringBuilder();
        for (int i = 0; i < noteRow.getChildCount(); i++) {
            notes.append(((TextView) noteRow.getChildAt(i)).getText()).append(' ');
        }
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.chordslist);
        System.out.println("Action bar title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Header: " + ((TextView) activity.findViewById(R.id.selectedChord)).getText());
        System.out.println("Note row: " + notes.toString().trim());
        // The adapter count can be larger than the number of names printed below, because the loop
        // walks only the cards the RecyclerView has laid out on this screen height.
        System.out.println("Chord diagrams: " + list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.chordName)).getText());
        }

        View window = activity.getWindow().getDecorView();
        // The decor view has a width and height only after layout, which setup has done. The
        // NATIVE graphics mode set on the class is what makes draw paint real pixels into the
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
