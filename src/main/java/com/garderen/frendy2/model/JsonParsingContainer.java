/*
 * Holds the parsed form of each kind of server JSON response the app reads, one reusable holder
 * object per response kind. A caller takes the matching holder from this container, passes it the
 * response's JSONObject, then checks its JsonError flag before reading the public fields. Each
 * parse method copies values key by key into public fields, rebuilding arrays of small record
 * objects for list responses. Holders are reused, so each call overwrites what an earlier call
 * stored. A failed call keeps whatever the previous call left in every field it did not reach.
 */
package com.garderen.frendy2.model;

import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsing 된 Json Data 컨테이너
 */
public class JsonParsingContainer {
	/**
	 * Every holder below is a non-static inner class, so it can only be created through an
	 * instance of this container. The constructor builds one of each, and callers keep reusing
	 * that same object for later responses.
	 */
	public MemberData mMemberInfo;
	public NotMemberData mNotMemberInfo;
	public QuickChatList mQuickChatList;
	public MbrPhotoList mMbrPhotoData;
	public NoticeList mNoticeListData;
	public ChatList mChatData;
	public ChatMsgList mChatMsgData;
	public ChargeList mChargeList;
	public ChoiceProfile mChoiceProfile;				// 선택받은 손님 Profile
	public SearchResult mSearchResult;
	public UploadMbrPhotoResult mUploadMbrPhotoResult;
	public VsChoiceStartList mVsChoiceStartData;
	public VsChoiceOnGoingList mVsChoiceOnGoingData;
	public ChoiceDetailList mChoiceDetailData;
	public ListChoiceActionList mListChoiceAction;
	public RankingList mRankingList;
	
	/**
	 * Each holder is created here, so none of these fields is null after construction. The array
	 * fields inside the holders stay null until their parse method has run at least once.
	 */
	public JsonParsingContainer() {
		mMemberInfo = new MemberData();
		mNotMemberInfo = new NotMemberData();
		mQuickChatList = new QuickChatList();
		mMbrPhotoData = new MbrPhotoList();
		mNoticeListData = new NoticeList();
		mChatData = new ChatList();
		mChatMsgData = new ChatMsgList();
		mChargeList = new ChargeList();
		mChoiceProfile = new ChoiceProfile();
		mSearchResult = new SearchResult();
		mUploadMbrPhotoResult = new UploadMbrPhotoResult();
		mVsChoiceStartData = new VsChoiceStartList();
		mVsChoiceOnGoingData = new VsChoiceOnGoingList();
		mChoiceDetailData = new ChoiceDetailList();
		mListChoiceAction = new ListChoiceActionList();
		mRankingList = new RankingList();
	}
	
	/**
	 * 내정보 가져오는 1st 쿼리 결과 Data
	 */
	public class MemberData {
		/**
		 * Set only at the end of a parse: false when every read succeeded, true when a
		 * JSONException was caught. Before the first parse it holds the boolean default, false.
		 */
		public boolean JsonError;

		public int mMbrSid;
		public String mFlag;
		public String mNick;
		public String mEmail;
		public String mCountry;
		public int mSex;
		public String mBirth;
		public int mAge;
		public int mRegion;
		public String mLanguage;
		public String mIntro;
		public String mProfImg;
		public String mPush;
		public int mChatCnt;
		/**
		 * Stays null until a parse reaches the pushid read. A parse that throws before that point
		 * leaves the previous value in place.
		 */
		public String mPushId = null;

		public int mUpdate;
		public String mUpdateMsg;
		public String mCurver;

		public int mPopNotice;
		public String mNoticeTitle;
		public String mNoticeContent;

		public int mNewNotice;

		public String mRegDate;
		public int mVuser;
		public int mInterCnt;
		public int mPoint;
		public int mChatSetting;
		public int mCheckIn;

		public MemberData() {
		}

