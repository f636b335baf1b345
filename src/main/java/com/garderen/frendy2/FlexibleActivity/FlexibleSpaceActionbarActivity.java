/*
 * Shows a scrolling page whose header slides up with the content while a large title shrinks and
 * moves up into the toolbar. onCreate sizes the header and the body's top padding, then registers
 * the activity as the scroll view's callback. Every scroll change, and the pass after the first
 * layout, call updateFlexibleSpaceText with the current scroll offset, which recomputes the
 * header's translation and the title's scale and position.
 */
package com.garderen.frendy2.FlexibleActivity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;
import com.garderen.frendy2.Page_Activity.BaseActivity;
import com.garderen.frendy2.R;

public class FlexibleSpaceActionbarActivity extends BaseActivity implements ObservableScrollViewCallbacks {

    private View mFlexibleSpaceView;
    private View mToolbarView;
    private int mFlexibleSpaceHeight;
    private TextView mTitleView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flexiblespaceactionbar);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mFlexibleSpaceView = findViewById(R.id.flexible_space);
        mTitleView = (TextView) findViewById(R.id.title);
        // The activity title is copied into the large title view and cleared from the action bar,
        // so it appears only once.
        mTitleView.setText(getTitle());
        setTitle(null);
        mToolbarView = findViewById(R.id.toolbar);

        final ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scroll);
        scrollView.setScrollViewCallbacks(this);

        mFlexibleSpaceHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_height);
        final int flexibleSpaceAndToolbarHeight = mFlexibleSpaceHeight + getActionBarSize();

        // The header covers the flexible space plus the toolbar, and the body is padded by the
        // same amount so its content starts just below the header.
        findViewById(R.id.body).setPadding(0, flexibleSpaceAndToolbarHeight, 0, 0);
        mFlexibleSpaceView.getLayoutParams().height = flexibleSpaceAndToolbarHeight;

        // The update waits for layout because it divides by the toolbar height and uses the title
        // height, which are zero before the views are measured.
        ScrollUtils.addOnGlobalLayoutListener(mTitleView, new Runnable() {
            @Override
            public void run() {
                Log.d("==DEBUG==","onGlobalLayoutLister");
                updateFlexibleSpaceText(scrollView.getCurrentScrollY());
            }
        });


    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        Log.d("==DEBUG==","onScrollChanged");
        updateFlexibleSpaceText(scrollY);

    }

    // Moves the flexible space with the scroll and shrinks/moves the title toward the toolbar
    private void updateFlexibleSpaceText(final int scrollY) {
        ViewHelper.setTranslationY(mFlexibleSpaceView, -scrollY);
        // The scroll offset is clamped to 0..mFlexibleSpaceHeight. Example with flexible height
        // 300, toolbar 100 and title 40: maxScale is (300-100)/100 = 2. At scrollY 0 the title is
        // scaled 3x and moved down 400-120 = 280. At 150 it is scaled 2x and moved down
        // 320*150/300 = 160. At 300 or more it is 1x and not moved.
        int adjustedScrollY = (int) ScrollUtils.getFloat(scrollY, 0, mFlexibleSpaceHeight);
        float maxScale = (float) (mFlexibleSpaceHeight - mToolbarView.getHeight()) / mToolbarView.getHeight();
        float scale = maxScale * ((float) mFlexibleSpaceHeight - adjustedScrollY) / mFlexibleSpaceHeight;
        // The pivot is the top-left corner, so the scaled title grows right and down from where
        // the translation places it.
        ViewHelper.setPivotX(mTitleView, 0);
        ViewHelper.setPivotY(mTitleView, 0);
        ViewHelper.setScaleX(mTitleView, 1 + scale);
        ViewHelper.setScaleY(mTitleView, 1 + scale);

        int maxTitleTranslationY = mToolbarView.getHeight() + mFlexibleSpaceHeight - (int) (mTitleView.getHeight() * (1 + scale));
        int titleTranslationY = (int) (maxTitleTranslationY * ((float) mFlexibleSpaceHeight - adjustedScrollY) / mFlexibleSpaceHeight);
        ViewHelper.setTranslationY(mTitleView, titleTranslationY);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }
}
