package com.garderen.frendy2.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.garderen.frendy2.Page_Login.SignUpActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.util.AppHelper;
import com.garderen.frendy2.util.SharedPref;

import java.util.Arrays;

/**
 * 앱 전역 설정값
 */
public class AppProperties {
	/** 디버그 빌드 여부. StartActivity 가 시작할 때 설정한다. */
	public static boolean IsDebug = false;
	/** CameraController 에서 업로드할 비트맵 */
	public static Bitmap BITMAP_TO_UPLOAD = null;
	/** 이미 가입된 계정 종류: 0 없음, 1 구글, 2 페이스북, 3 자체 계정 */
	public static int MEM_REG_ALREADY_HAVE_ACCOUNT_SORT = 0;
	/** 썸네일 이미지 접미사 (x.jpg -> x_thum.jpg) */
	public static final String SUFFIX_THUMB_JPG = "_thum.jpg";

	/** 지원 언어 코드. 순서는 R.array.language 항목 순서와 같다. */
	private static final String[] SUPPORTED_LANGUAGE_CODES = {"ko", "en", "ja", "zh"};

	/** 회원 인증(회원 sid 보유) 여부 */
	public static boolean checkMbrAuth() {
		return MemberData.getInstance() != null && MemberData.getInstance().getMbrSid() > 0;
	}

	/** 비회원이면 가입 화면으로 보낸다. */
	public static void setUserSignup(Activity activity) {
		activity.startActivity(new Intent(activity, SignUpActivity.class));
		activity.finish();
	}

	/** 설정 화면에 보일 현재 언어 이름 */
	public static String getSupportedLanguageDisplayName(Context context) {
		String name = SharedPref.getString("languagestring");
		if (!name.equals(""))
			return name;
		int index = Arrays.asList(SUPPORTED_LANGUAGE_CODES).indexOf(AppHelper.getAppLanguage(context));
		return context.getResources().getStringArray(R.array.language)[index < 0 ? 1 : index];
	}

	public static String getSupportedLanguageCode(int index) {
		return SUPPORTED_LANGUAGE_CODES[index];
	}
}
