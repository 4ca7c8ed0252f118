/*
 * Stand-in for the zxing scanner library (com.yzq.zxinglibrary, not served by any registry reachable here).
 * The scanner needs a camera, which is not rebuilt: this activity finishes at once with no result.
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
