/*
 * Shows the upgrade dialog layout as its whole content, with no logic of its own.
 */
package com.midatix.dooreme;

import android.app.Activity;
import android.os.Bundle;

public class UpgradeDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_dialog_layout);
    }
}