		/**
		 * Reads keys in the order written and overwrites fields as it goes. getInt and getString
		 * throw JSONException for a missing key, so the first absent key stops the parse. For
		 * example, if birth is missing, mMbrSid through mSex hold new values, while mBirth onward
		 * keep what the previous call left.
		 */
		public void JsonParsingOfData(JSONObject _mainJsonObject, Geocoder _oGeocoder) {
			try {
				// getInt also accepts a numeric string such as "1" and converts it, so these keys
				// may arrive as JSON numbers or as numeric strings.
				mUpdate = _mainJsonObject.getInt("update");						    // 업데이트 유무
				mUpdateMsg = _mainJsonObject.getString("updatemsg");				    // 업데이트 메시지
				mCurver = _mainJsonObject.getString("curver");							// 최신 업데이트 버전
				mPopNotice = _mainJsonObject.getInt("popnotice");				        // 중요 공지 유무
				// Title and content are read only when popnotice is positive. With 0 or a negative
				// value, both fields keep earlier values: null on the first parse, or text from an
				// earlier response.
				if (mPopNotice > 0) {
					mNoticeTitle = _mainJsonObject.getString("notititle");				// 중요 공지 타이틀
					mNoticeContent = _mainJsonObject.getString("noticontent");			// 중요 공지  내용
				}
				mMbrSid = _mainJsonObject.getInt("mbrsid");								// 회원 시드
				mEmail = _mainJsonObject.getString("email");							// 회원  Email
				mProfImg = _mainJsonObject.getString("profimg");						// 회원 프로필 사진 URL
				mCountry = _mainJsonObject.getString("country");						// 회원 국가명
				mNick = _mainJsonObject.getString("nick");								// 회원 닉네임
				mSex = _mainJsonObject.getInt("sex");									// 회원 성별
				mBirth = _mainJsonObject.getString("birth");							// 회원 생년월일
				mAge = _mainJsonObject.getInt("age");									// 회원 나이
				mRegion = _mainJsonObject.getInt("region");								// 회원 지역
				mLanguage = _mainJsonObject.getString("language");						// 회원 언어
				mFlag = _mainJsonObject.getString("national");							// 회원 플래그
				mIntro = _mainJsonObject.getString("greeting");							// 회원 인사쿨라
				mRegDate = _mainJsonObject.getString("regdt");							// 가입일
				mPush = _mainJsonObject.getString("push");								// 회원 푸쉬 설정 ON/OFF
				mChatCnt = _mainJsonObject.getInt("chatcnt");							// 회원 채팅관련 Count
				mPushId = _mainJsonObject.getString("pushid");							// 푸쉬ID
				mVuser = _mainJsonObject.getInt("vuser");								// 회원 정보 공개 여부
				mInterCnt = _mainJsonObject.getInt("intercnt");							// 관심 받은 수
				mPoint = _mainJsonObject.getInt("point");								// 포인트
				mChatSetting = _mainJsonObject.getInt("chatsetting");					// 채팅 설정
				mCheckIn = _mainJsonObject.getInt("checkin");							//  체크인 여부


				// Reached only after every key above was read without an exception.
				JsonError = false;
			} catch (JSONException e) {
				// The exception is logged and swallowed, so callers learn of the failure only
				// through JsonError.
				e.printStackTrace();
				JsonError = true;
			}
		}
	}
	
	/**
	 *  비회원용 데이터
	 */
	public class NotMemberData {
		public boolean JsonError;

		public int mUpdate;
		public String mUpdateMsg;
		public String mCurver;

		public int mPopNotice;
		public String mNoticeTitle;
		public String mNoticeContent;

		public int mNewNotice;

		public int mMbrSid;
		/* DB에서 사용자의 설정 언어를 가져오는경우 사용하는 변수 */
		public String mLanguage;
		public String mProfImg;

		/**
		 * Parses the smaller non-member response. A missing required key stops it partway, just as
		 * in MemberData.
		 */
		public void JsonParsingOfData(JSONObject _mainJsonObject, Geocoder _oGeocoder) {
			try {
				mUpdate = _mainJsonObject.getInt("update");
				mUpdateMsg = _mainJsonObject.getString("updatemsg");
				mCurver = _mainJsonObject.getString("curver");
				// Unlike the member parse, this uses optInt. A missing or non-numeric popnotice
				// yields 0 instead of throwing, which then skips the notice reads below.
				mPopNotice = _mainJsonObject.optInt("popnotice");
				if (mPopNotice > 0) {
					mNoticeTitle = _mainJsonObject.getString("notititle");
					mNoticeContent = _mainJsonObject.getString("noticontent");
				}
				// mbrsid, language and profimg are still required. If any is missing, JsonError
				// becomes true even though the update fields above were already stored.
				mMbrSid = _mainJsonObject.getInt("mbrsid");
				mLanguage = _mainJsonObject.getString("language");
				mProfImg = _mainJsonObject.getString("profimg");

				JsonError = false;

			} catch (JSONException e) {
				e.printStackTrace();
				JsonError = true;
			}
		}
	}
	
	/**
	 * 빠른채팅에서 사진 올린 사람 리스트
	 */
	public class QuickChatList {	
			public boolean JsonError;

	        /**
	         * Null until the first parse, then replaced by a new array on every call, so an array
	         * reference a caller already holds is not changed by a later parse.
	         */
	        public QuickChatListData[] mQuickChatListData;
	        public int mNextKey;
	        public int mPermitNum;


