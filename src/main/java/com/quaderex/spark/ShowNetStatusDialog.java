/*
 * Shows a closable dialog that reports each dismissal to a bound ShowNetStatusPresent callback
 * before closing, whether the dismissal comes from the close button or from any other dismiss
 * call.
 */
package com.quaderex.spark;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class ShowNetStatusDialog extends Dialog {

    private Context mContext;
    private ShowNetStatusPresent mpresent;

    public ShowNetStatusDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public void bindNetStatusPresent(ShowNetStatusPresent present) {
        this.mpresent = present;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.show_netstatus_dialog);
        super.onCreate(savedInstanceState);
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * bindNetStatusPresent must be called before the dialog can be dismissed, because mpresent is
     * used here without a null check.
     */
    @Override
    public void dismiss() {
        mpresent.clickBtnAction();
        super.dismiss();
    }

    public interface ShowNetStatusPresent {
        void clickBtnAction();
    }
}
