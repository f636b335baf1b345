/*
 * Builds and shows a modal confirmation dialog from values collected by chained setters, each of
 * which stores one option and returns the same object. Nothing is drawn until show(), which
 * creates a fresh Dialog over the given context and fills the layout's title, message and two
 * buttons from the stored values. Each button reports to its listener and then dismisses the
 * dialog. When animation is enabled, the dialog body slides down into place after the dialog is
 * shown. Setters called after show() only affect the next show().
 */
package com.garderen.frendy2.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garderen.frendy2.R;
import com.garderen.frendy2.interfaces.CustomDialogInterface;

public class CustomDialog extends Activity {
	Dialog localDialog;
	/**
	 * A null field keeps the layout's own text, except the title, which is cleared to an empty
	 * string when null.
	 */
	String mTitle = null, mMsg = null, mBtnOk = null, mBtnCancel = null;
	private CustomDialogInterface mOnOkClickListener = null;
	private CustomDialogInterface mOnCancelClickListener = null;
	private boolean mCanAnimate = true, mCancelable = true;
	DialogInterface.OnCancelListener mOnCancelListener = null;

	Context mContext;
	RelativeLayout mLayoutDialog;
	final int ANIMATION_DURATION = 300;

	/**
	 * Only stores the context; no Dialog exists until show() runs.
	 */
	public CustomDialog(Context c) {
		mContext = c;
	}

	public static CustomDialog getDialog(Context context) {
		return new CustomDialog(context);
	}

	public CustomDialog setTitle(String title) {
		mTitle = title;
		return this;
	}

	public CustomDialog setMessage(String message) {
		mMsg = message;
		return this;
	}

	public CustomDialog setPositiveButton(String btnName,
			CustomDialogInterface l) {
		mOnOkClickListener = l;
		mBtnOk = btnName;
		return this;
	}

	public CustomDialog setNegativeButton(String btnName,
			CustomDialogInterface l) {
		mOnCancelClickListener = l;
		mBtnCancel = btnName;
		return this;
	}

	public CustomDialog setAnimation(boolean val) {
		mCanAnimate = val;
		return this;
	}
	public CustomDialog setCancelable(boolean val){
		mCancelable = val;
		return this;
	}

	public CustomDialog setOnCancelListener(DialogInterface.OnCancelListener l) {
		mOnCancelListener = l;
		return this;
	}
	

	public void show() {
		showDialog();
	}

	private void showDialog() {
		// A new Dialog is made on each call, so showing twice produces two independent dialogs and
		// localDialog refers only to the latest.
		localDialog = new Dialog(mContext, android.R.style.Theme_Translucent);
		localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		ColorDrawable colorDrawable = new ColorDrawable(Color
				.parseColor("#000000"));
		// Alpha 180 out of 255 gives a black backdrop at about 70 percent opacity behind the
		// dialog content.
		colorDrawable.setAlpha(180);
		localDialog.getWindow().setBackgroundDrawable(colorDrawable);
		localDialog.setContentView(R.layout.costom_dailog);
		// The cancel listener fires on the back key or cancel(), not on the button clicks below,
		// which call dismiss().
		localDialog.setCancelable(mCancelable);
		
		if (mOnCancelListener!=null){
			localDialog.setOnCancelListener(mOnCancelListener);
		}

		Button ok = (Button) localDialog.findViewById(R.id.btn_ok);
		if (mBtnOk != null) {
			ok.setText(mBtnOk);
		}
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The OK button passes 1 and the cancel button passes 0, so one listener can tell
				// them apart; both buttons dismiss even with no listener set.
				if (mOnOkClickListener != null)
					mOnOkClickListener.onClick(1);
				localDialog.dismiss();
			}
		});

		Button cancel = (Button) localDialog.findViewById(R.id.btn_cancel);
		if (mBtnCancel != null) {
			cancel.setText(mBtnCancel);
		}
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnCancelClickListener != null)
					mOnCancelClickListener.onClick(0);
				localDialog.dismiss();
			}
		});

		TextView title = (TextView) localDialog.findViewById(R.id.text_title);
		if (mTitle != null) {
			title.setText(mTitle);
		} else {
			title.setText("");
		}
		TextView msg = (TextView) localDialog.findViewById(R.id.text_message);
		if (mMsg != null) {
			msg.setText(mMsg);
		}

		localDialog.show();

		mLayoutDialog = (RelativeLayout) localDialog
				.findViewById(R.id.layout_custom_dialog);

		// Offsets are absolute pixels: the body starts 1000 px above its place and moves down to
		// its layout position over ANIMATION_DURATION, 300 ms.
		TranslateAnimation ta = new TranslateAnimation(0, 0, -1000, 0);
		ta.setDuration(ANIMATION_DURATION);
		if (mCanAnimate)
			mLayoutDialog.startAnimation(ta);

		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the finished animation leaves the layout drawn at its own position.
				mLayoutDialog.clearAnimation();
			}
		});
	}

}