	        /**
	         * Builds a fresh array sized to the photo array and fills each slot from the JSON
	         * element at the same index. The paging values nextkey and permit are read only after
	         * the whole array has parsed.
	         */
	        public void JsonParsingOfData(JSONObject _mainJsonObject, Geocoder _oGeocoder) {
	            JSONArray jsonArray;

	            try {
	                jsonArray = _mainJsonObject.getJSONArray("photo");

	                // The field is replaced before the loop runs. If an element fails partway, the
	                // field holds an array whose later slots are null, and the slot being filled
	                // may be only partly set. An empty photo array gives a zero-length array, not
	                // null.
	                mQuickChatListData = new QuickChatListData[jsonArray.length()];
	                for (int i = 0; i < mQuickChatListData.length; i++) {
	                    mQuickChatListData[i] = new QuickChatListData();

	                    // Each field read calls getJSONObject(i) again. An element that is not an
	                    // object throws on this first read, before any field of its slot is set.
	                    mQuickChatListData[i].mPhotoSid = jsonArray.getJSONObject(i).getInt("sid");
	                    mQuickChatListData[i].mStrImgUrl = jsonArray.getJSONObject(i).getString("chatimg");
	                    mQuickChatListData[i].mStrIntro = jsonArray.getJSONObject(i).getString("intro");
	                    mQuickChatListData[i].mAddress = jsonArray.getJSONObject(i).getString("addr");
	                    mQuickChatListData[i].mDistance = jsonArray.getJSONObject(i).getInt("distance");
	                    mQuickChatListData[i].mMbrsid = jsonArray.getJSONObject(i).getInt("mbrsid");
	                    mQuickChatListData[i].mIsoCode = jsonArray.getJSONObject(i).getString("isocode");
	                    mQuickChatListData[i].mSex = jsonArray.getJSONObject(i).getInt("sex");
	                    mQuickChatListData[i].mNick = jsonArray.getJSONObject(i).getString("nick");
	                    mQuickChatListData[i].mAge = jsonArray.getJSONObject(i).getInt("age");
	                    mQuickChatListData[i].mNational = jsonArray.getJSONObject(i).getString("national");
	                }

	                // If the array parse fails, these two keep their previous values, because the
	                // exception jumps past them.
	                mNextKey = _mainJsonObject.getInt("nextkey");
	                mPermitNum = _mainJsonObject.getInt("permit");
	                JsonError = false;

	            } catch (JSONException e) {
	                e.printStackTrace();
	                JsonError = true;
	            }
	        }

	        /**
	         * Record for one quick chat photo entry. Only the loop above creates it, through the
	         * enclosing QuickChatList instance.
	         */
	        public class QuickChatListData {
	            public int mPhotoSid;			// 사진 시드
	            public String mStrImgUrl;	    // 빠른채팅 이미지
	            public String mStrIntro;	    // 인사쿨라
	            public String mAddress;         // 주소
	            public int mDistance;         // 거리
	            public int mMbrsid;             // 회원시드
	            public String mIsoCode;         // 플래그
	            public int mSex;                // 성별
	            public String mNick;            // 닉네임
	            public int mAge;                // 나이 
	            public String mNational;        // 국가 명
	        }		
	}

	/**
	 * 회원사진 Json Data
	 */
	public class MbrPhotoList {
		public boolean JsonError;

		public MbrPhotoListData[] mMbrPhotoListData;
		
		/**
		 * Uses the same array-rebuilding pattern as the quick chat list but reads no paging keys,
		 * so JsonError depends only on the photo array and its elements.
		 */
		public void JsonParsingOfData(JSONObject _mainJsonObject, Geocoder _oGeocoder) {
			JSONArray jsonArray;

			try {
				jsonArray = _mainJsonObject.getJSONArray("photo");

				mMbrPhotoListData = new MbrPhotoListData[jsonArray.length()];
				for (int i = 0; i < mMbrPhotoListData.length; i++) {
					mMbrPhotoListData[i] = new MbrPhotoListData();

					mMbrPhotoListData[i].mSid = jsonArray.getJSONObject(i).getInt("sid");
					mMbrPhotoListData[i].mUrl = jsonArray.getJSONObject(i).getString("chatimg");
					mMbrPhotoListData[i].mProfPhoto = jsonArray.getJSONObject(i).getInt("sid");
					mMbrPhotoListData[i].mIntro = jsonArray.getJSONObject(i).getString("intro");
					mMbrPhotoListData[i].mAddr = jsonArray.getJSONObject(i).getString("addr");
					mMbrPhotoListData[i].mRegutcdt = jsonArray.getJSONObject(i).getString("regutcdt");
				}

				JsonError = false;

			} catch (JSONException e) {
				e.printStackTrace();
				JsonError = true;
			}
		}

