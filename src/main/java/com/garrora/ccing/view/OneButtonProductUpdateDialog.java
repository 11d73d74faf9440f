/*
 * Shows a landscape, title-less update notice with one OK button and two text lines that the
 * caller fills with the current and new version. The views are looked up in onCreate, so
 * setCurrentVersion and setNewVersion work only after the dialog has been created. The OK listener
 * is read when the button is pressed, so it can be set at any time. Pressing OK dismisses the
 * dialog first and then passes the click on.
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

public class OneButtonProductUpdateDialog extends CCingDialog {

    /**
     * Used to look up the version label strings in the setters.
     */
    private Context mContext;
    private TextView mTextViewOkButton;
    private TextView mTextViewExplnation2;
    private TextView mTextViewExplnation3;
    private View.OnClickListener mUpdateOkListener;

    public OneButtonProductUpdateDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The window size is a 1600 by 960 base scaled by getLandscapeScaleX and
        // getLandscapeScaleY and truncated to int. The same size goes to setContentView below.
        int windowWidth = (int) (getLandscapeScaleX() * 1600f);
        int windowHeight = (int) (getLandscapeScaleY() * 960f);

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout dialogView = (RelativeLayout) li.inflate(R.layout.dialog_product_update_one_button_layout, null);
        resizedView(dialogView, Configuration.ORIENTATION_LANDSCAPE);

        mTextViewExplnation2 = (TextView) dialogView.findViewById(R.id.dialog_explain2);
        mTextViewExplnation3 = (TextView) dialogView.findViewById(R.id.dialog_explain3);

        mTextViewOkButton = (TextView) dialogView.findViewById(R.id.dialog_button_ok);
        mTextViewOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // With no listener, OK only closes the dialog.
                if (mUpdateOkListener != null) {
                    mUpdateOkListener.onClick(view);
                }
            }
        });
        setContentView(dialogView, new RelativeLayout.LayoutParams(windowWidth, windowHeight));
    }

    public void setCurrentVersion(String version) {
        // A null version leaves the text from the layout unchanged.
        if (version != null) {
            // The label string and the version are joined with no separator.
            mTextViewExplnation2.setText(mContext.getString(R.string.ccing_setting_popup_update_explanation2) + version);
        }
    }


    public void setNewVersion(String version) {
        if (version != null){
            mTextViewExplnation3.setText(mContext.getString(R.string.ccing_setting_popup_update_explanation3) + version);
        }

    }

    public void setOnOkButtonClick(View.OnClickListener listener) {
        mUpdateOkListener = listener;
    }

}
