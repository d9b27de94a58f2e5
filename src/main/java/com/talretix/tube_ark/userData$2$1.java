package com.talretix.tube_ark;

import a.d;
import a.e;
import a.i;

import android.widget.Toast;

import java.io.File;

/**
 * Runs once storage permission is granted. It queues one download and adds its id to
 * MainActivity.downloadid.
 */
class userData$2$1 implements Runnable {
    final userData$2 listener;
    final String downloadLink;

    userData$2$1(userData$2 listener, String str) {
        this.listener = listener;
        this.downloadLink = str;
    }

    public void run() {
        // The target path is the base folder and a separator, followed by d.a() and
        // i.b(downloadLink) joined with nothing between them.
        MainActivity.downloadid.add(e.a(this.listener.owner, this.downloadLink, this.listener.owner.mBaseFolderPath() + File.separator + d.a() + i.b(this.downloadLink), Boolean.valueOf(true)));
        Toast.makeText(this.listener.owner, "Download started ...", 1).show();
    }
}
