/*
 * Shows how the viewed profile (the host activity's mData) and the signed-in member (MemberData
 * singleton) match by constellation: both round photos, both constellation icons and names, and a
 * compatibility score. onCreate caches the host and the star-name array. onCreateView fills the
 * card and resolves both icon resource IDs, which onInBedDialog later reuses, so the dialog
 * depends on onCreateView having run first. Tapping the in-bed panel shows a paid rating dialog
 * when the member has at least 30 points, and a point-request dialog with a shop link otherwise.
 */
package com.garderen.frendy2.Page_Profile;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garderen.frendy2.Page_Shop.ItemShopActivity;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.LunartoStar;
import com.garderen.frendy2.util.MatchingScoreUtil;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 카드-인베드,속궁합
 */
public class Fragment_Profile3 extends Fragment {

    /**
     * Cast in onCreate, so the host must be a PagerProfileActivity; its mData holds the profile
     * being viewed.
     */
    PagerProfileActivity mActivity;
    private View mView;

    ScrollView mLayoutScroll;

    //인베드
    RelativeLayout mLayoutInBed;

    ImageView mImgProfYou;
    ImageView mImgProfMe;
    ImageView mImgStarYou;
    ImageView mImgStarMe;
    TextView mTxtStarYou;
    TextView mTxtStarMe;

    //속궁합 점수
    TextView mTxtScore;

    /**
     * Indexed directly by the value LunartoStar.toLunaStar returns for either birth date, so the
     * array must hold an entry for every value it can return.
     */
    String[] mStars = null;

