package com.talretix.tube_ark;

import a.Links;
import a.Utils;

import android.os.SystemClock;
import android.view.View;

class PasteClickListener implements View.OnClickListener {
    final vine activity;

    PasteClickListener(vine activity) {
        this.activity = activity;
    }

    /**
     * Shares mLastClickTime with ShowClickListener, so a tap on either button blocks both for 2000
     * ms.
     */
    public void onClick(View v) {
        // Avoiding Double Click
        if (SystemClock.elapsedRealtime() - activity.mLastClickTime < 2000) {
            return;
        }
        activity.mLastClickTime = SystemClock.elapsedRealtime();
        // The field is filled first because asynReadyToRun reads the link from it.
        activity.textField.setText(Links.clean(Utils.clipboardText(activity)));
        activity.url  = activity.textField.getText().toString();
        activity.prgDialog.setMessage("Loading...");
        activity.prgDialog.show();
        activity.asynReadyToRun();
    }
}
