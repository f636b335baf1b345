/*
 * Updates views after a send succeeds: a favorite marker gets the action icon, and chat message or
 * pin sends hide the given box.
 */
package com.garderen.frendy2.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garderen.frendy2.R;

public class SentSuccessAction {
	
	public static void sentFavoriteSuccess(View check) {
		check.setBackgroundResource(R.drawable.icon_menu_favorite_action);
	}
	
	public static void sentChatMessageSuccess(RelativeLayout box, ImageView check) {
		box.setVisibility(View.GONE);
	}
	
	public static void sentPinSuccess(RelativeLayout box, ImageView check) {
		box.setVisibility(View.GONE);
	}
	
}
