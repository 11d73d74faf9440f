/*
 * Marker type with no methods, passed to OnMoveListener callbacks.
 */
package com.garrora.ccing.wireless.service.ui;

public interface OverlapView
{
}
