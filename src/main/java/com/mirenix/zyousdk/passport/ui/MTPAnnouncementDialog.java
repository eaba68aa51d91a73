package com.mirenix.zyousdk.passport.ui;

import android.content.Context;

/**
 * The game's announcement (app_gg of the init reply), under a title.
 */
public class MTPAnnouncementDialog extends MTPDialog {

    public MTPAnnouncementDialog(Context context, String text, boolean isCancelable) {
        super(context, text, "", isCancelable);
    }

    @Override
    protected String layoutName() {
        return "mtp_announcement_dialog";
    }
}
