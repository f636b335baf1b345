/*
 * Holds one process-wide list of quick chat entries in a static field. createContainer must run
 * before getContainer returns a list, and clearContainer empties and drops the list, so later
 * reads get null until the next createContainer.
 */
package com.garderen.frendy2.model;

import java.util.ArrayList;

public class QuickLstContainer {

	private static ArrayList<JsonParsingContainer.QuickChatList.QuickChatListData> mArryQuickChatList;
	
	
	public static void createContainer() {
		mArryQuickChatList = new ArrayList<JsonParsingContainer.QuickChatList.QuickChatListData>();
	}
	
	public static ArrayList<JsonParsingContainer.QuickChatList.QuickChatListData> getContainer() {
		if(mArryQuickChatList != null) {
			return mArryQuickChatList;
		} else {
			return null;
		}
	}
	
	public static void clearContainer() {
		if(mArryQuickChatList != null) {
			mArryQuickChatList.clear();
		}
		mArryQuickChatList = null;
	}
}