		public class MbrPhotoListData {
			public int mSid;			// 이미지 시드
			public String mUrl;	        // 이미지 URL
			public int mProfPhoto;		// 프로필 이미지 여부
			public String mIntro;       // 사진설명
            public String mAddr;        // 사진 추가시 주소
            public String mRegutcdt;    // 사진 업로드 날짜

			public MbrPhotoListData() {}
		}
	}

	/**
	 * 공지 사항 Json Data
	 */
	public class NoticeList {
		public boolean JsonError;
		
		public NoticeListData[] mNoticeListData;

		/**
		 * Rebuilds the notice array from the notice key. Each element needs title, content and
		 * regdate. A missing one stops the loop and sets JsonError.
		 */
		public void JsonParsingOfData(JSONObject _mainJsonObject, Geocoder _oGeocoder) {
			JSONArray jsonArray;

			try {
				jsonArray = _mainJsonObject.getJSONArray("notice");

				mNoticeListData = new NoticeListData[jsonArray.length()];
				for (int i = 0; i < mNoticeListData.length; i++) {
					mNoticeListData[i] = new NoticeListData();

					mNoticeListData[i].mTitle = jsonArray.getJSONObject(i).getString("title");
					mNoticeListData[i].mContent = jsonArray.getJSONObject(i).getString("content");
					mNoticeListData[i].mRegDate = jsonArray.getJSONObject(i).getString("regdate");
				}

				JsonError = false;

			} catch (JSONException e) {
				e.printStackTrace();
				JsonError = true;
			}
		}

		public class NoticeListData {
			public String mTitle;
			public String mContent;
			public String mRegDate;

			public NoticeListData() {}
		}
	}

	/**
	 * 채팅  메시지 Json Data
	 */
	public class ChatMsgList {
		public boolean JsonError;

		public ChatMsgListData[] mChatListData;
        /**
         * Paging values read from the same response. They are updated only when every chat element
         * parsed first.
         */
        public int mNextKey;
        public int mPrevKey;
		
		/**
		 * Reads the chat array and then both paging keys. All of them must be present for
		 * JsonError to end false.
		 */
		public void JsonParsingOfData(JSONObject _mainJsonObject, Geocoder _oGeocoder) {
			JSONArray jsonArray;

			try {
				jsonArray = _mainJsonObject.getJSONArray("chat");

				mChatListData = new ChatMsgListData[jsonArray.length()];
				for (int i = 0; i < mChatListData.length; i++) {
					mChatListData[i] = new ChatMsgListData();

					mChatListData[i].mSid = jsonArray.getJSONObject(i).getInt("sid");
					mChatListData[i].mType = jsonArray.getJSONObject(i).getInt("type");
					mChatListData[i].mMsg = jsonArray.getJSONObject(i).getString("msg");
					mChatListData[i].mImgType = jsonArray.getJSONObject(i).getInt("imgtype");
					mChatListData[i].mImage = jsonArray.getJSONObject(i).getString("image");
                    // String.replace swaps every occurrence, so an image path such as a/b.jpg
                    // becomes a/b_thum.jpg. The match is case-sensitive, so a path without a
                    // lower-case .jpg, such as one ending in .png or .JPG, is kept unchanged.
                    mChatListData[i].mImage = mChatListData[i].mImage.replace(".jpg", "_thum.jpg");
                    mChatListData[i].mRegutCdt = jsonArray.getJSONObject(i).getString("regutcdt");
				}

                mNextKey = _mainJsonObject.getInt("nextkey");
                mPrevKey = _mainJsonObject.getInt("prevkey");

				JsonError = false;

			} catch (JSONException e) {
				e.printStackTrace();
				JsonError = true;
			}
		}

		public class ChatMsgListData {

			public int mSid;
            public String mMsg;
			public int mType;
			public int mImgType;
			public String mImage;
			public String mRegutCdt;

			public ChatMsgListData() {}
		}

	}

    /**
     * 채팅 Json Data
     */
	public class ChatList  {
		public boolean JsonError;

		public ChatListData[] mChatListData;
		/**
		 * Held as a String, unlike the integer paging keys of the other lists.
		 */
		public String mNextKey;
		
