package com.talretix.tube_ark;

import android.content.DialogInterface;

class userData$1 implements DialogInterface.OnClickListener {
    final userData owner;

    userData$1(userData owner) {
        this.owner = owner;
    }

    /**
     * OK on the empty-results dialog only dismisses it and leaves the activity open.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
