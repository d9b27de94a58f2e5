package com.talretix.tube_ark;

import a.Links;

import android.view.KeyEvent;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
    final vine activity;

    EditorActionListener(vine activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Empty input is ignored. Returning false lets the editor's default action run as well.
        // Unlike the buttons, this has no double-tap delay.
        if (!v.getText().toString().isEmpty()) {
            activity.url  = Links.clean(v.getText().toString());
            activity.prgDialog.setMessage("Loading...");
            activity.prgDialog.show();
            activity.asynReadyToRun();
        }
        return false;
    }
}
