/*
 * Runs a one-to-one chat screen. It loads the conversation from HTTP endpoints, shows it in a
 * list, sends text and photo messages, and reacts to push broadcasts while the screen is in the
 * foreground. Older history is paged in at the top by updatePreChatList, using PAGENUM as its
 * cursor. Newer messages are appended at the bottom by updateExtChatList, using mCurKey and
 * mLastMsgDate, and every server reply resets these cursors. Sending needs a local balance of at
 * least 100 points; sendFirstMsg opens the room when mMstSid is 0, and sendMessage posts into an
 * existing room. All replies arrive as JSON strings in callbacks and feed one ChatMsgListAdapter.
 */
package com.garderen.frendy2.Page_Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Profile.PagerProfileActivity;
import com.garderen.frendy2.Page_Shop.ItemShopActivity;
import com.garderen.frendy2.Page_UploadPhoto.ImageEditActivity;
import com.garderen.frendy2.Page_UploadPhoto.ImageEditModel;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.AppProperties;
import com.garderen.frendy2.model.DataObjects;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.model.ProcessManager;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.ByteLengthFilter;
import com.garderen.frendy2.util.DataConversion;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.DataThreadImageWorker;
import com.garderen.frendy2.util.DateHelper;
import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.PermissionRequest;
import com.garderen.frendy2.util.SoftKeyboardDectectorView;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatViewActivity extends BaseActivity
{
	ChatViewActivity mActivity = this;
	/**
	 * Shared process-wide activity registry; onCreate adds this screen to it.
	 */
	ProcessManager mActManager;
	
	RelativeLayout mView_ChatPhoto;
	ImageView mImg_ChatPhoto;
	/**
	 * Full-screen-width popup that shows the full-size version of a tapped photo message; its
	 * content is mView_ChatPhoto and its image is mImg_ChatPhoto.
	 */
	PopupWindow mPopup_Photo;
	
	TextView mTxt_Nick;
	
	EditText mEdit_ChatMsg;
	Button mBtn_Send;
	
	InputMethodManager mImm;
	
	/**
	 * Cursor sent as CURKEY when paging older history. It starts at 0 for the newest page and is
	 * replaced by the server's prevkey after each full page. onResume resets it to 0 before
	 * reloading.
	 */
	private int PAGENUM = 0;
	/**
	 * Cursor sent as CURKEY when fetching newer messages; every history or new-message reply
	 * overwrites it with the server's nextkey.
	 */
	private int mCurKey = 0;
	/**
	 * Gate for loading older history. updatePreChatList clears it before each request so one
	 * touch-scroll cannot start a second load, and sets it again only when a full page came back.
	 */
	private boolean mCanUpdateList = false;
	
	ListView mList_ChatMsg;
	ChatMsgListAdapter mAdapter_ChatMsg;
	/**
	 * Page size for history requests. A reply with at least this many rows (for example 15 of 15)
	 * means older rows may still exist, so paging stays enabled.
	 */
	int mListCnt = 15;
	
	/**
	 * Trimmed current text of the input box, kept up to date by the TextWatcher. The send paths
	 * read it, and an empty value blocks sending.
	 */
	private String mChatMsg = "";
	/**
	 * Set in onPause so that onResume knows to rebuild the list from scratch.
	 */
	private boolean mPausedChat = false;
	
	CountDownTimer mCountDown;
	IntentFilter mIntentFilter;
	/**
	 * Chat room and partner profile received in the launching Intent under the key chatinfo; the
	 * fields below are copied out of it in initData.
	 */
	DataObjects.ChatInfoItem mData;
	
	PermissionRequest mPermissionRequest;
	
	/* 상대 프로필 */
	int mFrdSid;
	String mPhoto;
	String mNick;
	int mSex;
	int mAge;
	String mCountry;
	String mFlag;
	
	/* 채팅 정보 */
	int mMstSid;
	/**
	 * Owner flag of the room, sent back to the server as OWNER on every room request. sendFirstMsg
	 * overwrites it with the server's value.
	 */
	int mOwner;
	int mReadflag;
	String mLastmsg;
	String mMsgUtcdt;
	
	/**
	 * Request code for the shop launched from onReqPointDialog; onActivityResult matches it to
	 * resend the pending message after a purchase.
	 */
	final int ACT_INAPP_RESULT_POINT = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Startup order matters here: views and listeners are wired first, and initData runs last
		// because it writes into mTxt_Nick and may fill mAdapter_ChatMsg.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_chatview);
		
		mActManager = ProcessManager.getInstance();
		mActManager.addActivity(mActivity);
		
		mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mView_ChatPhoto = (RelativeLayout) View.inflate(this, R.layout.popup_chatphoto, null);
		mImg_ChatPhoto = (ImageView) mView_ChatPhoto.findViewById(R.id.img_chatphoto);
		// Width and height are both the display width, so the photo popup is a square as wide as
		// the screen. The final true makes it focusable.
		mPopup_Photo = new PopupWindow(mView_ChatPhoto, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getWidth(), true);
		// A PopupWindow needs a background drawable for outside touches to dismiss it, which the
		// next two settings rely on.
		mPopup_Photo.setBackgroundDrawable(new BitmapDrawable());
		mPopup_Photo.setAnimationStyle(R.style.AnimationPopup);
		mPopup_Photo.setOutsideTouchable(true);
		
		mTxt_Nick = (TextView) findViewById(R.id.txt_nick);
		
		mEdit_ChatMsg = (EditText) findViewById(R.id.edit_chatmsg);
		mBtn_Send = (Button) findViewById(R.id.btn_sendmsg);
		
		mList_ChatMsg = (ListView) findViewById(R.id.list_chatmsg);
		
		// Suggestions are turned off and the keyboard's action key becomes Send, which is handled
		// by the listener below.
		mEdit_ChatMsg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mEdit_ChatMsg.setImeOptions(EditorInfo.IME_ACTION_SEND);
		mEdit_ChatMsg.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Uses the same checks as the send button in mOnClick: reject an empty message,
				// then require 100 points, then open a new room or post into the existing one. It
				// always consumes the Send action and hides the keyboard, even when nothing was
				// sent.
				if(actionId == EditorInfo.IME_ACTION_SEND)
				{
					if(mChatMsg.equals(""))
					{
						Toast.makeText(mActivity, R.string.chat_view_edit_message, Toast.LENGTH_SHORT).show();
						
					}else
					{
						// The balance is checked locally against 100 here. The actual deduction
						// happens later, when setPoint stores the balance the server returns.
						if(MemberData.getInstance().getPoint() >= 100)
						{
							Toast.makeText(mActivity, String.format(getString(R.string.used_point), 100), Toast.LENGTH_SHORT).show();
							/* first */
							if(mMstSid == 0)
							{
								sendFirstMsg();
								
							}else
							{
								sendMessage();
							}
						}else
						{
							onReqPointDialog();
						}
					}
					
					mImm.hideSoftInputFromWindow(mEdit_ChatMsg.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		
	    // This byte-length filter, built with a limit of 200 and the KSC5601 charset name, is the
	    // only input filter on the box. The TextWatcher below measures text with the same object
	    // so its count matches.
	    final ByteLengthFilter byteLengthFilter = new ByteLengthFilter(200, "KSC5601");
	    InputFilter[] filters = new InputFilter[1];
	    filters[0] = byteLengthFilter;
	    mEdit_ChatMsg.setFilters(filters);
		
		mEdit_ChatMsg.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Switches the send button's background between the has-text and empty drawables
				// based on the byte length of the current text.
				if(byteLengthFilter.getByteLength(mEdit_ChatMsg.getText().toString()) > 0)
				{
					mBtn_Send.setBackgroundResource(R.drawable.btn_send_msg2);
					
				}else
				{
					mBtn_Send.setBackgroundResource(R.drawable.btn_send_msg3);
				}
				
				// At 200 bytes or more a toast warns the user. mChatMsg is updated the same way in
				// both branches, so the limit itself is left to the filter.
				if(byteLengthFilter.getByteLength(mEdit_ChatMsg.getText().toString()) >= 200)
				{
					Toast.makeText(getApplicationContext(), "200byte 이상 입력하실수 없어요^^", Toast.LENGTH_SHORT).show();
					mChatMsg = s.toString().trim();
					
				}else
				{
					mChatMsg = s.toString().trim();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
				
		// The adapter starts empty. Its arItem is the same list the ArrayAdapter manages, so
		// insert, add and clear on the adapter are visible through arItem.
		mAdapter_ChatMsg = new ChatMsgListAdapter(this, R.layout.listitem_chatmsg, new ArrayList<ChatMsgListData>());
		mList_ChatMsg.setAdapter(mAdapter_ChatMsg);
		
		mList_ChatMsg.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Older history loads only when paging is enabled, the user starts a finger drag,
				// and the first row is visible. For example, dragging down at the top after a full
				// 15-row page triggers one more page.
				if(mCanUpdateList && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && mList_ChatMsg.getFirstVisiblePosition() == 0)
					updatePreChatList();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				
			}
		});
		
		mList_ChatMsg.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only photo rows react to a tap; rows with imgtype 0 (text) and date rows are
				// ignored.
				if(mAdapter_ChatMsg.arItem.get(position).imgtype > 0)
				{
					// The row stores a thumbnail address. Replacing the thumbnail suffix with .jpg
					// loads the full-size image into the popup.
					Glide.with(mActivity).load(mAdapter_ChatMsg.arItem.get(position).image.replace(AppProperties.SUFFIX_THUMB_JPG, ".jpg"))
						.fitCenter().into(mImg_ChatPhoto);
					
					mPopup_Photo.showAtLocation(mView_ChatPhoto, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		
		// The detector view is added over the whole content area so it can report keyboard show
		// and hide events.
		SoftKeyboardDectectorView softKeyboardDecector = new SoftKeyboardDectectorView(mActivity);
		addContentView(softKeyboardDecector, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		softKeyboardDecector.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener()
		{
			@Override
			public void onShowSoftKeyboard()
			{
				// When the keyboard opens, the list jumps to the last message so the newest text
				// stays visible above it. An empty list is skipped because size()-1 would be -1.
				if(mAdapter_ChatMsg.arItem.size() > 0)
					mList_ChatMsg.setSelection(mAdapter_ChatMsg.arItem.size() - 1);
			}
		});
		
		softKeyboardDecector.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener()
		{
			@Override
			public void onHiddenSoftKeyboard()
			{
				
			}
		});
		
		initData();
	}
	
	/* 기본 정보 수신 랜더링 */
	private void initData()
	{
		// Push messages arrive as broadcasts with this action. The filter is registered only
		// between onResume and onPause.
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("GCM_RECEIVE_ACTION");
		
		/* 채팅 정보 */
		mData = (DataObjects.ChatInfoItem) getIntent().getSerializableExtra("chatinfo");
		mMstSid = mData.mstsid;
		mOwner = mData.owner;
		mReadflag = mData.readflag;
		mLastmsg = mData.lastmsg;
		mMsgUtcdt = mData.msgutcdt;
		
		/* 상대 프로필 */
		mFrdSid = mData.mProfInfo.mbrsid;
		mPhoto = mData.mProfInfo.profimg;
		mNick = mData.mProfInfo.nick;
		mSex = mData.mProfInfo.sex;
		mAge = mData.mProfInfo.age;
		mCountry = mData.mProfInfo.country;
		mFlag = mData.mProfInfo.national;
		
		mTxt_Nick.setText(mNick);
		
		/* 채팅 */
		if(mMstSid > 0)
		{
			updatePreChatList();
		}
	}
	
	/* 이전 채팅 리스트 */
	private void updatePreChatList()
	{
		// Cleared up front so scrolling cannot start an overlapping request; the reply decides
		// whether to enable paging again.
		mCanUpdateList = false;
		
		String url = "http://web.chatservice.example/android50/chat_msgdatelist.jsp?MSTSID=" + mMstSid + "&MBRSID=" + MemberData.getInstance().getMbrSid() + "&OWNER=" +
				mOwner + "&CURKEY=" + PAGENUM + "&LISTCNT=" + mListCnt + "&OFFSET=" + DateHelper.getTimezoneOffset();
		Logs.Debug("chat_msgdatelist.jsp==> " + url);
		new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB()
		{
			@Override
			public void onHttpResult(String strResult)
			{
				if(strResult != null)
				{
					Logs.Debug("chat_msgdatelist_result==> " + strResult);
					// The row count before parsing, which lets the error path tell whether any row
					// was inserted.
					int before = mAdapter_ChatMsg.getCount();
					try
					{
						JSONObject jobj = new JSONObject(strResult);
						JSONArray jAryChatData = jobj.getJSONArray("chat");
						
						if((jAryChatData.length() > 0))
						{
							for(int i=0; i<jAryChatData.length(); i++)
							{
								ChatMsgListData data = new ChatMsgListData();
								
								JSONObject jObjChat = jAryChatData.getJSONObject(i);
								
								data.sid = jObjChat.getInt("sid");
								
								// A sid of 0 marks a date-separator row that carries only
								// dateline. Other rows carry message fields.
								if(data.sid == 0)
								{
									data.dateline = jObjChat.getString("dateline");
									// Inserting at index i places the fetched batch at the top in
									// the server's order, ahead of rows already shown. For
									// example, 15 new rows fill positions 0 to 14 and the old
									// first row moves to 15.
									mAdapter_ChatMsg.insert(data, i);
									
								}else
								{
									data.type = jObjChat.getInt("type");
									data.msg = jObjChat.getString("msg");
									data.imgtype = jObjChat.getInt("imgtype");
									data.image = jObjChat.getString("image");
									data.regutcdt = jObjChat.getString("regdt");
									mAdapter_ChatMsg.insert(data, i);
								}
							}
							
							mAdapter_ChatMsg.notifyDataSetChanged();
							// Tracks the timestamp of the bottom row. updateExtChatList sends it
							// as PREVDT to ask only for later messages.
							mLastMsgDate = mAdapter_ChatMsg.getItem(mAdapter_ChatMsg.getCount() - 1).regutcdt;	/* 마지막 대화 날짜 */
						}
						
						mCurKey = jobj.getInt("nextkey");
						// Selecting the position equal to the batch size keeps the row that was
						// previously at the top in view, so the list does not jump to the oldest
						// loaded message.
						refreshPreChatListFeature(jAryChatData.length());
						
						// A short page (fewer than mListCnt rows) means the start of the history
						// was reached, so paging stays off.
						if(jAryChatData.length() >= mListCnt)
						{
							PAGENUM = jobj.getInt("prevkey");
							mCanUpdateList = true;
							
						}else
						{
							mCanUpdateList = false;
						}
						
					}catch(Exception e)
					{
						e.printStackTrace();
						// Paging is re-enabled only if nothing was inserted before the failure.
						// With 30 rows before and 30 after, scrolling can retry; if rows were
						// partly inserted, the gate stays closed.
						mCanUpdateList = mAdapter_ChatMsg.getCount() == before;
						AppHelper.showNetworErrorToast(mActivity);
					}
				}
			}
		}).excute();
	}
	
	/* 새로운 채팅 리스트 */
	private void updateExtChatList()
	{
		// Asks for messages after mCurKey and after the timestamp of the last shown row; the
		// timestamp is URL-encoded because it is free text.
		String url = "http://web.chatservice.example/android50/chat_msgextdatelist.jsp?MSTSID=" + mMstSid + "&MBRSID=" + MemberData.getInstance().getMbrSid() + "&OWNER=" + mOwner +
		"&CURKEY=" + mCurKey + "&OFFSET=" + DateHelper.getTimezoneOffset() + "&PREVDT=" + Encoder.urlEncode(mLastMsgDate);
		Logs.Debug("msgextlist.jsp==> " + url);
		new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB()
		{
			@Override
			public void onHttpResult(String strResult)
			{
				if(strResult != null)
				{
					Logs.Debug("msgextlist_result==> " + strResult);
					
					try
					{
						JSONObject jobj = new JSONObject(strResult);
						JSONArray jAryChatData = jobj.getJSONArray("chat");
						
						if((jAryChatData.length() > 0))
						{
							for(int i=0; i<jAryChatData.length(); i++)
							{
								ChatMsgListData data = new ChatMsgListData();
								
								JSONObject jObjChat = jAryChatData.getJSONObject(i);
								
								data.sid = jObjChat.getInt("sid");	/* 0만 날짜 */
								
								if(data.sid == 0)
								{
									data.dateline = jObjChat.getString("dateline");
									// New rows, date separators included, are appended at the
									// bottom in server order.
									mAdapter_ChatMsg.add(data);
									
								}else
								{
									data.type = jObjChat.getInt("type");
									data.msg = jObjChat.getString("msg");
									data.imgtype = jObjChat.getInt("imgtype");
									data.image = jObjChat.getString("image");
									data.regutcdt = jObjChat.getString("regdt");
									mAdapter_ChatMsg.add(data);
								}
							}
							
							mAdapter_ChatMsg.notifyDataSetChanged();
							mLastMsgDate = mAdapter_ChatMsg.getItem(mAdapter_ChatMsg.getCount() - 1).regutcdt;	/* 마지막 대화 날짜 */
							// The list scrolls to the bottom only when something new arrived; an
							// empty reply still advances mCurKey below.
							refreshChatListFeature();
						}
						
						// Runs even for an empty batch, so the next fetch continues from the
						// server's latest key. Parse errors are only printed.
						mCurKey = jobj.getInt("nextkey");
						
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}).excute();
	}
	
	private void refreshPreChatListFeature(int listCnt)
	{
		// Selects the row at the batch size; see updatePreChatList for why this keeps the reader's
		// place.
		mList_ChatMsg.setSelection(listCnt);
	}
		
	/* List 대화내용 스크롤 아래 */
	private void refreshChatListFeature()
	{
		// The jump to the last row is posted with a 100 ms delay instead of running at once. Any
		// exception from the selection is ignored.
		mList_ChatMsg.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					mList_ChatMsg.setSelection(mAdapter_ChatMsg.arItem.size()-1);
					
				}catch(Exception e){}
			}
		}, 100);
	}
	
	
	@Override
	public void onBackPressed()
	{
		finish();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The broadcast receiver is registered only while this screen is in the foreground and
		// unregistered in onPause, so these two calls must stay paired.
		registerReceiver(mBrodReciver, mIntentFilter);
		
		/* 대화 UI Resume */
		if(mPausedChat)
		{
			Logs.Debug("onResumeChat");
			mPausedChat = false;
			
			// After a pause, the list is rebuilt from the newest page: the history cursor is reset
			// and all rows are dropped before reloading. mCurKey is then set again by the reply.
			PAGENUM = 0;
			mAdapter_ChatMsg.clear();
			updatePreChatList();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterReceiver(mBrodReciver);
		// Marks that onResume must reload, because broadcasts received while paused were not
		// delivered here.
		mPausedChat = true;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The static image-edit listener holds an inner callback that refers to this activity.
		// Clearing it stops a later upload from calling into a destroyed screen.
		ImageEditModel.imageEditListner = null;
		
		if(mCountDown != null)
			mCountDown.cancel();
	}
	
	/**
	 * Handles clicks on the screen's buttons by view id. Sending follows the same rules as the
	 * keyboard Send action in onCreate.
	 */
	public void mOnClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_myinfo/* 신고, 차단 */:
				new AlertDialog.Builder(this).setItems(R.array.chatroom_report, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The positions 0, 1 and 2 must match the order of entries in
						// R.array.chatroom_report: report, block (after a confirmation dialog),
						// and leave the chat.
						switch(which)
						{
						case 0:
							doReport();
							break;
						
						case 1:
							new AlertDialog.Builder(mActivity).setMessage(R.string.wanna_block_frd).setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									doBlock();
								}
							}).setNegativeButton(R.string.common_dialog_cancel, null).show();
							break;
							
						case 2:
							doExit();
							break;
						}
					}
				}).show();
				
				break;
				
			case R.id.btn_exitphoto:
				mPopup_Photo.dismiss();
				break;
				
			case R.id.btn_back:
				finish();
				break;
				
			case R.id.btn_sendmsg:
				if(mChatMsg.equals(""))
				{
					Toast.makeText(this, R.string.chat_view_edit_message, Toast.LENGTH_SHORT).show();
					
				}else
				{
					// Needs 100 points locally. When the balance is lower, the shop dialog opens
					// instead, and onActivityResult resends the same text after a successful
					// purchase.
					if(MemberData.getInstance().getPoint() >= 100)
					{
						Toast.makeText(mActivity, String.format(getString(R.string.used_point), 100), Toast.LENGTH_SHORT).show();
						/* first */
						if(mMstSid == 0)
						{
							sendFirstMsg();
							
						}else
						{
							sendMessage();
						}
						
					}else
					{
						onReqPointDialog();	/* goto shop */
					}
				}
				break;
		}
	}
	
	/* 포인트 확인 */
	private void onReqPointDialog()
	{
		View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_request_point, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_point_title);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_point_content);
		LinearLayout btnShop = (LinearLayout) view.findViewById(R.id.btn_shop);
		
		tvTitle.setText(R.string.about);
		tvContent.setText(R.string.req_point);
		
		final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
		
		btnShop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The shop opens only for a member with a positive sid, and the dialog is
				// dismissed either way.
				if(MemberData.getInstance().getMbrSid() > 0)
				{
					startActivityForResult(new Intent(mActivity, ItemShopActivity.class), ACT_INAPP_RESULT_POINT);
				}
				
				dialog.dismiss();
			}
		});
		
		dialog.setView(view);
		dialog.show();
	}
	
	/* 이미지 업로드 */
	private void uploadImage()
	{
		// Uploads the file that the image editor left at ImageEditActivity.FILEPATH_TO_UPLOAD into
		// the current room.
		String url = "http://web.chatservice.example/android50/chat_inputimg.jsp?MSTSID=" + mMstSid + "&MBRSID=" + MemberData.getInstance().getMbrSid() +
		"&OWNER=" + mOwner + "&FRDSID=" + mFrdSid;
		Logs.Debug("chat_inputimg.jsp==> " + url);
		new DataThreadImageWorker.Builder(mActivity, url, ImageEditActivity.FILEPATH_TO_UPLOAD).setCallBack(new DataThreadImageWorker.DataThreadCB()
		{
			@Override
			public void onHttpResult(String strResult)
			{
				Logs.Debug("chat_inputimg_result==> " + strResult);
				
				if(strResult != null)
				{
					try
					{
						JSONObject jobj = new JSONObject(strResult);
						
						int result = jobj.getInt("result");
						
						/* result == 1 : upload success */
						if(result == 1)
						{
							// On a result of 1, the new photo row is pulled in through the
							// new-message path, and the shared edit instance's bitmap is recycled
							// and released so the next edit starts fresh.
							updateExtChatList();
							
							/* fresh every static ImageEdit Object for image post edit */
							ImageEditModel.staticImgEditInstance.recycleBitmap();
							ImageEditModel.staticImgEditInstance = null;
							
						}else
						{
							Toast.makeText(mActivity, R.string.photo_uploaded_fail, Toast.LENGTH_SHORT).show();	
						}
					
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}							
			}
		}).excute();
	}
	
	/* 사진 카메라 촬영 권한 */
	private void onPhotoPermissionDialog()
	{
		int permissionGalleryRead = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
		int permissionGalleryWrite = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int permissionCamera = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
		
		// On Android M or later, the explanation dialog is shown if both storage permissions are
		// denied or if the camera is denied. For example, read granted, write denied and camera
		// granted goes straight to the editor.
		if (((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionGalleryRead == PackageManager.PERMISSION_DENIED) /* Gallery */ &&
				(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionGalleryWrite == PackageManager.PERMISSION_DENIED)) ||
					(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCamera == PackageManager.PERMISSION_DENIED) /* Camera */)
		{
			final View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_permission, null);
			final LinearLayout btnDone = (LinearLayout) view.findViewById(R.id.btn_done);
			ImageView imgPermission = (ImageView) view.findViewById(R.id.img_permission);
			imgPermission.setImageResource(R.drawable.permission_camera);
			
			final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
			// The dialog cannot be dismissed by tapping outside, so the user has to press the
			// button that requests the permissions.
			dialog.setCanceledOnTouchOutside(false);
			
			btnDone.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					getPhotoPermission();
					dialog.dismiss();
				}
			});
			
			dialog.setView(view);
			dialog.show();
			
		}else
		{
			// The editor is told it is editing a chat image before it starts. The finish listener
			// is installed right after startActivity, which returns before the editor runs, so the
			// listener is in place when the editor finishes.
			ImageEditModel.IMAGEEDITACTIVITY_ACTIONTYPE = ImageEditModel.IMAGEEDITACTIVITY_ACTIONTYPE_CHATIMAGE;
			startActivity(new Intent(mActivity, ImageEditActivity.class));
			
			ImageEditModel.imageEditListner = new ImageEditModel.onImageEditPostWorkFinished()
			{
				@Override
				public void onFinished()
				{
					Logs.Debug("Chat Image Uploaded");
					
					uploadImage();
				}
			};
		}
	}
	
	private void getPhotoPermission()
	{
		// All three permissions are requested together; the callback below checks each of them
		// again before opening the editor.
		String sPermissions[] = {
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA
		};
		
		mPermissionRequest = new PermissionRequest(mActivity);
		mPermissionRequest.getPermission(sPermissions, new com.garderen.frendy2.util.PermissionRequest.Response()
		{
			@Override
			public void permissionResult(boolean result)
			{
				// The editor opens only when the helper reports success and camera, read and write
				// are each granted. Otherwise a toast is shown.
				if(result && (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) &&
						(ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
							(ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
				{
					ImageEditModel.IMAGEEDITACTIVITY_ACTIONTYPE = ImageEditModel.IMAGEEDITACTIVITY_ACTIONTYPE_CHATIMAGE;
					Intent intent = new Intent(mActivity, ImageEditActivity.class);
					startActivity(intent);
					
					ImageEditModel.imageEditListner = new ImageEditModel.onImageEditPostWorkFinished()
					{
						@Override
						public void onFinished()
						{
							Logs.Debug("Chat Image Uploaded");
							
							uploadImage();
						}
					};
					
				}else
				{
					Toast.makeText(mActivity, "사용자 인증 정보를 가져오지 못했습니다", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
		
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Forwards the system's permission reply to the helper created in getPhotoPermission,
		// which then calls its Response callback.
		mPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	
	/* 첫 채팅 보냄 - 채팅방 생성 */
	private void sendFirstMsg()
	{
		// Sent only when mMstSid is 0. The server creates the room from the member, the partner
		// and the first message, and returns the room fields parsed below.
		String url = "http://web.chatservice.example/android50/chat_sendmsg.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&FRDSID=" + mFrdSid + "&MBRNICK=" +
				Encoder.urlEncode(MemberData.getInstance().getMbrNick()) + "&MSG=" + Encoder.urlEncode(mChatMsg);
		Logs.Debug("chat_sendmsg.jsp==> " + url);
		new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB()
		{
			@Override
			public void onHttpResult(String strResult)
			{
				if(strResult != null)
				{
					Logs.Debug("chat_sendmsg_result==> " + strResult);
					
					try
					{
						JSONObject jobj = new JSONObject(strResult);
						
						mMstSid = jobj.getInt("mstsid");
						mOwner = jobj.getInt("owner");
						mReadflag = jobj.getInt("readflag");
						mLastmsg = jobj.getString("lastmsg");
						mMsgUtcdt = jobj.getString("msgutcdt");
						
						// A positive room id means the room was created, so the history, now
						// including the first message, is loaded and the points are charged with
						// type 9.
						if(mMstSid > 0)	/* 채팅방 생성 */
						{
							updatePreChatList();
							setPoint(9);
							
						}else
						{
							AppHelper.showNetworErrorToast(mActivity);
						}
						
					}catch(Exception e)
					{
						e.printStackTrace();
						AppHelper.showNetworErrorToast(mActivity);
						// Returning here skips clearing the input, so the unsent text stays for
						// another try.
						return;
					}
				}
				
				// Also runs when strResult is null. Clearing the box fires the TextWatcher, which
				// resets mChatMsg to empty and restores the empty send-button background.
				mEdit_ChatMsg.setText("");	/* 메시지 전송 완료후 메시지 전송 EditView 초기화 */
			}
		}).excute();
	}
	
	/* 채팅 연속 */
	private void sendMessage()
	{
		String url = "http://web.chatservice.example/android50/chat_inputmsg.jsp?MSTSID=" + mMstSid + "&MBRSID=" + MemberData.getInstance().getMbrSid() +
				"&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick()) + "&OWNER=" + mOwner +
				"&FRDSID=" + mFrdSid + "&MSG=" + Encoder.urlEncode(mChatMsg);
		Logs.Debug("chat_msg.jsp==> " + url);
		new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB()
		{
			@Override
			public void onHttpResult(String strResult)
			{
				if(strResult != null)
				{
					Logs.Debug("chat_msg_result==> " + strResult);
					
					try
					{
						JSONObject jobj = new JSONObject(strResult);
						
						int result = jobj.getInt("result");
						
						// A result of 0 leaves the screen unchanged. A result of -1 means the
						// partner has left, so a modal dialog closes the screen. Any other value
						// counts as sent: new messages are fetched and points charged.
						if(result != 0)
						{
							if(result == -1)
							{
								new AlertDialog.Builder(mActivity).setCancelable(false).setMessage("상대방이 채팅을 종료하였습니다").setPositiveButton("예", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										finish();
									}
								}).show();
								
							}else
							{
								updateExtChatList();
								setPoint(9);
							}
						}
						
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
				// Unlike sendFirstMsg, this clears the input on every path, including parse
				// errors.
				mEdit_ChatMsg.setText("");	/* 메시지 전송 완료후 메시지 전송 EditView 초기화 */
			}
		}).excute();
	}
	
	/* 포인트 차감 */
	private void setPoint(int type)
	{
		// TYPE identifies the charge to the server. The reply's result is the new balance, stored
		// locally so the next 100-point check uses it.
		String url = "http://web.chatservice.example/android50/set_mbrpoint.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&TYPE=" + type;
		Logs.Debug("set_mbrpoint.jsp==> " + url);
		new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB()
		{
			@Override
			public void onHttpResult(String strResult)
			{
				Logs.Debug("set_mbrpoint_result==> " + strResult);
				
				if(strResult != null)
				{
					try
					{
						JSONObject jobj = new JSONObject(strResult);
						
						int result = jobj.getInt("result");
						
						/* -1이면 에러~! */
						if(result > -1)
						{
							MemberData.getInstance().setPoint(result);
							Logs.Debug("포인트 차감 완료 ================== 남은포인트 : " + MemberData.getInstance().getPoint());
							
						}else
						{
							AppHelper.showNetworErrorToast(mActivity);
						}
						
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}).setProgressUsage(false).excute();
	}
	
	
	/* Report 신고 */
	private void doReport()
	{
		// The report type and cause are fixed at 14 and 0, and the room id is passed as EXTSID.
		String url = "http://web.chatservice.example/android50/reg_report.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&FRDSID=" + mFrdSid +
				"&EXTSID=" + mMstSid + "&RPTYPE=14&CAUSE=0";
		Logs.Debug("reg_report.jsp==> " + url);
		new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB()
		{
			@Override
			public void onHttpResult(String strResult)
			{
				Logs.Debug("reg_report_result==> " + strResult);
				
				if(strResult != null)
				{
					/*
					 * 결과(1=성공적으로 신고 되었읍니다, 2=이미 신고하신 대상(회원)입니다, 그 외=에러발생)
					 */
					
					try
					{
						JSONObject jobj = new JSONObject(strResult);
						
						int result = jobj.getInt("result");
						
						if(result == 1)
						{
							Toast.makeText(getApplicationContext(), R.string.success_report, Toast.LENGTH_SHORT).show();
							
						}else if(result == 2)
						{
							Toast.makeText(getApplicationContext(), R.string.already_reported, Toast.LENGTH_SHORT).show();
							
						}else
						{
							Toast.makeText(getApplicationContext(), "Network failed. Please try again!", Toast.LENGTH_SHORT).show();
						}
						
					}catch(Exception e)
					{
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), R.string.common_server_network_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}).excute();
	}
	
	/* Block 차단 */
	private void doBlock()
	{
		String url = "http://web.chatservice.example/android50/reg_rejectfrd.jsp?MBRSID=" + MemberData.getInstance().getMbrSid() + "&FRDSID=" + mFrdSid;
		Logs.Debug("reg_rejectfrd.jsp==> " + url);
		new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB()
		{
			@Override
			public void onHttpResult(String strResult)
			{
				Logs.Debug("reg_rejectfrd_result==> " + strResult);
				
				if(strResult != null)
				{
					/*
					 * 결과(1=성공적으로 차단 되었읍니다, –1=이미 차단된 대상입니다, 그 외=에러발생)
					 */
					
					try
					{
						JSONObject jobj = new JSONObject(strResult);
						
						int result = jobj.getInt("result");
						
						if(result == 1)
						{
							Toast.makeText(getApplicationContext(), R.string.success_block, Toast.LENGTH_SHORT).show();
							// Blocking closes the chat both on success and when the partner was
							// already blocked; any other result keeps the screen open.
							finish();
							
						}else if(result == -1)
						{
							Toast.makeText(getApplicationContext(), R.string.already_block, Toast.LENGTH_SHORT).show();
							finish();
							
						}else
						{
							Toast.makeText(getApplicationContext(), "Network failed. Please try again!", Toast.LENGTH_SHORT).show();
						}
						
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}).excute();
	}
	
	/* 채팅 종료 */
	private void doExit()
	{
		String url = "http://web.chatservice.example/android50/chat_out.jsp?MSTSID=" + mMstSid + "&MBRNICK=" + Encoder.urlEncode(MemberData.getInstance().getMbrNick()) +
				"&FRDSID=" + mFrdSid;
		Logs.Debug("chat_out.jsp==> " + url);
		new DataThreadFetcher.Builder(mActivity, url).setCallBack(new DataThreadFetcher.DataThreadCB()
		{
			@Override
			public void onHttpResult(String strResult)
			{
				Logs.Debug("chat_out_result==>" + strResult);
				
				if(strResult != null)
				{
					try
					{
						JSONObject jobj = new JSONObject(strResult);
						
						// The screen closes on any parsed result and only the toast differs; a
						// null reply or a parse error keeps it open.
						if(jobj.getInt("result") == 1)
						{
							Toast.makeText(mActivity, R.string.exit_chatting_seccess, Toast.LENGTH_SHORT).show();
							finish();
							
						}else
						{
							Toast.makeText(mActivity, R.string.exit_chatting_failed, Toast.LENGTH_SHORT).show();
							finish();
						}
						
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}).excute();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
				
		/* 결제 성공 후 - point */
		switch(requestCode)
		{
			case ACT_INAPP_RESULT_POINT:
				// Only a successful purchase resends the stored mChatMsg. The room state decides
				// between creating the room and posting into it, as in the send paths.
				if(resultCode == RESULT_OK)
				{
					if(mMstSid == 0)
					{
						sendFirstMsg();
						
					}else
					{
						sendMessage();
					}
				}
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Timestamp of the newest shown row, updated after each batch. It starts empty, before any
	 * message has loaded.
	 */
	private String mLastMsgDate = "";
	
	private BroadcastReceiver mBrodReciver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			/*
			 * mbrsid : 상대방 멤버 sid
			 * mstsid : 채팅방 sid
			 * type : 100:채팅메시지수신, 101:채팅종료, 300:시스템메시지수신
			 * msg : 메시지 내용
			 */
						
			int mbrsid = (intent.getExtras().getString("mbrsid") != null) ? Integer.parseInt(intent.getExtras().getString("mbrsid").trim()) : -1;
			// Numeric extras arrive as strings and are trimmed before parsing; mbrsid falls back
			// to -1 and is only logged.
			int mstsid = Integer.parseInt(intent.getExtras().getString("mstsid").trim());
			int type = Integer.parseInt(intent.getExtras().getString("type").trim());
			String msg = intent.getExtras().getString("msg");
			
			Logs.Debug("ChatView_Receive");
			
			Logs.Debug("mbrsid: " + mbrsid);
			Logs.Debug("mstsid: " + mstsid);
			Logs.Debug("type: " + type);
			Logs.Debug("message: " + msg);
			
			switch(type)
			{
				/* 채팅 메시지 수신 */
				case 100:
					// A message for this room is fetched into the list; messages for other rooms
					// only raise a toast with their text.
					if(mstsid == mMstSid)	/* 현재 채팅방 */
					{
						updateExtChatList();
						
					}else
					{
						AppHelper.showToast(mActivity, msg);
					}
					
					break;
					
				/* 시스템 메시지 수신 */
				case 300:
					AppHelper.showToast(mActivity, msg);
					break;
					
				/* 채팅 종료 */
				case 101:
					// An end notice for this room shows a non-cancelable dialog whose OK closes
					// the screen; end notices for other rooms only raise a toast.
					if(mstsid == mMstSid)
					{
						new AlertDialog.Builder(ChatViewActivity.this).setCancelable(false).
							setMessage(R.string.chat_view_out_message).setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								finish();
							}
						}).show();
						
					}else
					{
						AppHelper.showToast(mActivity, msg);
					}
					
					break;
			}
		}
	};
	
	private void onProfileView()
	{
		Intent intent = new Intent(mActivity, PagerProfileActivity.class);
		// Opens the partner's profile using the profile object received in the launching Intent.
		intent.putExtra("data", mData.mProfInfo);
		startActivity(intent);
	}
	
	private void onTranslation(String msg)
	{
		// In debug builds the translation page always opens. Otherwise it opens only as the
		// existing check below allows. Either way, the target language is the member's language in
		// lower case.
		if(AppProperties.IsDebug)
		{
			Intent intent = new Intent(mActivity, TranslateViewActivity.class);
			intent.putExtra("url", AppHelper.getTranslationUrl(MemberData.getInstance().getMbrLanguage().toLowerCase(), msg));
			startActivity(intent);
			
		}else
		{
			/* translate only when the friend's country differs from the member's */
			if(!mData.mProfInfo.country.equals(MemberData.getInstance().getMbrCountry()))
			{
				Intent intent = new Intent(mActivity, TranslateViewActivity.class);
				intent.putExtra("url", AppHelper.getTranslationUrl(MemberData.getInstance().getMbrLanguage().toLowerCase(), msg));
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Row adapter for the chat list. Each row's layout holds three blocks, and getView shows
	 * exactly one of them for date, partner and own rows.
	 */
	class ChatMsgListAdapter extends ArrayAdapter<ChatMsgListData>
	{
		Context maincon;
		LayoutInflater inflater;
		int layout;
		/**
		 * The same list that was handed to the ArrayAdapter constructor, so it always matches what
		 * the adapter displays.
		 */
		ArrayList<ChatMsgListData> arItem;
		DataConversion conversion;
		
		public ChatMsgListAdapter(Context context, int alayout, ArrayList<ChatMsgListData> aarItem)
		{
			super(context, alayout, aarItem);
			maincon = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = alayout;
			arItem = aarItem;
			conversion = new DataConversion();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			final ChatMsgViewHolder viewHolder;
			
			// Recycled views keep their holder in the tag, so findViewById runs only once per
			// inflated row.
			if(view == null)
			{
				view = inflater.inflate(layout, parent, false);
				viewHolder = new ChatMsgViewHolder();
				
				viewHolder.view_receiver = (LinearLayout) view.findViewById(R.id.view_receiver);
				viewHolder.img_receiverProf = (ImageView) view.findViewById(R.id.img_receiversetphoto);
				
				viewHolder.img_receiverImg = (ImageView) view.findViewById(R.id.img_receivermsg);
				viewHolder.text_receiverMsg = (TextView) view.findViewById(R.id.text_receivermsg);
				viewHolder.text_receiverRegDate = (TextView) view.findViewById(R.id.text_receiverregdate);
				
				viewHolder.view_sender = (RelativeLayout) view.findViewById(R.id.view_sender);
				viewHolder.img_senderImg = (ImageView) view.findViewById(R.id.img_sendermsg);
				viewHolder.text_senderMsg = (TextView) view.findViewById(R.id.text_sendermsg);
				viewHolder.text_senderRegDate = (TextView) view.findViewById(R.id.text_senderregdate);
				
				viewHolder.view_system = (RelativeLayout) view.findViewById(R.id.view_system);
				viewHolder.txt_sysmessge = (TextView) view.findViewById(R.id.txt_sysmessage);
				
				view.setTag(viewHolder);
				
			}else
			{
				viewHolder = (ChatMsgViewHolder) view.getTag();
			}
			
			// Any sid below 1 is drawn as a centered date line, hiding both message blocks.
			if(arItem.get(position).sid < 1)
			{
				viewHolder.view_receiver.setVisibility(View.GONE);
				viewHolder.view_sender.setVisibility(View.GONE);
				viewHolder.view_system.setVisibility(View.VISIBLE);
				
				viewHolder.txt_sysmessge.setText(arItem.get(position).dateline);
				
				/* 상대방의 대화 (receiver) */
			}else if(arItem.get(position).type == 0)
			{
				viewHolder.view_receiver.setVisibility(View.VISIBLE);
				viewHolder.view_sender.setVisibility(View.GONE);
				viewHolder.view_system.setVisibility(View.GONE);
				
				// A photo path containing the default-image marker loads the bundled drawable
				// instead of fetching a remote file; both are cropped to a circle.
				if(mPhoto.contains("img_photo_default"))
				{
					Glide.with(mActivity).load(R.drawable.img_photo_default).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(viewHolder.img_receiverProf);
				}else{
					Glide.with(mActivity).load(mPhoto).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(viewHolder.img_receiverProf);
				}
				viewHolder.img_receiverProf.setPadding(2, 2, 2, 2);
				// Tapping the partner's avatar opens their profile.
				viewHolder.img_receiverProf.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onProfileView();
					}
				});
				
				if(arItem.get(position).imgtype == 0)
				{
					viewHolder.text_receiverMsg.setVisibility(View.VISIBLE);
					viewHolder.img_receiverImg.setVisibility(View.GONE);
					
					viewHolder.text_receiverMsg.setText(arItem.get(position).msg);
					viewHolder.text_receiverMsg.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Only non-empty text is sent to translation. The position is captured
							// as final, so the listener reads the row this view was bound to.
							if(!arItem.get(position).msg.equals(""))
							{
								onTranslation(arItem.get(position).msg);
							}
						}
					});
					
				}else
				{
					viewHolder.text_receiverMsg.setVisibility(View.GONE);
					viewHolder.img_receiverImg.setVisibility(View.VISIBLE);
					
					// Photo rows show the stored image as given; a tap on the row opens the
					// full-size version in the popup.
					Glide.with(mActivity).load(arItem.get(position).image).fitCenter().into(viewHolder.img_receiverImg);
				}
				
				try
				{
					// The relative time comes from the row's timestamp; if DateHelper throws, the
					// time is left blank instead of breaking the row.
					viewHolder.text_receiverRegDate.setText(DateHelper.getChatJustTimeLapse(arItem.get(position).regutcdt));
					
				}catch(Exception e){ viewHolder.text_receiverRegDate.setText(""); }
				
				/* 나의 대화 (sender) */
			}else if(arItem.get(position).type == 1)
			{
				viewHolder.view_receiver.setVisibility(View.GONE);
				viewHolder.view_sender.setVisibility(View.VISIBLE);
				viewHolder.view_system.setVisibility(View.GONE);
				
				viewHolder.text_senderMsg.setText(arItem.get(position).msg);
				
				// Own rows use imgtype like partner rows but have no avatar and no
				// tap-to-translate.
				if(arItem.get(position).imgtype == 0)
				{
					viewHolder.text_senderMsg.setVisibility(View.VISIBLE);
					viewHolder.img_senderImg.setVisibility(View.GONE);
					
					viewHolder.text_senderMsg.setText(arItem.get(position).msg);
					
				}else
				{
					viewHolder.text_senderMsg.setVisibility(View.GONE);
					viewHolder.img_senderImg.setVisibility(View.VISIBLE);
					
					Glide.with(mActivity).load(arItem.get(position).image).fitCenter().into(viewHolder.img_senderImg);
				}
				
				try
				{
					viewHolder.text_senderRegDate.setText(DateHelper.getChatJustTimeLapse(arItem.get(position).regutcdt));
					
				}catch(Exception e){ viewHolder.text_senderRegDate.setText(""); }
			}
			return view;
		}
	}
	
	/**
	 * One chat-list row, filled from the JSON in the list fetches. Rows with sid 0 use only
	 * dateline; message rows use the other fields.
	 */
	public class ChatMsgListData
	{
		public int sid;
		public int type;	/* 0=in_msg(상대 대화), 1=out_msg(내 대화) */
		public String msg;
		public int imgtype;	/* 0=텍스트, 0보다 크면 사진(image 존재) */
		public String image;
		/**
		 * Message time string from the server's regdt field. It feeds the relative-time label and
		 * becomes mLastMsgDate when the row is the last one.
		 */
		public String regutcdt;
		public String dateline;
	}
	
	/**
	 * Caches one row's views. view_receiver, view_sender and view_system are the three alternative
	 * blocks that getView toggles.
	 */
	class ChatMsgViewHolder
	{
		LinearLayout view_receiver;
		ImageView img_receiverProf;
		
		ImageView img_receiverImg;
		TextView text_receiverMsg;
		TextView text_receiverRegDate;
		
		RelativeLayout view_sender;
		ImageView img_senderImg;
		TextView text_senderMsg;
		TextView text_senderRegDate;
		
		RelativeLayout view_system;/* 시스템 메시지(날짜) */
		TextView txt_sysmessge;
	}
}
