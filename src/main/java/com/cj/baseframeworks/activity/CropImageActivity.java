/*
 * An empty Activity that adds no behavior of its own.
 */
package com.cj.baseframeworks.activity;

import android.app.Activity;

public class CropImageActivity extends Activity {
}
