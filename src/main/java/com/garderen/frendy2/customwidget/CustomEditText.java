/*
 * Catches the back key before the soft keyboard handles it, so one press hides the keyboard and
 * then hides the message input layout held statically by Fragment_MsgList.
 */
package com.garderen.frendy2.customwidget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garderen.frendy2.Fragments.Fragment_MsgList;

/**
* Class for "CustomEditText" to manage keyboard visibility
*/
public class CustomEditText extends EditText {

	Context mContext;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {

		if (mContext != null) {
			InputMethodManager inputManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			// Consumes the back key whenever an input method is active, so the activity does not
			// also treat it as back navigation.
			if (inputManager.isActive()
					&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// hide keyboard
				inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
				// action for back key by user
				if (Fragment_MsgList.mLayoutMsgInputMsg != null) {
					// The layout is hidden 100 ms after the keyboard hide request.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Fragment_MsgList.mLayoutMsgInputMsg.setVisibility(View.GONE);
						}
					}, 100);
				}
				return true;
			}
		}

		return super.dispatchKeyEventPreIme(event);
	}
}
