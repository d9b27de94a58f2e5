package com.talretix.tube_ark;

import a.d;
import a.e;
import a.i;

import android.widget.Toast;

import java.io.File;

/**
 * Permission-granted task for a single row's download. It builds the same path as the download-all
 * task, using the adapter's activity as the context.
 */
class userDataa$ViewHolder$1 implements Runnable {
    final userDataa$ViewHolder holder;
    final String downloadLink;

    userDataa$ViewHolder$1(userDataa$ViewHolder holder, String str) {
        this.holder = holder;
        this.downloadLink = str;
    }

    public void run() {
        MainActivity.downloadid.add(e.a(this.holder.adapter.activity, this.downloadLink, this.holder.adapter.mBaseFolderPath() + File.separator + d.a() + i.b(this.downloadLink), Boolean.valueOf(true)));
        Toast.makeText(this.holder.adapter.activity, "Download started ...", 1).show();
    }
}
