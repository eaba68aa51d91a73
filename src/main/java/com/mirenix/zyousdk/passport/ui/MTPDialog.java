/*
 * Builds its content in onCreate from a layout chosen by layoutName, which subclasses override to
 * reuse the same text and button wiring. The button runs the listener set by setClickListener or,
 * if none is set, dismisses the dialog.
 */
package com.mirenix.zyousdk.passport.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.mirenix.zyousdk.common.ResUtil;

/**
 * A message with one confirm button.
 */
public class MTPDialog extends Dialog {

    public interface ClickListenerInterface {
        void doConfirm();
    }

    private final String text;
    private final String sureText;
    private ClickListenerInterface clickListener;

    public MTPDialog(Context context, String text, String sureText, boolean isCancelable) {
        super(context, ResUtil.getStyle(context, "mtp_dialog_style"));
        this.text = text;
        // An empty or null sureText falls back to the localized default confirm text.
        this.sureText = TextUtils.isEmpty(sureText) ? context.getString(ResUtil.getString(context, "tips_common_confirm_sure_but_text")) : sureText;
        setCancelable(isCancelable);
    }

    /**
     * Override point for subclasses; the layout must contain tv_dialog_content and
     * but_dialog_sure, which onCreate looks up.
     */
    protected String layoutName() {
        return "mtp_dialog";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayout(getContext(), layoutName()));
        ((TextView) findViewById(ResUtil.getId(getContext(), "tv_dialog_content"))).setText(text);
        Button butSure = findViewById(ResUtil.getId(getContext(), "but_dialog_sure"));
        butSure.setText(sureText);
        butSure.setOnClickListener(v -> {
            // A set listener replaces the default dismiss, so it must close the dialog itself if
            // the dialog should close.
            if (clickListener != null)
                clickListener.doConfirm();
            else
                dismiss();
        });
    }

    /**
     * Can be set before or after the dialog is shown, since the button reads the field only when
     * clicked.
     */
    public void setClickListener(ClickListenerInterface clickListener) {
        this.clickListener = clickListener;
    }
}
