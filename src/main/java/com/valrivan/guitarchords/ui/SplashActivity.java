/*
 * Starts ChordsActivity and finishes itself at once, so Back does not return to it.
 */
package com.valrivan.guitarchords.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, ChordsActivity.class));
        finish();
    }
}
