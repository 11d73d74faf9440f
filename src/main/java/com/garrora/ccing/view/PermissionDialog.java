/*
 * Builds a fixed-size permission popup entirely in the constructor and exposes its confirm button
 * so callers can attach their own click handling. Nothing here dismisses the dialog.
 */
package com.garrora.ccing.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lorrilia.ponincar.R;

public class PermissionDialog extends BaseDialog2 {

    public static int DIALOG_MEDIUM = 0;
    public static int DIALOG_LARGE = 1;

    private Button mConfirmBtn;
    /**
     * The base size in unscaled units. The view keeps these values, while the window gets them
     * multiplied by mScaleX and mScaleY.
     */
    private int mWidth = 998;
    private int mHeight = 478;

    public PermissionDialog(Context context) {
        super(context);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.permission_popup_layout, null);

        setContentView(dialogView);
        dialogView.setLayoutParams(new FrameLayout.LayoutParams(mWidth, mHeight));
        setLayout();
        setLayoutToWidow((int) (mWidth * mScaleX), (int) (mHeight * mScaleY));
        setBackgroundDrawableToWindow(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Must run after setContentView, because findViewById searches the content set there.
     */
    public void setLayout() {
        mConfirmBtn = (Button) findViewById(R.id.btn_permission_popup_confirm);
    }

    public Button getConfirmButton() {
        return mConfirmBtn;
    }
}