    //별자리 아이콘 Drawble
    int mStarResIdYou = 0;
    /**
     * Both IDs stay 0 until onCreateView resolves them; getResources().getIdentifier also returns
     * 0 when no drawable matches the built name.
     */
    int mStarResIdMe = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (PagerProfileActivity) getActivity();
        mStars = getResources().getStringArray(R.array.star);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_profile3, null);

        mLayoutScroll = (ScrollView) mView.findViewById(R.id.layout_scroll);

        mImgProfYou = (ImageView) mView.findViewById(R.id.img_prof_you);
        mImgProfMe = (ImageView) mView.findViewById(R.id.img_prof_me);
        mImgStarYou = (ImageView) mView.findViewById(R.id.img_star_you);
        mImgStarMe = (ImageView) mView.findViewById(R.id.img_star_me);
        mTxtStarYou = (TextView) mView.findViewById(R.id.txt_star_you);
        mTxtStarMe = (TextView) mView.findViewById(R.id.txt_star_me);

        mTxtScore = (TextView) mView.findViewById(R.id.text_score);

        mLayoutInBed = (RelativeLayout) mView.findViewById(R.id.layout_inbed);
        mLayoutInBed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInBedDialog();
            }
        });

        // Posted rather than called directly so it runs after the first layout pass, when the
        // scroll content has a measured height and fullScroll can reach the bottom.
        mLayoutScroll.post(new Runnable() {
            @Override
            public void run() {
                mLayoutScroll.fullScroll(View.FOCUS_DOWN);
            }
        });


        //19살 미만 및 동성은 인베드 보여주지 않음.
        if (MemberData.getInstance().getMbrAge() < 19 || MemberData.getInstance().getMbrGender() == mActivity.mData.sex) {
            // Hidden when the member is under 19 or when the member's gender code equals the
            // viewed profile's sex, so both must use the same integer coding.
            mLayoutInBed.setVisibility(View.GONE);
        }

        //프로필 이미지
        if (mActivity.mData.profimg.contains("img_photo_default")) {
            // Any image URL containing "img_photo_default" counts as the placeholder and is
            // swapped for the bundled drawable; real URLs are fetched by Glide and cropped to a
            // circle.
            Glide.with(mActivity).load(R.drawable.img_photo_default).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgProfYou);
        } else {
            Glide.with(mActivity).load(mActivity.mData.profimg).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgProfYou);
        }

        if (MemberData.getInstance().getMyProfImgUrl().contains("img_photo_default")) {
            Glide.with(mActivity).load(R.drawable.img_photo_default).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgProfMe);
        } else {
            Glide.with(mActivity).load(MemberData.getInstance().getMyProfImgUrl()).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgProfMe);
        }

        //별자리 아이콘 Drawable ID
        String starIconYou = "@drawable/icon_constellation_" + LunartoStar.toLunaStar(mActivity.mData.birth);
        // The drawable name is built from the star index, e.g. index 3 gives
        // "@drawable/icon_constellation_3", then resolved to an ID in this app's package.
        mStarResIdYou = getResources().getIdentifier(starIconYou, "drawable", mActivity.getPackageName());
        mImgStarYou.setImageResource(mStarResIdYou);

        String starIconMe = "@drawable/icon_constellation_" + LunartoStar.toLunaStar(MemberData.getInstance().getMbrBirth());
        mStarResIdMe = getResources().getIdentifier(starIconMe, "drawable", mActivity.getPackageName());
        mImgStarMe.setImageResource(mStarResIdMe);

        //별 자리 명칭
        mTxtStarYou.setText("☆" + mStars[LunartoStar.toLunaStar(mActivity.mData.birth)]);
        // Same index as the icon, so the name shown always agrees with the icon for that person.
        mTxtStarMe.setText("☆" + mStars[LunartoStar.toLunaStar(MemberData.getInstance().getMbrBirth())]);


        //속궁합 점수 득점
        if (MemberData.getInstance().getMbrGender() == 1) {
            // Argument order depends only on the member's own gender: gender 1 puts the viewed
            // profile's star first, any other value puts the member's own star first.
            mTxtScore.setText(MatchingScoreUtil.getStarScoreCouple(
                    LunartoStar.toLunaStar(mActivity.mData.birth),
                    LunartoStar.toLunaStar(MemberData.getInstance().getMbrBirth())));
        } else {
            mTxtScore.setText(MatchingScoreUtil.getStarScoreCouple(
                    LunartoStar.toLunaStar(MemberData.getInstance().getMbrBirth()),
                    LunartoStar.toLunaStar(mActivity.mData.birth)));
        }

        return mView;
    }

    private void onInBedDialog() {
        // The rating costs 30 points; the toast formats the used_point string with that same
        // amount.
        if (MemberData.getInstance().getPoint() >= 30) {
            Toast.makeText(mActivity, String.format(getString(R.string.used_point), 30), Toast.LENGTH_SHORT).show();

            View builderView = mActivity.getLayoutInflater().inflate(R.layout.dialog_inbed, null);

            RelativeLayout btnClose = (RelativeLayout) builderView.findViewById(R.id.btn_close);
            ImageView imgProfYou = (ImageView) builderView.findViewById(R.id.img_prof_you);
            ImageView imgProfMe = (ImageView) builderView.findViewById(R.id.img_prof_me);
            ImageView imgStarYou = (ImageView) builderView.findViewById(R.id.img_star_you);
            ImageView imgStarMe = (ImageView) builderView.findViewById(R.id.img_star_me);
            TextView txtStarYou = (TextView) builderView.findViewById(R.id.txt_star_you);
            TextView txtStarMe = (TextView) builderView.findViewById(R.id.txt_star_me);
            TextView txtInBed = (TextView) builderView.findViewById(R.id.txt_inbed);

            final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            // Transparent window background so only the custom dialog_inbed layout is visible,
            // without the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //프로필 이미지
            if (mActivity.mData.profimg.contains("img_photo_default")) {
                Glide.with(mActivity).load(R.drawable.img_photo_default).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(imgProfYou);
            } else {
                Glide.with(mActivity).load(mActivity.mData.profimg).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(imgProfYou);
            }

            if (MemberData.getInstance().getMyProfImgUrl().contains("img_photo_default")) {
                Glide.with(mActivity).load(R.drawable.img_photo_default).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(imgProfMe);
            } else {
                Glide.with(mActivity).load(MemberData.getInstance().getMyProfImgUrl()).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(imgProfMe);
            }

            //별자리 아이콘
            imgStarYou.setImageResource(mStarResIdYou);
            // Reuses the IDs resolved in onCreateView instead of looking the names up again.
            imgStarMe.setImageResource(mStarResIdMe);


            txtStarYou.setText("☆" + mStars[LunartoStar.toLunaStar(mActivity.mData.birth)]);
            txtStarMe.setText("☆" + mStars[LunartoStar.toLunaStar(MemberData.getInstance().getMbrBirth())]);
            // The in-bed rating is keyed by the two member sids, the member's own first and the
            // viewed profile's second.
            txtInBed.setText(MatchingScoreUtil.getInBedRating(MemberData.getInstance().getMbrSid(), mActivity.mData.mbrsid));

            dialog.setView(builderView);
            dialog.show();

            mActivity.setPoint(23);

        } else {
            // Fewer than 30 points: no rating is shown, only the request-point dialog.
            onReqPointDialog();
        }

    }

    /**
     * 포인트 충전 Dialog
     */
    private void onReqPointDialog() {
        // Built from dialog_request_point, with the title and message filled from string resources
        // below.
        View builderView = mActivity.getLayoutInflater().inflate(R.layout.dialog_request_point, null);

        TextView txtPointTitle = (TextView) builderView.findViewById(R.id.tv_point_title);
        TextView txtPointContent = (TextView) builderView.findViewById(R.id.tv_point_content);
        LinearLayout btnShop = (LinearLayout) builderView.findViewById(R.id.btn_shop);

        txtPointTitle.setText(R.string.about);
        txtPointContent.setText(R.string.req_point);

        final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        btnShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shop opens only for a member with a positive sid; the dialog is dismissed in
                // either case.
                if (MemberData.getInstance().getMbrSid() > 0) {
                    startActivity(new Intent(mActivity, ItemShopActivity.class));
                }
                dialog.dismiss();
            }
        });

        dialog.setView(builderView);
        dialog.show();
    }

}