		/**
		 * Rebuilds the chat room array, one record per room, then reads nextkey. Every listed key
		 * is required in each element.
		 */
		public void JsonParsingOfData(JSONObject _mainJsonObject, Geocoder _oGeocoder) {
			JSONArray jsonArray;

			try {
				jsonArray = _mainJsonObject.getJSONArray("chat");

				mChatListData = new ChatListData[jsonArray.length()];
				for (int i = 0; i < mChatListData.length; i++) {
					mChatListData[i] = new ChatListData();

					mChatListData[i].mMstSid = jsonArray.getJSONObject(i).getInt("mstsid");
					mChatListData[i].mOwner = jsonArray.getJSONObject(i).getInt("owner");
					mChatListData[i].mReadflag = jsonArray.getJSONObject(i).getInt("readflag");
					mChatListData[i].mStatus = jsonArray.getJSONObject(i).getInt("status");
                    mChatListData[i].mLastmsg = jsonArray.getJSONObject(i).getString("lastmsg");
					mChatListData[i].mMsgStatus = jsonArray.getJSONObject(i).getInt("msgstatus");
					mChatListData[i].mMsgUtcdt = jsonArray.getJSONObject(i).getString("msgutcdt");
					mChatListData[i].mMbrSid = jsonArray.getJSONObject(i).getInt("mbrsid");
                    mChatListData[i].mPhoto = jsonArray.getJSONObject(i).getString("photo");
                    // Applies the same thumbnail rewrite as the message list. Because every .jpg
                    // is replaced, a value like x.jpg/y.jpg becomes x_thum.jpg/y_thum.jpg.
                    mChatListData[i].mPhoto = mChatListData[i].mPhoto.replace(".jpg", "_thum.jpg");
                    mChatListData[i].mIsoCode = jsonArray.getJSONObject(i).getString("isocode");
                    mChatListData[i].mAppVer = jsonArray.getJSONObject(i).getString("appver");
					mChatListData[i].mNick = jsonArray.getJSONObject(i).getString("nick");
					mChatListData[i].mSex = jsonArray.getJSONObject(i).getInt("sex");
                    mChatListData[i].mAge = jsonArray.getJSONObject(i).getInt("age");
                    mChatListData[i].mStar = jsonArray.getJSONObject(i).getInt("star");
                    mChatListData[i].mBlood = jsonArray.getJSONObject(i).getInt("blood");
				}
				// nextkey is taken with getString here. Android's org.json getString also returns
				// the text form of a number, so a numeric key such as 20 becomes "20".
				mNextKey = _mainJsonObject.getString("nextkey");


				JsonError = false;

			} catch (JSONException e) {
				e.printStackTrace();
				JsonError = true;
			}
		}
		
		public class ChatListData  {

			public int mMstSid;
			public int mOwner;
			public int mReadflag;
			public int mStatus;
            public String mLastmsg;
			public int mMsgStatus;
			public String mMsgUtcdt;
			
			public int mMbrSid;
			public String mNick;
            public String mPhoto;							// 프로필 사진
			public int mSex;
			public String mIsoCode;
            public String mAppVer;
            public int mAge;                                // 나이
            public int mStar;                               // 별자리
            public int mBlood;                              // 혈액형
		}


	}

    /**
     * 챠지 리스트 Json Data
     */
	public class ChargeList {
		public boolean JsonError;

		public ChargeListData[] mChargeListData;
		/**
		 * Paging value read only after the whole charge array parsed. A failed parse leaves the
		 * previous value.
		 */
		public int mNextKey;
		
		public ChargeList() {}

		/**
		 * Named differently from the other parsers but follows the same pattern: rebuild the
		 * charge array, then read the integer nextkey.
		 */
		public void JsonParsingOfChargeList(JSONObject _mainJsonObject, Geocoder _oGeocoder) {
			JSONArray mCompanyJsonArray;

			try {
				mCompanyJsonArray = _mainJsonObject.getJSONArray("charge");

				mChargeListData = new ChargeListData[mCompanyJsonArray.length()];
				for (int i = 0; i < mChargeListData.length; i++) {
					mChargeListData[i] = new ChargeListData();
					
					mChargeListData[i].mRegutcdt = mCompanyJsonArray.getJSONObject(i).getString("regutcdt");
					mChargeListData[i].mPayCode = mCompanyJsonArray.getJSONObject(i).getInt("paycode");
					// Price is kept as a string, so no numeric conversion or rounding happens
					// here.
					mChargeListData[i].mPrice = mCompanyJsonArray.getJSONObject(i).getString("price");
					mChargeListData[i].mStartutcdt =  mCompanyJsonArray.getJSONObject(i).getString("startutcdt");
					mChargeListData[i].mEndutcdt = mCompanyJsonArray.getJSONObject(i).getString("endutcdt");
				}
				mNextKey = _mainJsonObject.getInt("nextkey");

				JsonError = false;

			} catch (JSONException e) {
				e.printStackTrace();
				JsonError = true;
			}
		}

