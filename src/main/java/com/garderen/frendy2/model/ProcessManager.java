/*
 * Process-wide registry of activities, created on the first getInstance call, whose entries are
 * only added in this class.
 */
package com.garderen.frendy2.model;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 로그인/채팅 화면들을 등록해 두는 목록 (약한 참조라 화면이 끝나면 사라진다).
 */
public class ProcessManager {
	private static ProcessManager mInstance = null;
	private final ArrayList<WeakReference<Activity>> mActivityList = new ArrayList<WeakReference<Activity>>();

	/**
	 * synchronized makes concurrent first calls share one instance instead of each creating its
	 * own.
	 */
	public static synchronized ProcessManager getInstance() {
		if (mInstance == null)
			mInstance = new ProcessManager();
		return mInstance;
	}

	public void addActivity(Activity activity) {
		mActivityList.add(new WeakReference<Activity>(activity));
	}
}
