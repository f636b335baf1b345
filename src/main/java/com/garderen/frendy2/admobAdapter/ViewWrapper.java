/*
 * Lets any View subclass act directly as a RecyclerView item holder.
 */
package com.garderen.frendy2.admobAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {

    public ViewWrapper(V itemView) {
        super(itemView);
    }
}
