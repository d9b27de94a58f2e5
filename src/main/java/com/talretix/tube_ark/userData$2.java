package com.talretix.tube_ark;

import a.a_2;

import android.view.View;

import java.util.Iterator;

class userData$2 implements View.OnClickListener {
    final userData owner;

    userData$2(userData owner) {
        this.owner = owner;
    }

    /**
     * Queues every post: videos by their video URL, pictures by their picture URL. Each item
     * builds its own permission request and overwrites owner.mPermission, so the field ends up
     * holding only the last one.
     */
    public void onClick(View v) {
        if (this.owner.userdataarr.size() > 0) {
            Iterator it = this.owner.userdataarr.iterator();
            while (it.hasNext()) {
                instagram$usermapdata usermapdata = (instagram$usermapdata) it.next();
                String url = usermapdata.getIsVideo() ? usermapdata.getVideo() : usermapdata.getPicture();
                Runnable task = new userData$2$1(this, url);
                this.owner.mPermission = new a_2(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, task, userData.CODE_REQUEST_PERMISSION_STORAGE);
                this.owner.mPermission.a(this.owner);
            }
        }
    }
}
