package com.garderen.frendy2.Page_Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.garderen.frendy2.R;
import com.garderen.frendy2.model.JsonParsingContainer;
import com.garderen.frendy2.model.MemberData;

/**
 * 대부분의 화면이 상속하는 공통 Activity.
 * "SaveState" 환경설정, 회원 JSON 컨테이너, 진행 Dialog 를 준비하고,
 * 푸시 처리(GCMListnerService)가 참고하는 현재 화면과 메인 화면을 기억한다.
 */
public class BaseActivity extends AppCompatActivity {

    /** 마지막으로 onResume 된 화면 (GCMListnerService 가 포그라운드 화면 확인에 사용) */
    public static Activity currentActivity;
    /** 살아있는 메인 화면 (MainActivity 가 onResume/onDestroy 에서 설정) */
    public static MainActivity staticMainActivity;

    protected SharedPreferences mPref;
    protected SharedPreferences.Editor mEdit;
    /** Check_MbrThread 등이 채우는 컨테이너: MemberData 가 읽는 것과 같은 객체 */
    protected JsonParsingContainer mJsonUtils;
    protected Dialog mProgress;
    /** true 이면 뒤로가기가 앱 종료로 이어진다 (MainActivity 홈 화면) */
    protected boolean mExitFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPref = getSharedPreferences("SaveState", MODE_PRIVATE);
        mEdit = mPref.edit();

        mJsonUtils = MemberData.getInstance() != null
                ? MemberData.getInstance().getJsonParsingContainer() : new JsonParsingContainer();

        mProgress = new Dialog(this, R.style.theme_progress_dialog);
        mProgress.setCancelable(false);
        mProgress.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    /** 홈 화면이면 true: 뒤로가기 시 종료 */
    public void setContentFlag(boolean flag) {
        mExitFlag = flag;
    }

    /** 테마의 actionBarSize (px) */
    protected int getActionBarSize() {
        TypedValue value = new TypedValue();
        if (!getTheme().resolveAttribute(R.attr.actionBarSize, value, true)) {
            return 0;
        }
        return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
    }
}