		public class ChargeListData {
			
			
			public ChargeListData() {
			}

			public String mRegutcdt;				// 결제 날자
			public int mPayCode;					// 결제 코드
			public String mPrice;					// 결제 금액
			public String mStartutcdt;				// 시작 날자
			public String mEndutcdt;				// 끝나는 날자
			
			
		}
		
	}

    /**
     * 선택받은 손님 프로필 Json Data
     */
	public class ChoiceProfile {
		public boolean JsonError;

		public int mMbrSid;
		public String mIsoCode;
		public String mNick;
        public String mPhoto;					// 프로필 사진
		public int mSex;
        public int mAge;                                // 나이
        public int mStar;                               // 별자리
        public int mBlood;                              // 혈액형

		public ChoiceProfile() {}

		/**
		 * Reads a single profile object rather than an array. Photo is read last and then
		 * rewritten to its thumbnail path, so a failure at any earlier key leaves mPhoto from the
		 * previous response.
		 */
		public void JsonParsingOfData(JSONObject _mainJsonObject, Geocoder _oGeocoder) {

			try {
				mMbrSid = _mainJsonObject.getInt("mbrsid");
				mIsoCode = _mainJsonObject.getString("isocode");
				mNick = _mainJsonObject.getString("nick");
				mSex = _mainJsonObject.getInt("sex");
                mAge = _mainJsonObject.getInt("age");
                mStar = _mainJsonObject.getInt("star");
                mBlood = _mainJsonObject.getInt("blood");
				mPhoto = _mainJsonObject.getString("photo");
                mPhoto = mPhoto.replace(".jpg", "_thum.jpg");

				JsonError = false;

			} catch (JSONException e) {
				e.printStackTrace();
				JsonError = true;
			}
		}
	}

	/**
	 * 회원 닉네임 체크  , 번역  Json Data
	 */
	public class SearchResult {
		public boolean JsonError;
		public String strResult;
		public int nResult;

		public SearchResult() {}

		/**
		 * Reads the same result key as a string when _nCheck is 0 and as an int for any other
		 * value. The field not chosen keeps its previous value. For example, _nCheck 1 with result
		 * "3" stores 3 in nResult and leaves strResult untouched.
		 */
		public void JsonParsingOfUsrSearchList(JSONObject _mainJsonObject, Geocoder _oGeocoder, int _nCheck) {
			try {
				if ( _nCheck == 0 ) {
					strResult = _mainJsonObject.getString("result");
				} else {
					nResult = _mainJsonObject.getInt("result");
				}
				JsonError = false;
			} catch (JSONException e) {
				e.printStackTrace();
				JsonError = true;
			}
		}
	}

	/**
	 * 회원 사진변경  Json Data
	 */
	public class UploadMbrPhotoResult {
		public boolean JsonError;
		
		public int mResult;
		public String mPhotoUrl;

		public UploadMbrPhotoResult() {}

		public void JsonParsingOfData(JSONObject _mainJsonObject, Geocoder _oGeocoder) {

			try {
				// result is read before photourl, so a response without photourl still updates
				// mResult but sets JsonError.
				mResult = _mainJsonObject.getInt("result");
				mPhotoUrl = _mainJsonObject.getString("photourl");
                // Only the stored URL is rewritten: a returned photourl of p/q.jpg is kept as
                // p/q_thum.jpg.
                mPhotoUrl = mPhotoUrl.replace(".jpg", "_thum.jpg");

				JsonError = false;
			} catch (JSONException e) {
				e.printStackTrace();
				JsonError = true;
			}
		}
	}

	/**
	 * 선택시작전 xxx명 중   Json Data
	 */
	public class VsChoiceStartList {
		public boolean JsonError;
		
		public VsChoiceStartListData[] mVsChoiceListData;

