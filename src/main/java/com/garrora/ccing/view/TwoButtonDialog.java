/*
 * Shows a landscape, title-less dialog with a message and confirm and cancel buttons. Views are
 * looked up in onCreate, which runs when the dialog is first shown. Each button dismisses the
 * dialog and then calls its own listener, if one is set. Listeners are read at click time and can
 * be set at any point, while setMessage takes effect only after onCreate.
 */
package com.garrora.ccing.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilia.ponincar.R;

public class TwoButtonDialog extends CCingDialog {

    private TextView mTextViewConfirmButton;
    private TextView mTextViewButtonCancelButton;
    private TextView mMessage;
    /**
     * Called after dismissal when confirm is clicked. It may be null.
     */
    private View.OnClickListener mComfirmListener;
    private View.OnClickListener mCancelListener;

    public TwoButtonDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A 1600 by 960 base size, scaled by the landscape factors and used as the content view's
        // layout params.
        int windowWidth = (int) (getLandscapeScaleX() * 1600f);
        int windowHeight = (int) (getLandscapeScaleY() * 960f);

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout dialogView = (RelativeLayout) li.inflate(R.layout.dialog_two_button_layout, null);
        resizedView(dialogView, Configuration.ORIENTATION_LANDSCAPE);

        mMessage = (TextView) dialogView.findViewById(R.id.dialog_explain);
        mTextViewConfirmButton = (TextView) dialogView.findViewById(R.id.dialog_button_confirm);

        mTextViewConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener runs, so the listener always runs
                // with this dialog already closing.
                dismiss();
                if (mComfirmListener != null) {
                    mComfirmListener.onClick(view);
                }
            }
        });

        mTextViewButtonCancelButton = (TextView) dialogView.findViewById(R.id.dialog_button_cancel);
        mTextViewButtonCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Cancel follows the same order with its own listener.
                if (mCancelListener != null) {
                    mCancelListener.onClick(view);
                }
            }
        });

        setContentView(dialogView, new RelativeLayout.LayoutParams(windowWidth, windowHeight));
    }

    public void setMessage(String message) {
        // Before onCreate the text view is still null, so a message set then is dropped rather
        // than kept for later.
        if (mMessage != null) {
            mMessage.setText(message);
        }
    }

    public void setOnPositiveButtonClick(View.OnClickListener listener) {
        mComfirmListener = listener;
    }

    public void setOnNegativeButtonClick(View.OnClickListener listener) {
        mCancelListener = listener;
    }
}
