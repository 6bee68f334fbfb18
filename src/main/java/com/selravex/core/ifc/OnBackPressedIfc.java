/*
 * Declares a single back-press callback that reports its outcome as a boolean.
 */
package com.selravex.core.ifc;

public interface OnBackPressedIfc
{
    boolean onBackPressed();
}
