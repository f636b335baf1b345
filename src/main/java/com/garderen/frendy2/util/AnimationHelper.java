package com.garderen.frendy2.util;

import android.widget.LinearLayout;

/**
 * 화면 효과 도우미.
 */
public class AnimationHelper {

    /**
     * 메인 화면 하단 메뉴: 목록을 내리면 숨기고 올리면 다시 보여준다.
     */
    public static class BottomMenuMovementHelper {

        private static final int DURATION = 200;

        private LinearLayout mMenuView;
        private boolean mIsHidden = false;

        public BottomMenuMovementHelper(LinearLayout menuView) {
            mMenuView = menuView;
        }

        /** 아래로 밀어 숨긴다 */
        public void hideMenuView() {
            if (mIsHidden) return;
            mIsHidden = true;
            mMenuView.animate().translationY(mMenuView.getHeight()).setDuration(DURATION);
        }

        /** 원래 자리로 올린다 */
        public void showMenuView() {
            if (!mIsHidden) return;
            mIsHidden = false;
            mMenuView.animate().translationY(0).setDuration(DURATION);
        }

        /** 화면이 바뀌거나 새로고침될 때: 숨어 있든 아니든 바로 보이게 한다 */
        public void riseOnRefreshPage() {
            mIsHidden = false;
            mMenuView.animate().cancel();
            mMenuView.setTranslationY(0);
        }
    }
}
