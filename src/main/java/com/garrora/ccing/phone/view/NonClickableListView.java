/*
 * A ListView with the same touch rewriting as the expandable variant: moves more than 5 pixels
 * from the down point count as far moves, further far moves are cancelled, and a release after
 * fewer than five far moves becomes a synthetic down-up pair.
 */
package com.garrora.ccing.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NonClickableListView extends ListView {

    private float mPrevX;
    private float mPrevY;
    private int mMoveEventCount;
    private int mLastAction;

    public NonClickableListView(final Context context) {
        super(context);
    }

    public NonClickableListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NonClickableListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        final int action = event.getAction();

        // Each gesture restarts the count and takes its reference point from the down position.
        if (action == MotionEvent.ACTION_DOWN) {
            mMoveEventCount = 0;
            mPrevX = event.getX();
            mPrevY = event.getY();
        }

        if (action == MotionEvent.ACTION_MOVE) {
            // Example: down at (100,100); a move to (103,108) has dy 8 > 5, so count is 1 and it
            // passes because the last action was DOWN; a move to (104,110) makes count 2 and is
            // cancelled; the release then sees 2 < 5 and is replayed as a click.
            if (Math.abs(event.getX() - mPrevX) > 5 || Math.abs(event.getY() - mPrevY) > 5) {
                mMoveEventCount++;
                if (action == mLastAction) {
                    // The same event object is rewritten to CANCEL and handed down in that form.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(event);
                    return true;
                }
            }
        }
        if (action == MotionEvent.ACTION_UP) {
            // Fewer than five far moves means the gesture counts as a tap, wherever the finger
            // ends up.
            if (mMoveEventCount < 5) {
                event.setAction(MotionEvent.ACTION_DOWN);
                super.dispatchTouchEvent(event);
                event.setAction(MotionEvent.ACTION_UP);
                super.dispatchTouchEvent(event);
                return true;
            }
        }

        // Early returns skip this line, so after a cancel it still reads MOVE and later far moves
        // keep being cancelled.
        mLastAction = action;

        return super.dispatchTouchEvent(event);
    }
}
