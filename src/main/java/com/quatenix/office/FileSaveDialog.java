package com.quatenix.office;

import android.support.v7.app.AppCompatActivity;

/**
 * The save-as screen of the office engine, named by GcsApi.saveAs as the screen to start the save
 * from. The engine is not rebuilt, so this stays a type without a screen of its own.
 */
public abstract class FileSaveDialog extends AppCompatActivity {
}
