/*
 * Shows the exit confirmation dialog as soon as it is constructed, with a native ad from
 * NativeAdPopup when one has loaded. When no ad is ready the ad area is hidden, and either way a
 * new load starts so that the next popup can show one. Cancel closes the dialog, and finish also
 * ends the activity.
 */
package com.garderen.frendy2.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garderen.frendy2.R;

public class AppFinishPopup {

	public AppFinishPopup(final Activity activity) {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		// Back presses do not close it, so only the two buttons do.
		dialog.setCancelable(false);
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View dialogLayout = layoutInflater.inflate(R.layout.layout_popupad, null);
		//set message
		TextView txtfinish = (TextView)dialogLayout.findViewById(R.id.txt_finish);
		txtfinish.setText(activity.getString(R.string.app_name)+" "+activity.getString(R.string.finish_app));
		//set Ad view
		final LinearLayout layoutAd =(LinearLayout)dialogLayout.findViewById(R.id.adview);		
		if(!NativeAdPopup.isLoaded()){
			layoutAd.setVisibility(View.GONE);
			NativeAdPopup.loadAd(activity);
		}else{
			layoutAd.removeAllViews();
			// getAd clears the loaded flag, which lets the loadAd call that follows start a fresh
			// request instead of returning early.
			layoutAd.addView(NativeAdPopup.getAd(activity));
			//preload
			NativeAdPopup.loadAd(activity);
		}
			
		
		
		//set click listener
        RelativeLayout PopupCancelBtn = (RelativeLayout)dialogLayout.findViewById(R.id.btn_cancel);
        PopupCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Detaching the ad frees the shared static view from this layout, since a view can
                // have only one parent.
                layoutAd.removeAllViews();
            }
        });
        RelativeLayout PopupFinishBtn = (RelativeLayout)dialogLayout.findViewById(R.id.btn_finish);
        PopupFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                layoutAd.removeAllViews();
                activity.finish();
            }
        });		
        dialog.setView(dialogLayout);
		dialog.show();

	}

}
