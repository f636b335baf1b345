/*
 * Detaches listeners, drawables and children from a view tree so its objects can be released. Both
 * unbindReferences overloads take a root, given directly or found by id in an activity, and clear
 * it. They then walk any ViewGroup depth first, clearing each child before calling the group's
 * removeAllViews. Exceptions along the way are swallowed.
 */
package com.garderen.frendy2.model;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

public class ViewUnbindHelper {

	public static void unbindReferences(View view) {

		try {
			if(view != null) {
				unbindViewReferences(view);
				if(view instanceof ViewGroup) {
					unbindViewGroupReferences((ViewGroup) view);	
				}
			}
		} catch(Exception e) {}
	}

	public static void unbindReferences(Activity act, int topContainerId) {
		try{
			View view = act.findViewById(topContainerId);
			if(view != null) {
				unbindViewReferences(view);
				if(view instanceof ViewGroup) {
					unbindViewGroupReferences((ViewGroup) view);
				}					
			}
		} catch(Exception e) {}
	}

	private static void unbindViewGroupReferences(ViewGroup viewGroup) {
		int nrOfChildren = viewGroup.getChildCount();
		// Children are processed before removeAllViews, since after that call getChildAt would no
		// longer reach them.
		for(int i=0; i < nrOfChildren; i++) {
			View view = viewGroup.getChildAt(i);
			unbindViewReferences(view);
			if(view instanceof ViewGroup) {
				unbindViewGroupReferences((ViewGroup) view);
			}
		}
		try {
			viewGroup.removeAllViews();
		} catch(Exception e) {}
	}

	@SuppressWarnings("deprecation")
	private static void unbindViewReferences(View view) {

		// On API levels above GINGERBREAD_MR1 this returns at once, so on those devices the tree
		// walk only removes children.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)return ;

		try {			
			 view.setOnClickListener(null);
		} catch(Exception e) {}

		try {
			view.setOnCreateContextMenuListener(null);
		} catch(Exception e) {}

		try {
			view.setOnFocusChangeListener(null);
		} catch(Exception e) {}

		try {
			 view.setOnKeyListener(null);
		} catch(Exception e) {}

		try {
			 view.setOnLongClickListener(null);
		} catch(Exception e) {}

		try {
			 view.setOnClickListener(null);
		} catch(Exception e) {}

		try {
			view.setTouchDelegate(null);
		} catch(Exception e) {}

		// Clearing the drawable callbacks drops the drawables' references back to the view.
		Drawable background = view.getBackground();
		if(background != null) {
			try {
				background.setCallback(null);
			} catch(Exception e) {}
		}

		if(view instanceof ImageView) {
			ImageView imageView = (ImageView) view;			
			Drawable d = imageView.getDrawable();
			if(d != null) {
				d.setCallback(null);
			}
			imageView.setImageDrawable(null);
		} else if(view instanceof WebView) {			
			WebView webView = (WebView) view;
			webView.destroyDrawingCache();
			// A WebView is destroyed outright here, so it cannot be used afterwards.
			webView.destroy();
		}

		try {
			view.setBackgroundDrawable(null);
		} catch(Exception e) {}
			
		try {	
			 view.setAnimation(null);
		} catch(Exception e) {}

		try {
			view.setContentDescription(null);
		} catch(Exception e) {}

		try {
			view.setTag(null);
		} catch(Exception e) {}
	}
}
