/*
 * Supplies the title and subtitle text a host shows in its action bar.
 */
package com.selravex.core.ifc;

public interface ActionBarTitleProviderIfc
{
	CharSequence getTitle();
	CharSequence getSubtitle();
}