		/**
		 * Reads no paging key here, so the whole profile array comes from one response. Each
		 * element must also carry appver, which is read after the photo rewrite.
		 */
		public void JsonParsingOfData(JSONObject _mainJsonObject, Geocoder _oGeocoder) {
			JSONArray jsonArray;

			try {
				jsonArray = _mainJsonObject.getJSONArray("profile");

				mVsChoiceListData = new VsChoiceStartListData[jsonArray.length()];
				for (int i = 0; i < mVsChoiceListData.length; i++) {
					mVsChoiceListData[i] = new VsChoiceStartListData();

					mVsChoiceListData[i].mMbrSid = jsonArray.getJSONObject(i).getInt("mbrsid");
					mVsChoiceListData[i].mIsoCode = jsonArray.getJSONObject(i).getString("isocode");
                    mVsChoiceListData[i].mNick = jsonArray.getJSONObject(i).getString("nick");
					mVsChoiceListData[i].mSex = jsonArray.getJSONObject(i).getInt("sex");
                    mVsChoiceListData[i].mAge = jsonArray.getJSONObject(i).getInt("age");
                    mVsChoiceListData[i].mStar = jsonArray.getJSONObject(i).getInt("star");
                    mVsChoiceListData[i].mBlood = jsonArray.getJSONObject(i).getInt("blood");
                    mVsChoiceListData[i].mPhoto = jsonArray.getJSONObject(i).getString("photo");
                    mVsChoiceListData[i].mPhoto = mVsChoiceListData[i].mPhoto.replace(".jpg", "_thum.jpg");
                    mVsChoiceListData[i].mAppVer = jsonArray.getJSONObject(i).getString("appver");
				}

				JsonError = false;

			} catch (JSONException e) {
				e.printStackTrace();
				JsonError = true;
			}
		}

		
		public class VsChoiceStartListData {
            public int mMbrSid;							// Member 고유 번호
            public String mIsoCode;						// 나라 코드(예 KR)
            public String mNick;						// 닉네임
			public String mPhoto;
			public int mSex;							// 성별(0: 남자, 1: 여자)
            public int mAge;                                // 나이
            public int mStar;                               // 별자리
            public int mBlood;                              // 혈액형
            public String mAppVer;
		}
	}

	/**
	 * 선택이 진행되고 있는 Json Data
	 */
	public class VsChoiceOnGoingList {
		public boolean JsonError;
		
		public int mMbrSid;							// Member 고유 번호
		public String mIsoCode;						// 나라 코드(예 KR)
		public String mNick;						// 닉네임
		public String mPhoto;
		public int mSex;							// 성별(0: 남자, 1: 여자)
        public int mAge;                                // 나이
        public int mStar;                               // 별자리
        public int mBlood;                              // 혈액형
        public String mAppVer;


		/**
		 * Fills the same profile fields as one VsChoiceStartList entry, but directly on this
		 * object from a single JSON object instead of an array.
		 */
		public void JsonParsingOfData(JSONObject _mainJsonObject, Geocoder _oGeocoder) {

			try {
				mMbrSid = _mainJsonObject.getInt("mbrsid");
				mIsoCode = _mainJsonObject.getString("isocode");
				mNick = _mainJsonObject.getString("nick");
				mSex = _mainJsonObject.getInt("sex");
                mAge = _mainJsonObject.getInt("age");
                mStar = _mainJsonObject.getInt("star");
                mBlood = _mainJsonObject.getInt("blood");
                mPhoto = _mainJsonObject.getString("photo");
                mPhoto = mPhoto.replace(".jpg", "_thum.jpg");
                mAppVer = _mainJsonObject.getString("appver");

				JsonError = false;
			} catch (JSONException e) {
				e.printStackTrace();
				JsonError = true;
			}
		}
	}
	
	/**
	 * 찜한 손님 순위 Json Data
	 */
	public class ChoiceDetailList {
		public boolean JsonError;
		
		public ChoiceDetailListData[] mChoiceDetailListData;
		public int mNextKey;

        /**
         * Rebuilds the profile array, then reads the integer nextkey. A failure in any element
         * skips nextkey and leaves its previous value.
         */
        public void JsonParsingOfData(JSONObject _mainJsonObject, Geocoder _oGeocoder) {
            JSONArray jsonArray;
            
            try {
                jsonArray = _mainJsonObject.getJSONArray("profile");
                
                mChoiceDetailListData = new ChoiceDetailListData[jsonArray.length()];
                for (int i = 0; i < mChoiceDetailListData.length; i++) {
                	mChoiceDetailListData[i] = new ChoiceDetailListData();

                	mChoiceDetailListData[i].mMbrSid = jsonArray.getJSONObject(i).getInt("mbrsid");
                	mChoiceDetailListData[i].mIsoCode = jsonArray.getJSONObject(i).getString("isocode");
                	mChoiceDetailListData[i].mNick = jsonArray.getJSONObject(i).getString("nick");
                	mChoiceDetailListData[i].mSex = jsonArray.getJSONObject(i).getInt("sex");
                	mChoiceDetailListData[i].mAge = jsonArray.getJSONObject(i).getInt("age");
                	mChoiceDetailListData[i].mStar = jsonArray.getJSONObject(i).getInt("star");
                	mChoiceDetailListData[i].mBlood = jsonArray.getJSONObject(i).getInt("blood");
                	mChoiceDetailListData[i].mPhoto = jsonArray.getJSONObject(i).getString("photo");
                    mChoiceDetailListData[i].mPhoto = mChoiceDetailListData[i].mPhoto.replace(".jpg", "_thum.jpg");
                    mChoiceDetailListData[i].mAppVer = jsonArray.getJSONObject(i).getString("appver");
                }
                // Read only after every profile element parsed. It is the sole paging value kept
                // for this list.
                mNextKey = _mainJsonObject.getInt("nextkey");

                JsonError = false;

            } catch (JSONException e) {
                e.printStackTrace();
                JsonError = true;
            }
        }

