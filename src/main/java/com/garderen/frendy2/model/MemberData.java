package com.garderen.frendy2.model;

import android.app.Activity;

import com.garderen.frendy2.util.Encoder;
import com.garderen.frendy2.util.SharedPref;
import com.google.android.gms.maps.model.LatLng;

/**
 * 내 회원 정보. 로그인 응답(check_mbr)을 "SaveState" 환경설정에 옮겨 두고 거기서 읽는다.
 * 다른 화면들이 같은 키를 직접 읽고 쓰므로 키 이름을 바꾸면 안 된다.
 */
public class MemberData {
	private static MemberData mInstance = null;

	/** 가입 가능한 최소 나이의 출생년도. StartActivity 가 설정한다. */
	public static int MIN_AGE_YEAR;

	private final JsonParsingContainer mJsonParsingContainer = new JsonParsingContainer();

	public static void createInstance(Activity activity) {
		SharedPref.createSharedPref(activity);
		mInstance = new MemberData();
	}

	/** createInstance 전에는 null */
	public static MemberData getInstance() {
		return mInstance;
	}

	/** 로그인 요청(Check_MbrThread)이 결과를 채우는 컨테이너 */
	public JsonParsingContainer getJsonParsingContainer() {
		return mJsonParsingContainer;
	}

	/**
	 * 로그인 결과 저장. mbrsid > 0 이면 파싱된 회원 정보를, 0 이면 비회원 응답의 업데이트 정보를 옮긴다.
	 */
	public void setMbrSharedPreference(int mbrsid) {
		SharedPref.put("mbrsid", mbrsid);
		if (mbrsid > 0) {
			JsonParsingContainer.MemberData m = mJsonParsingContainer.mMemberInfo;
			putUpdateInfo(m.mUpdate, m.mUpdateMsg, m.mCurver);
			SharedPref.put("popnotice", m.mPopNotice);
			SharedPref.put("notititle", m.mNoticeTitle);
			SharedPref.put("noticontent", m.mNoticeContent);
			SharedPref.put("profimg", m.mProfImg);
			SharedPref.put("country", m.mCountry);
			SharedPref.put("nick", m.mNick);
			SharedPref.put("sex", m.mSex);
			SharedPref.put("birth", m.mBirth);
			SharedPref.put("age", m.mAge);
			SharedPref.put("language", m.mLanguage);
			SharedPref.put("national", m.mFlag);
			SharedPref.put("greeting", m.mIntro);
			SharedPref.put("push", m.mPush);
			SharedPref.put("pushid", m.mPushId);
			SharedPref.put("vuser", m.mVuser);
			SharedPref.put("intercnt", m.mInterCnt);
			SharedPref.put("point", m.mPoint);
			SharedPref.put("checkin", m.mCheckIn);
		} else {
			JsonParsingContainer.NotMemberData n = mJsonParsingContainer.mNotMemberInfo;
			putUpdateInfo(n.mUpdate, n.mUpdateMsg, n.mCurver);
		}
	}

	private void putUpdateInfo(int update, String updateMsg, String curver) {
		SharedPref.put("update", update);
		SharedPref.put("updatemsg", updateMsg);
		SharedPref.put("curver", curver);
	}

	/********************************** 로그인 정보 **********************************/

	/** 플랫폼 로그인 저장. loginType 1 = 구글, 2 = 페이스북 */
	public void setLoginInfoPref(int loginType, String platformId, String email, String nick) {
		SharedPref.put("autologin", true);
		SharedPref.put("loginfosorting", loginType);
		SharedPref.put("loginid", platformId);
		SharedPref.put("loginemail", email);
		SharedPref.put("loginname", nick);
		SharedPref.put("pass", "");
	}

	/** 자체 계정(이메일/비밀번호) 로그인 저장. loginType 3 (0 = 로그인 정보 삭제: StartActivity 가 자동 로그인하지 않는다) */
	public void setLoginInfoPrefNoPlatform(int loginType, String email, String pass) {
		SharedPref.put("autologin", loginType > 0);
		SharedPref.put("loginfosorting", loginType);
		SharedPref.put("loginid", "");
		SharedPref.put("loginemail", email);
		SharedPref.put("loginname", "");
		SharedPref.put("pass", pass);
	}

