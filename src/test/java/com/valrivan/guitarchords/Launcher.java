package com.valrivan.guitarchords;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.valrivan.guitarchords.ui.ChordsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as a launcher does: finds the MAIN/LAUNCHER activity through the package
 * manager, starts it, then starts the activity that it opens and brings it to resumed.
 */
public class Launcher {
    public final Activity launcherActivity;
    public final ActivityController<? extends ChordsActivity> controller;

    public Launcher() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Takes the first match. This throws if the manifest declares no launcher activity.
        ActivityInfo info = context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
        main.setClassName(info.packageName, info.name);
        // setup() runs create, start and resume. The launcher activity must start ChordsActivity
        // during these steps.
        launcherActivity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), main).setup().get();

        Intent next = shadowOf(launcherActivity).getNextStartedActivity();
        controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(ChordsActivity.class), next).setup();
        // Idling runs the posted tasks, so views are filled before callers read them.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
