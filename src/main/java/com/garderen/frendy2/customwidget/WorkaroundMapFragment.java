/*
 * A map fragment that lays a transparent, full-size frame over the map view and tells a registered
 * listener whenever a touch starts or ends on it. The overlay only watches: it passes every event
 * on, so map gestures still work.
 */
package com.garderen.frendy2.customwidget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;

/**
* Class for "WorkaroundMapFragment" to create MapFragment and report touches on the map
*/
public class WorkaroundMapFragment extends SupportMapFragment {

	public static WorkaroundMapFragment newInstance() {
		return new WorkaroundMapFragment();
	}

	public static WorkaroundMapFragment newInstance(GoogleMapOptions options) {
		WorkaroundMapFragment fragment = new WorkaroundMapFragment();

		Bundle args = new Bundle();
		// The fragment framework keeps arguments across recreation, so the options survive it.
		args.putParcelable("MapOptions", options);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedState) {

		// The map view is taken to be a ViewGroup. The wrapper is added last so it sits above the
		// map and receives touches first.
		View originalView = super.onCreateView(inflater, parent, savedState);
		TouchableWrapper finalView = new TouchableWrapper(this.getActivity());
		finalView.setBackgroundColor(this.getResources().getColor(
				android.R.color.transparent));
		((ViewGroup) originalView).addView(finalView, new ViewGroup.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return originalView;
	}

	public interface OnTouchListener {
		public void onTouch();
	}

	private OnTouchListener mListener;

	public void setListener(OnTouchListener listener) {
		mListener = listener;
	}

	public class TouchableWrapper extends FrameLayout {

		public TouchableWrapper(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// Press and release both fire the same callback; moves and other actions pass through
			// without a call.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mListener != null) {
					mListener.onTouch();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mListener != null) {
					mListener.onTouch();
				}
				break;
			}
			
			return super.dispatchTouchEvent(event);
		}
	}
}
