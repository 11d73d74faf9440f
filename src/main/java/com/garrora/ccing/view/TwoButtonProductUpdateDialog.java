/*
 * Shows a landscape, title-less update prompt with current and new version lines, a driving
 * warning whose two marked phrases are coloured, and update and cancel buttons. onCreate inflates
 * the layout, builds the coloured warning from string resources, and wires both buttons to dismiss
 * the dialog and then call their listener. The version setters write into views assigned in
 * onCreate, so they must be called after the dialog has been created. The listeners are read at
 * click time and may be set whenever.
 */
package com.garrora.ccing.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilia.ponincar.R;

public class TwoButtonProductUpdateDialog extends CCingDialog {

    /**
     * The context passed to the constructor, used for string lookups in onCreate and in the
     * version setters.
     */
    private Context mContext;
    private TextView mTextViewExplnation2;
    private TextView mTextViewExplnation3;
    private TextView mTextViewUpdateButton;
    private TextView mTextViewUpdateCancelButton;

    private View.OnClickListener mUpdateButtonListener;
    private View.OnClickListener mUpdateCancelButtonListener;

    public TwoButtonProductUpdateDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A 1600 by 960 base size, scaled by the landscape factors and truncated to int.
        int windowWidth = (int) (getLandscapeScaleX() * 1600f);
        int windowHeight = (int) (getLandscapeScaleY() * 960f);

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout dialogView = (RelativeLayout) li.inflate(R.layout.dialog_product_update_two_button_layout, null);
        resizedView(dialogView, Configuration.ORIENTATION_LANDSCAPE);

        mTextViewExplnation2 = (TextView) dialogView.findViewById(R.id.dialog_explain2);
        mTextViewExplnation3 = (TextView) dialogView.findViewById(R.id.dialog_explain3);
        TextView drivingWarningView = (TextView) dialogView.findViewById(R.id.dialog_update_driving_warning);

        String drivingWarningString = mContext.getString(R.string.ccing_setting_popup_update_driving_warning);
        String drivingWarningFirstPointString = mContext.getString(R.string.ccing_setting_popup_update_driving_warning_point_color_text1);
        String drivingWarningSecondPointString = mContext.getString(R.string.ccing_setting_popup_update_driving_warning_point_color_text2);

        // Both highlighted phrases share this one colour.
        int color = Color.parseColor("#df2428");
        SpannableStringBuilder sbStr = new SpannableStringBuilder(drivingWarningString);
        // Colours the first occurrence of each point phrase, from its indexOf position to that
        // position plus its length. For example, with the warning "Do not update while driving"
        // and the point text "not", characters 3 to 5 are coloured. Both phrases must occur in the
        // warning, because indexOf returns -1 otherwise and setSpan rejects a negative start.
        sbStr.setSpan(new ForegroundColorSpan(color), drivingWarningString.indexOf(drivingWarningFirstPointString), drivingWarningString.indexOf(drivingWarningFirstPointString) + drivingWarningFirstPointString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sbStr.setSpan(new ForegroundColorSpan(color), drivingWarningString.indexOf(drivingWarningSecondPointString), drivingWarningString.indexOf(drivingWarningSecondPointString) + drivingWarningSecondPointString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        drivingWarningView.setText(sbStr);

        mTextViewUpdateButton = (TextView) dialogView.findViewById(R.id.dialog_button_update_ok);
        mTextViewUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // With no listener, the update button only dismisses the dialog.
                if (mUpdateButtonListener != null) {
                    mUpdateButtonListener.onClick(view);
                }
            }
        });

        mTextViewUpdateCancelButton = (TextView) dialogView.findViewById(R.id.dialog_button_update_cancel);
        mTextViewUpdateCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Cancel works the same way with its own listener.
                if (mUpdateCancelButtonListener != null) {
                    mUpdateCancelButtonListener.onClick(view);
                }
            }
        });

        setContentView(dialogView, new RelativeLayout.LayoutParams(windowWidth, windowHeight));
    }

    public void setCurrentVersion(String version) {
        // A null version keeps the layout's text. Otherwise the label resource and the version are
        // joined with no separator.
        if (version != null) {
            mTextViewExplnation2.setText(mContext.getString(R.string.ccing_setting_popup_update_explanation2) + version);
        }
    }

    public void setNewVersion(String version) {
        if (version != null) {
            mTextViewExplnation3.setText(mContext.getString(R.string.ccing_setting_popup_update_explanation3) + version);
        }
    }

    public void setOnPositiveButtonClick(View.OnClickListener updateButtonListener) {
        mUpdateButtonListener = updateButtonListener;
    }

    public void setOnNegativeButtonClick(View.OnClickListener updateCancelButtonListener) {
        mUpdateCancelButtonListener = updateCancelButtonListener;
    }
}
