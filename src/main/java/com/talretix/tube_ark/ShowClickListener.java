package com.talretix.tube_ark;

import a.Links;

import android.os.SystemClock;
import android.view.View;

class ShowClickListener implements View.OnClickListener {
    final vine activity;

    ShowClickListener(vine activity) {
        this.activity = activity;
    }

    /**
     * Taps within 2000 ms of the last Paste or Show tap are ignored, since both buttons share
     * mLastClickTime.
     */
    public void onClick(View v) {
        // Avoiding Double Click
        if (SystemClock.elapsedRealtime() - activity.mLastClickTime < 2000) {
            return;
        }
        activity.mLastClickTime = SystemClock.elapsedRealtime();
        activity.url  = Links.clean(activity.textField.getText().toString());
        activity.prgDialog.setMessage("Loading...");
        activity.prgDialog.show();
        activity.asynReadyToRun();
    }
}
