/*
 * Callback pair for the start and end of moving an OverlapView.
 */
package com.garrora.ccing.wireless.service.ui;

public interface OnMoveListener
{
    public void onStart( OverlapView view );
    public void onEnd( OverlapView view );
}
