/*
 * Shows the privacy statement dialog and reports its outcome through a bound ShowPrivacyPresent.
 * onCreate joins four string resources into one styled text with two tappable ranges; each range
 * passes a fixed URL to clickUrlAction. The agree button sets isAgree before dismissing. Because
 * every exit passes through dismiss, dismiss can tell clickAgreeAction whether the user agreed.
 * The close button and any other dismissal report false.
 */
package com.quaderex.spark;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ShowPrivacyDialog extends Dialog {

    private Context mContext;
    private RelativeLayout relativeLayout;
    private TextView closeBtn;
    private TextView agreeBtn;
    private TextView contentText;
    /**
     * Starts false, and only the agree button sets it true. Nothing resets it, so once true it
     * stays true for this dialog instance.
     */
    private Boolean isAgree = false;
    private ShowPrivacyPresent mpresent;

    public ShowPrivacyDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public void bindShowDialogPresent(ShowPrivacyPresent present) {
        this.mpresent = present;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.show_privacy_dialog);
        super.onCreate(savedInstanceState);
        relativeLayout = findViewById(R.id.show_privacy_V);
        closeBtn = findViewById(R.id.splash_close_b);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        agreeBtn = findViewById(R.id.splash_agree_b);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAgree = true;
                dismiss();
            }
        });

        contentText = findViewById(R.id.privacy_text);

        String string1 = mContext.getString(R.string.splash_privacy_content1);
        String string2 = mContext.getString(R.string.splash_privacy_content2);
        String string3 = mContext.getString(R.string.splash_privacy_content3);
        String string4 = mContext.getString(R.string.splash_privacy_content4);
        String strings = string1 + string2 + string3 + string4;
        // The four parts keep their order in the joined text, so each span range comes from
        // running sums of the part lengths. With lengths 10, 6, 8 and 5, the parts cover 0–10
        // (black), 10–16 and 16–24 (blue and clickable) and 24–29 (black).
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(strings);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK),0,string1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        mpresent.clickUrlAction("https://www.zpspark.com/statementUser.html");
                    }
                },string1.length(),string1.length()+string2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE),string1.length(),string1.length()+string2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        mpresent.clickUrlAction("https://www.zpspark.com/statementApp.html");
                    }
                },string1.length()+string2.length(),string1.length()+string2.length()+string3.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE),string1.length()+string2.length(),string1.length()+string2.length()+string3.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK),string1.length()+string2.length()+string3.length(),string1.length()+string2.length()+string3.length()+string4.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod routes touches to the ClickableSpan objects; without it the blue
        // ranges would not respond to taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setText(spannableStringBuilder);



    }

    /**
     * A presenter must be bound before any dismissal, since mpresent is used here without a null
     * check.
     */
    @Override
    public void dismiss() {
        mpresent.clickAgreeAction(isAgree);
        super.dismiss();
    }

    public interface ShowPrivacyPresent {
        void clickAgreeAction(Boolean agree);

        void clickUrlAction(String url);
    }

}
