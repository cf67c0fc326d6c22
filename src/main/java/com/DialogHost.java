package com;

import android.widget.ListView;

/**
 * Implemented by whatever shows a list in a dismissable dialog-like window.
 */
public interface DialogHost {
    /**
     * Return the {@link ListView} shown by the host.
     */
    public ListView getListView();

    public void reset();

    /**
     * Dismiss the host.
     */
    public void dismiss();

    /**
     * Indicates whether or not the host is currently showing.
     */
    public boolean isShowing();
}
