/*
 * Callback interface with one method that receives an integer kind.
 */
package com.garrora.ccing.wireless.launcher.util;

public interface CCingAdInfo {
    void updateAdInfo(int kind);
}