	/** 1 = 구글, 2 = 페이스북, 3 = 자체 계정, 0 = 없음 */
	public int getLoginInfoPref() {
		return SharedPref.getInt("loginfosorting");
	}

	public String getLoginEmail() {
		return SharedPref.getString("loginemail");
	}

	public String getLoginId() {
		return SharedPref.getString("loginid");
	}

	public String getLoginUserName() {
		return SharedPref.getString("loginname");
	}

	public String getLogingPassword() {
		return SharedPref.getString("pass");
	}

	public void invalidateLoginInfo() {
		setLoginInfoPrefNoPlatform(0, "", "");
	}

	/********************************** 프로필 **********************************/

	public int getMbrSid() {
		return SharedPref.getInt("mbrsid");
	}

	public String getMbrNick() {
		return SharedPref.getString("nick");
	}

	public void setMbrNick(String nick) {
		SharedPref.put("nick", nick);
	}

	public String getMbrIntro() {
		return SharedPref.getString("greeting");
	}

	public void setMbrIntro(String intro) {
		SharedPref.put("greeting", intro);
	}

	/** 0 = 남, 1 = 여 */
	public int getMbrGender() {
		return SharedPref.getInt("sex");
	}

	public int getMbrAge() {
		return SharedPref.getInt("age");
	}

	/** "yyyy-MM-dd" */
	public String getMbrBirth() {
		return SharedPref.getString("birth");
	}

	/** 국가 ISO 코드 */
	public String getMbrCountry() {
		return SharedPref.getString("country");
	}

	/** 국기 이미지 URL */
	public String getMbrFlag() {
		return SharedPref.getString("national");
	}

	public String getMbrLanguage() {
		return SharedPref.getString("language");
	}

	public String getMyProfImgUrl() {
		return SharedPref.getString("profimg");
	}

	/** 최신 앱 버전 */
	public String getMbrCurverVersion() {
		return SharedPref.getString("curver");
	}

	public String getMbrPushId() {
		return SharedPref.getString("pushid");
	}

	/** 1 = 인증 회원 */
	public int getVuser() {
		return SharedPref.getInt("vuser");
	}

	/********************************** 포인트 / 체크인 **********************************/

	public int getPoint() {
		return SharedPref.getInt("point");
	}

	public void setPoint(int point) {
		SharedPref.put("point", point);
	}

	/** 오늘 무료 하트 체크인 횟수 (0..10) */
	public int getCheckIn() {
		return SharedPref.getInt("checkin");
	}

	public void setCheckIn(int checkIn) {
		SharedPref.put("checkin", checkIn);
	}

	/********************************** 위치 **********************************/

	/** MainActivity 가 저장한 현재 위치. 없으면 (0, 0) */
	public static LatLng getMbrLatLng() {
		return new LatLng(toDouble(SharedPref.getString("lat")), toDouble(SharedPref.getString("lng")));
	}

	private static double toDouble(String value) {
		return value.length() > 0 ? Double.parseDouble(value) : 0;
	}

	/** "city, state, country" */
	public String getMbrAddr() {
		return SharedPref.getString("address");
	}

	/** 요청 파라미터용 Base64 주소 */
	public String getMbrAddrEncoded() {
		return Encoder.base64Encode(getMbrAddr());
	}

	/********************************** 검색 설정 (MainActivity.mergeSearchCondition) **********************************/

	/** 기본값은 이성 */
	public int getMbrSearchGender() {
		return SharedPref.getInt("setsex", getMbrGender() == 1 ? 0 : 1);
	}

	public int getMbrSearchRegion() {
		return SharedPref.getInt("setregion");
	}

	/** 1 = 사진 있는 회원만 */
	public int getMbrSearchPhoto() {
		return SharedPref.getInt("setphoto", 1);
	}

	/** "" = 전체, "DT" = 거리순, 그 외 국가 ISO */
	public String getSearchIsoCode() {
		return SharedPref.getString("searchiso");
	}

	/** 거리 배열의 index */
	public int getMbrSearchDistance() {
		return SharedPref.getInt("setdistance");
	}

	public int getMbrSearchType() {
		return SharedPref.getInt("setsearchtype");
	}

	public int getMbrSerchAgeStart() {
		return SharedPref.getInt("setminage", 17);
	}

	public int getMbrSerchAgeEnd() {
		return SharedPref.getInt("setmaxage", 55);
	}
}
