package com.selravex.core.ifc;

import android.support.v4.app.Fragment;

/**
 * Sets a title on behalf of a particular fragment, keyed by that fragment.
 */
public interface RemoteTitleSetterIfc
{
    /**
     * Sets the title shown for the given fragment.
     *
     * @param titledFragment fragment the title belongs to
     * @param newTitle title to show
     */
    public void setRemoteTitle(Fragment titledFragment, String newTitle);
}