        public class ChoiceDetailListData {
        	public int mMbrSid;							// Member 고유 번호
        	public String mIsoCode;						// 나라 코드(예 KR)
        	public String mNick;						// 닉네임
        	public String mPhoto;
        	public int mSex;							// 성별(0: 남자, 1: 여자)
            public int mAge;                                // 나이
            public int mStar;                               // 별자리
            public int mBlood;                              // 혈액형
            public String mAppVer;

            public ChoiceDetailListData() {}
        }

    }
	
	/**
	 * 리스트에서 선택하기 동작한 Json Data
	 */
	public class ListChoiceActionList {
		public boolean JsonError;
		
		public int mResult;
		public int mChatSid;
		public int mOwner;
		
		/**
		 * All three values are required ints. If chatsid is missing, mResult is already updated
		 * while mChatSid and mOwner keep earlier values.
		 */
		public void JsonParsingOfData(JSONObject _mainJsonObject, Geocoder _oGeocoder) {
		    
		    try {

		        mResult = _mainJsonObject.getInt("result");         // 결과 값
		        mChatSid = _mainJsonObject.getInt("chatsid");       // 채팅 고유 값
		        mOwner = _mainJsonObject.getInt("owner");           // 나의 역할

		        JsonError = false;

		    } catch (JSONException e) {
		        e.printStackTrace();
		        JsonError = true;
		    }
		}
	}

	/**
	 * 랭킹  Json Data
	 */
	public class RankingList {
		public boolean JsonError;
		
		public RankingListData[] mRankingListData;

		/**
		 * Stores entries in the order the profile array lists them. Nothing here sorts or checks
		 * them by mScore.
		 */
		public void JsonParsingOfData(JSONObject _mainJsonObject, Geocoder _oGeocoder) {
			JSONArray jsonArray;

			try {
				jsonArray = _mainJsonObject.getJSONArray("profile");

				mRankingListData = new RankingListData[jsonArray.length()];
				for (int i = 0; i < mRankingListData.length; i++) {
					mRankingListData[i] = new RankingListData();

					// score is the first key read for each element, so an element without it
					// leaves that slot's record with all fields at their defaults.
					mRankingListData[i].mScore = jsonArray.getJSONObject(i).getInt("score");
					mRankingListData[i].mMbrSid = jsonArray.getJSONObject(i).getInt("mbrsid");
					mRankingListData[i].mIsoCode = jsonArray.getJSONObject(i).getString("isocode");
					mRankingListData[i].mNick = jsonArray.getJSONObject(i).getString("nick");
					mRankingListData[i].mSex = jsonArray.getJSONObject(i).getInt("sex");
                    mRankingListData[i].mAge = jsonArray.getJSONObject(i).getInt("age");
                    mRankingListData[i].mStar = jsonArray.getJSONObject(i).getInt("star");
                    mRankingListData[i].mBlood = jsonArray.getJSONObject(i).getInt("blood");
                    mRankingListData[i].mPhoto = jsonArray.getJSONObject(i).getString("photo");
                    mRankingListData[i].mPhoto = mRankingListData[i].mPhoto.replace(".jpg", "_thum.jpg");
                    mRankingListData[i].mAppVer = jsonArray.getJSONObject(i).getString("appver");
				}

				JsonError = false;

			} catch (JSONException e) {
				e.printStackTrace();
				JsonError = true;
			}
		}
		
		/**
		 * Record for one ranking entry. It carries the same profile fields as the choice lists
		 * plus the score read first in the loop above.
		 */
		public class RankingListData {
            public int mScore;
			public int mMbrSid;							// Member 고유 번호
			public String mIsoCode;						// 나라 코드(예 KR)
			public String mNick;						// 닉네임
			public String mPhoto;
			public int mSex;							// 성별(0: 남자, 1: 여자
            public int mAge;                                // 나이
            public int mStar;                               // 별자리
            public int mBlood;                              // 혈액형
            public String mAppVer;
		}
	}
}
