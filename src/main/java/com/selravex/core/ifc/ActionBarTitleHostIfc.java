/*
 * Declares a callback a host implements to redraw its action bar title.
 */
package com.selravex.core.ifc;

public interface ActionBarTitleHostIfc
{
	void refreshActionBarTitle();
}
