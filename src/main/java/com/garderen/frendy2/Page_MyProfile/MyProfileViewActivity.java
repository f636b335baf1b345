/*
 * Shows the signed-in member's own profile above a grid of their photos, with a collapsing header
 * driven by the grid's scroll position. Profile fields come from the MemberData singleton.
 * getMyPhotoData fetches photos page by page over HTTP, parses them into the flat mMyPhotoData
 * list and groups them four per row into mMyPhotoDataHorizontalArray, which ProfilePhotoAdapter
 * renders. onScrollChanged translates, scales and fades the header views on every scroll, and it
 * also toggles the intro and nationality panels, whose shown state decides whether the settings
 * screen can open. setPhotoData resets the lists, adapter and paging key before each first-page
 * fetch, and a request generation counter drops replies from requests made before the last reset.
 */
package com.garderen.frendy2.Page_MyProfile;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.garderen.frendy2.Page_Activity.BaseActivity;
import com.garderen.frendy2.Page_Shop.ItemShopActivity;
import com.garderen.frendy2.Page_UploadPhoto.ImageEditActivity;
import com.garderen.frendy2.Page_UploadPhoto.ImageEditModel;
import com.garderen.frendy2.R;
import com.garderen.frendy2.model.DataObjects.PhotoCmt;
import com.garderen.frendy2.model.DataObjects.PhotoItem;
import com.garderen.frendy2.model.DataObjects.PhotoItemHorArr;
import com.garderen.frendy2.model.MemberData;
import com.garderen.frendy2.util.CountryCode;
import com.garderen.frendy2.util.DataThreadWorker;
import com.garderen.frendy2.util.Logs;
import com.garderen.frendy2.util.LunartoStar;
import com.garderen.frendy2.util.PermissionRequest;
import com.garderen.frendy2.util.SharedPref;
import com.garderen.frendy2.util.StringHelper;
import com.garderen.frendy2.util.WindowSizePixelDp;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyProfileViewActivity extends BaseActivity implements ObservableScrollViewCallbacks{
	/**
	 * Extra scale for the name text: it goes from 1.3 at scrollY 0 down to 1.0 once the whole
	 * flexible range is scrolled.
	 */
	private static final float MAX_TEXT_SCALE_DELTA = 0.3f;
	/**
	 * Same for the profile image, from 1.7 down to 1.0.
	 */
	private static final float MAX_IMAGE_SCALE_DELTA = 0.7f;
	MyProfileViewActivity mActivity=this;

	public static ArrayList<PhotoItem> mViewDataSet=new ArrayList<>();
	/**
	 * Flat list of every loaded photo in server order. Click handlers index it as row*4+slot, so
	 * its order must match the row grouping. It is static, and setPhotoData and onDestroy clear
	 * it.
	 */
	public static ArrayList<PhotoItem>mMyPhotoData=new ArrayList<>();
	/**
	 * mCurKeyPhoto is the paging key sent as CURKEY: 0 for the first page, then the server's
	 * nextkey. mListCnt is the page size; a reply with at least this many items enables the next
	 * fetch.
	 */
	private int mCurKeyPhoto=0,mListCnt=40;
	/**
	 * mCanPhotoListUpdate permits one more page fetch on the next touch scroll. mDelPhotoUpdate
	 * asks onResume to reload the list after returning from a photo view.
	 */
	private boolean mCanPhotoListUpdate=false,mDelPhotoUpdate=false;
	/**
	 * Total photo count the server reports with the first page. The adapter and the click handlers
	 * use it as the upper bound of valid indices.
	 */
	private int mPhotoCnt=0;
	/**
	 * Incremented on each reset so that callbacks from requests started earlier are discarded.
	 */
	private int mPhotoReqGen=0;

	private View mOverlayView;
	private View mImageView,mListBackgroundView;
	private ObservableGridView mGridView;
	private ImageView mImgProf,mImgPhoto,mImgFlag,mImgGender;
	private TextView mTxtPhoto,mTxtTitle,mTxtStar,mTxtNation,mTxtAge,mTxtBirth,mTxtIntro;
	private LinearLayout mLayoutNationality,mLayoutIntro,mLayoutActionbar;
	private RelativeLayout mLayoutSwitch;

	/**
	 * Dp distances used to derive mProfScrollOffset and mTxtTitleScrollOffset in onCreate.
	 */
	final int PROF_OFFSET=110,TXTTITLE_OFFSET=117;
	final int REQUEST_SETTING=6;
	/**
	 * Offset used in the adapter's per-slot bounds checks and in the item-click log.
	 */
	final int DEDUCT_PHOTO_HEADERINDEX=3;
	private int mFlexibleSpaceImageHeight,mActionBarSize;
	private int mFlexibleSpaceLayoutOffset,mProfScrollOffset,mTxtTitleScrollOffset;
	/**
	 * Scroll distance over which the switch layout follows the grid before it pins in place.
	 */
	private int mSwitchScrollableSpaceHeight;

	/**
	 * Rows for the grid; each holds up to four PhotoItem references that are also in mMyPhotoData.
	 */
	private ArrayList<PhotoItemHorArr>mMyPhotoDataHorizontalArray=new ArrayList<>();
	private ProfilePhotoAdapter mPhotoAdapter;
	
	/**
	 * MODE is only ever assigned MODE_PHOTO in this class, and the post-upload reload compares the
	 * two.
	 */
	private int MODE=0;
	private int MODE_PHOTO=0;
	String[]mStars=null;
	PermissionRequest mPermissionRequest;

	/**
	 * Looks up views once; every other method assumes these fields are set, so this must run right
	 * after setContentView.
	 */
	private void bindView(){
		mImageView=findViewById(R.id.image);
		mOverlayView=findViewById(R.id.overlay);
		mLayoutActionbar =(LinearLayout)findViewById(R.id.title_layout);
		mLayoutNationality=(LinearLayout)findViewById(R.id.layout_nationality);
		mLayoutIntro=(LinearLayout)findViewById(R.id.layout_intro);
		mLayoutSwitch=(RelativeLayout)findViewById(R.id.layout_switch);
		mTxtTitle=(TextView)findViewById(R.id.title);
		mImgProf=(ImageView)findViewById(R.id.img);
		mGridView=(ObservableGridView) findViewById(R.id.list);
		mListBackgroundView=findViewById(R.id.list_background);
		mImgPhoto=(ImageView)findViewById(R.id.img_photo);
		mTxtPhoto=(TextView)findViewById(R.id.txt_photo);
		mTxtAge=(TextView)findViewById(R.id.text_age);
		mTxtStar=(TextView)findViewById(R.id.txt_star);
		mImgFlag=(ImageView)findViewById(R.id.btn_search);
		mTxtNation=(TextView)findViewById(R.id.below_national);
		mImgGender=(ImageView)findViewById(R.id.img_gender_common);
		mTxtBirth=(TextView)findViewById(R.id.txt_birth);
		mTxtIntro=(TextView)findViewById(R.id.txt_intro);
	}

	/**
	 * Order matters here: views are bound before use, the dimensions are read before the header
	 * view sized by them is created, and setPhotoData runs last, after the header is added.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myprofileview);
		mStars=getResources().getStringArray(R.array.star);
		bindView();
		// Computed once from the window width so onScrollChanged has the horizontal shift rate.
		getProfTransXRate();

		mFlexibleSpaceImageHeight=getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
		mFlexibleSpaceLayoutOffset=getResources().getDimensionPixelSize(R.dimen.flexible_intro_scroll_offset);
		mActionBarSize=getResources().getDimensionPixelSize(R.dimen.flexible_actionbar_height);

		// Example: a 200px switch margin with a 56px action bar lets the switch travel 144px
		// before it pins.
		mSwitchScrollableSpaceHeight=getResources().getDimensionPixelOffset(R.dimen.layout_switch_margin_top)-mActionBarSize;
		// The offset is the flexible height minus 110dp, so in onScrollChanged the flexible height
		// minus this offset is just 110dp in pixels; the title uses 117dp the same way.
		mProfScrollOffset=mFlexibleSpaceImageHeight-(int)WindowSizePixelDp.convertDpToPixel(PROF_OFFSET,mActivity);
		Logs.Debug("ProfOffset: "+mProfScrollOffset);
		mTxtTitleScrollOffset=mFlexibleSpaceImageHeight-(int)WindowSizePixelDp.convertDpToPixel(TXTTITLE_OFFSET,mActivity);
		Logs.Debug("flePixel : "+mFlexibleSpaceImageHeight);
		Logs.Debug("switchScrollable : "+mSwitchScrollableSpaceHeight);
		Logs.Debug("FlexHeightDP: "+WindowSizePixelDp.convertPixelsToDp(mFlexibleSpaceImageHeight,mActivity));
		Logs.Debug("ActionbarSize: "+WindowSizePixelDp.convertPixelsToDp(mActionBarSize,mActivity));
		mGridView.setScrollViewCallbacks(this);
		// Paging trigger: a new touch scroll fetches the next page only when the last reply was a
		// full page. getMyPhotoData clears the flag before it requests, so scrolls during a
		// request start no second fetch.
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					if(mCanPhotoListUpdate) getMyPhotoData();
				}
			}

			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {}
		});

		// Header that reserves the space taken by the flexible profile area
		View paddingView=new View(this);
		AbsListView.LayoutParams lp=new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mFlexibleSpaceImageHeight);
		paddingView.setLayoutParams(lp);
		paddingView.setClickable(true);
		mGridView.addHeaderView(paddingView);
		setTitle(null);
		setProfInfoLayout();
		setPhotoData();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Set by onViewPage when a photo view opens, so the list reloads from the first page once
		// on return.
		if(mDelPhotoUpdate){
			mDelPhotoUpdate=false;
			setPhotoData();
		}
	}


	private void setProfInfoLayout(){
		// A profile URL containing img_photo_default loads the bundled default drawable instead of
		// a remote image; both are cropped to a circle.
		if(MemberData.getInstance().getMyProfImgUrl().indexOf("img_photo_default") != -1) Glide.with(mActivity).load(R.drawable.img_photo_default).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgProf);
		else Glide.with(mActivity).load(MemberData.getInstance().getMyProfImgUrl()).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgProf);

		Glide.with(mActivity).load(MemberData.getInstance().getMbrFlag()).fitCenter().into(mImgFlag);
		// The star name is looked up by the index LunartoStar returns for the birth string, so
		// that index must fall within the star string array.
		mTxtStar.setText(mStars[LunartoStar.toLunaStar(MemberData.getInstance().getMbrBirth())]);
		mTxtNation.setText(CountryCode.getCountrynameFromIsocode(MemberData.getInstance().getMbrCountry()));
		if(MemberData.getInstance().getMbrGender()==0)mImgGender.setBackgroundResource(R.drawable.icon_gender_male);
		else mImgGender.setBackgroundResource(R.drawable.icon_gender_female);
		mTxtAge.setText(MemberData.getInstance().getMbrAge()+"");
		mTxtTitle.setText(MemberData.getInstance().getMbrNick());
		// The birth line shows only the first '-'-separated token. An empty token leaves the
		// view's layout text unchanged.
		String birth= StringHelper.getStringTokenized(MemberData.getInstance().getMbrBirth(),"-",0);
		if(!birth.equals(""))mTxtBirth.setText("Born in "+birth);
		String intro=MemberData.getInstance().getMbrIntro();
		// A null or empty intro falls back to the default string.
		if(intro !=null&&!intro.equals("")) mTxtIntro.setText(MemberData.getInstance().getMbrIntro());
		else mTxtIntro.setText(R.string.intro_default);
	}

	/**
	 * Bound from the layout, so these ids must match clickable views there. btn_photo resets the
	 * photo list and reloads it from the first page.
	 */
	public void onClick(View v){
		switch(v.getId()){
			case R.id.btn_back:finish();break;
			case R.id.btn_upload:onPhotoPermissionDialog();break;
			case R.id.btn_shop:startActivity(new Intent(mActivity,ItemShopActivity.class));break;
			case R.id.btn_photo:setPhotoData();break;
			case R.id.btn_setting:onProfileSettingView(1);break;
			case R.id.layout_titlenationality:case R.id.layout_intro:onProfileSettingView(0); break;
		}
	}

	/**
	 * Opens settings only while the intro panels are shown. mIntroIsShown starts false and becomes
	 * true at the first onScrollChanged with scrollY at or below mFlexibleSpaceLayoutOffset. type
	 * is 1 from the settings button and 0 from the nationality or intro area, and the result comes
	 * back under REQUEST_SETTING.
	 */
	private void onProfileSettingView(int type){
		if(mIntroIsShown){
			Intent i=new Intent(mActivity,MyProfileSettingActivity.class);
			i.putExtra("type",type);
			startActivityForResult(i,REQUEST_SETTING);
		}
	}

	private void onPhotoPermissionDialog(){
		int permissionCamera= ContextCompat.checkSelfPermission(mActivity,Manifest.permission.CAMERA);
		int permissionRead=ContextCompat.checkSelfPermission(mActivity,Manifest.permission.READ_EXTERNAL_STORAGE);
		int permissionWrite=ContextCompat.checkSelfPermission(mActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// Prompts only on API 23 and up, and only when both storage permissions are denied or the
		// camera is denied. If just one storage permission is denied, the editor opens directly.
		if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionRead==PackageManager.PERMISSION_DENIED&&permissionWrite==PackageManager.PERMISSION_DENIED) ||
			(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCamera==PackageManager.PERMISSION_DENIED )
			){
			View rootview=  mActivity.getLayoutInflater().inflate(R.layout.dialog_permission,null);
			final LinearLayout btn_done=(LinearLayout)rootview.findViewById(R.id.btn_done);
			ImageView img=(ImageView)rootview.findViewById(R.id.img_permission);
			img.setImageResource(R.drawable.permission_camera);
			final android.app.AlertDialog dialog=new android.app.AlertDialog.Builder(mActivity).create();
			dialog.setCanceledOnTouchOutside(false);
			// The explanation dialog can't be dismissed by touching outside; btn_done starts the
			// actual permission request and closes it.
			btn_done.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					getPhotoPermission();
					dialog.dismiss();
				}

			});
			dialog.setView(rootview);
			dialog.show();
		}
		else{
			// Sets the action type on the shared static model before launch, then installs a
			// finish listener that reloads the photo list from the first page.
			ImageEditModel.IMAGEEDITACTIVITY_ACTIONTYPE=ImageEditModel.IMAGEEDITACTIVITY_ACTIONTYPE_POSTING;
			startActivity(new Intent(mActivity,ImageEditActivity.class));
			ImageEditModel.imageEditListner=new ImageEditModel.onImageEditPostWorkFinished() {
				@Override
				public void onFinished(){
					if(MODE==MODE_PHOTO)setPhotoData();
				}
			};
		}
	}

	private void getPhotoPermission(){
    	// All three permissions are requested together. The callback proceeds only when isGranted
    	// is true and each permission checks as granted individually; otherwise it shows a toast.
    	String[] permissions={Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
		mPermissionRequest=new PermissionRequest(mActivity);
		mPermissionRequest.getPermission(permissions,new PermissionRequest.Response(){
			@Override
			public void permissionResult(boolean isGranted){
				if(isGranted && ContextCompat.checkSelfPermission(mActivity,Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(mActivity,Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(mActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED
					){
					ImageEditModel.IMAGEEDITACTIVITY_ACTIONTYPE=ImageEditModel.IMAGEEDITACTIVITY_ACTIONTYPE_POSTING;
					startActivity(new Intent(mActivity,ImageEditActivity.class));
					ImageEditModel.imageEditListner=new ImageEditModel.onImageEditPostWorkFinished() {
						@Override
						public void onFinished(){
							if(MODE==MODE_PHOTO)setPhotoData();
						}
					};
				}
				else Toast.makeText(mActivity,"사용자 인증 정보를 가져오지 못했습니다",Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
		// Forwards to the PermissionRequest created in getPhotoPermission, which then calls
		// permissionResult.
		mPermissionRequest.onRequestPermissionsResult(requestCode,permissions,grantResults);
	}

	private float nProfTransXRate=2.5f;
	private void getProfTransXRate(){
		// Rate grows with screen width: 3 at 1440px, and at 1080px it is 3 - (360/1440)*2.5 =
		// 2.375.
		nProfTransXRate=(float) (3-((1440-WindowSizePixelDp.getWindowSizeWidthPx(mActivity))/1440d*2.5));
		Logs.Debug("ProfTransRate: "+nProfTransXRate);
	}

	/**
	 * True while the intro and nationality panels are expanded.
	 */
	private boolean mIntroIsShown;
	@Override
	public void onScrollChanged(int scrollY,boolean firstScroll,boolean dragging){
		// Distance over which the header collapses; the scroll ratios below are measured against
		// it.
		float flexibleRange=mFlexibleSpaceImageHeight-mActionBarSize;
		int minOverlayTransY=mActionBarSize-mOverlayView.getHeight();

		// The overlay moves up with the scroll but stops at the action bar height minus its own
		// height. The image moves at half speed (integer halving) within the same limit.
		ViewHelper.setTranslationY(mOverlayView,ScrollUtils.getFloat(-scrollY,minOverlayTransY,0));
		ViewHelper.setTranslationY(mImageView,ScrollUtils.getFloat(-scrollY/2,minOverlayTransY,0));
		// The grid background starts at the flexible height and rises with the scroll until it
		// reaches the top.
		ViewHelper.setTranslationY(mListBackgroundView, Math.max(0,-scrollY + mFlexibleSpaceImageHeight));
		// The overlay fades in from transparent to opaque as scrollY goes from 0 to flexibleRange.
		ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat((float) scrollY / flexibleRange, 0, 1));

		// Scale name text
		float scale=1+Math.max(0,MAX_TEXT_SCALE_DELTA*((flexibleRange-scrollY)/flexibleRange));
		setPivotXToTitle();
		ViewHelper.setPivotY(mTxtTitle, 0);
		ViewHelper.setScaleX(mTxtTitle, scale);
		ViewHelper.setScaleY(mTxtTitle, scale);

		float scaleImage=1+Math.max(0,MAX_IMAGE_SCALE_DELTA*((flexibleRange-scrollY)/flexibleRange));
		// Y pivot at 1px from the top, with the X pivot from setPivotXToTitle, so the image grows
		// away from its leading top corner.
		ViewHelper.setPivotY(mImgProf, 1.0f);
		ViewHelper.setScaleX(mImgProf, scaleImage);
		ViewHelper.setScaleY(mImgProf, scaleImage);

		// Both heights are 0 before the first layout pass, so earlier calls place these views as
		// if they had zero height.
		int mImgProfHeighty=mImgProf.getMeasuredHeight();
		int mTxtTitleHeighty=mTxtTitle.getMeasuredHeight();

		int switchlayoutMarginTop=mFlexibleSpaceImageHeight;
		int actionBarHeight=mLayoutActionbar.getHeight();

		// Keeps the scaled bottom of the image 110dp below the header top (117dp for the title),
		// moves it up with the scroll and clamps at 0. Example: 110dp = 330px, height 150px, scale
		// 1.3, scrollY 50 gives 330-195-50 = 85px. The image uses the text scale here.
		int imgTransY=(int)(mFlexibleSpaceImageHeight-mProfScrollOffset-(mImgProfHeighty*scale))-scrollY;
		int txtTransY=(int)(mFlexibleSpaceImageHeight-mTxtTitleScrollOffset-(mTxtTitleHeighty*scale))-scrollY;

		ViewHelper.setTranslationY(mImgProf, Math.max(0,imgTransY));
		ViewHelper.setTranslationY(mTxtTitle,Math.max(0,txtTransY));
		ViewHelper.setTranslationY(mLayoutActionbar,(int)-scrollY);
		ViewHelper.setTranslationY(mLayoutNationality,(int)-scrollY);
		ViewHelper.setTranslationY(mLayoutIntro,(int)-scrollY);
		
		// Below the threshold the switch scrolls with the content and the title is black. At or
		// past it, the switch stays at -threshold and the title turns white.
		if(scrollY<mSwitchScrollableSpaceHeight){
				ViewHelper.setTranslationY(mLayoutSwitch,(int)-scrollY);
				mTxtTitle.setTextColor(Color.parseColor("#000000"));
		}
		else{
				ViewHelper.setTranslationY(mLayoutSwitch,(int)-mSwitchScrollableSpaceHeight);
				mTxtTitle.setTextColor(Color.parseColor("#ffffff"));
		}

		// Turns the scale into its percent above 1, from 0 to 30. Scale 1.3 gives 30, which shifts
		// the image left by rate*30 px and the title right by 60px; the int cast applies to scale
		// before the doubling.
		scale=(scale*100f)-100f;
		ViewHelper.setTranslationX(mImgProf,-nProfTransXRate*scale);
		ViewHelper.setTranslationX(mTxtTitle,(int) scale*2);
		
		checkInfoLayoutVisibility(scrollY);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void setPivotXToTitle(){
		Configuration config=getResources().getConfiguration();
		// In right-to-left layouts the pivots sit at the content width, so scaling grows from the
		// right edge. getLayoutDirection needs API 17, hence the version check.
		if(Build.VERSION_CODES.JELLY_BEAN_MR1 <=Build.VERSION.SDK_INT&&config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
			ViewHelper.setPivotX(mTxtTitle,findViewById(android.R.id.content).getWidth());
			ViewHelper.setPivotX(mImgProf,findViewById(android.R.id.content).getWidth());
		}
		else{
			ViewHelper.setPivotX(mTxtTitle,0);
			ViewHelper.setPivotX(mImgProf,0);
		}
	}
	
	private void checkInfoLayoutVisibility(int scrollY){
		// Collapses the panels once scrollY passes mFlexibleSpaceLayoutOffset. Show and hide act
		// only on a change of state, so repeated scroll events don't restart the animations.
		if(scrollY>mFlexibleSpaceLayoutOffset)hideIntroLayout();
		else showIntroLayout();
	}

	private void showIntroLayout(){
		if(!mIntroIsShown){
			// Cancelling first lets a toggle during a running animation continue from the current
			// scale.
			ViewPropertyAnimator.animate(mLayoutIntro).cancel();
			ViewPropertyAnimator.animate(mLayoutIntro).scaleX(1).scaleY(1).setDuration(200).start();
			ViewPropertyAnimator.animate(mLayoutNationality).cancel();
			ViewPropertyAnimator.animate(mLayoutNationality).scaleX(1).scaleY(1).setDuration(200).start();
			mIntroIsShown=true;
			mLayoutIntro.setClickable(true);
			mLayoutNationality.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideIntroLayout(){
		if(mIntroIsShown){
			ViewPropertyAnimator.animate(mLayoutIntro).cancel();
			ViewPropertyAnimator.animate(mLayoutIntro).scaleX(0).scaleY(0).setDuration(200).start();
			ViewPropertyAnimator.animate(mLayoutNationality).cancel();
			ViewPropertyAnimator.animate(mLayoutNationality).scaleX(0).scaleY(0).setDuration(200).start();
			mIntroIsShown=false;
			mLayoutIntro.setClickable(false);
			// GONE applies at once, so the nationality panel disappears before its shrink
			// animation shows. The intro panel shrinks visibly and only stops taking clicks.
			mLayoutNationality.setVisibility(View.GONE);
		}
	}

	private void onViewPage(int index){
		// Ignores indices beyond the loaded list, such as photos counted in mPhotoCnt that are not
		// fetched yet.
		if(mMyPhotoData!=null&&mMyPhotoData.size()>index){
			Intent i=new Intent(mActivity,MyPhotoViewActivity.class);
			i.putExtra("photosid",mMyPhotoData.get(index).sid);
			i.putExtra("photourl",mMyPhotoData.get(index).imgurl);
			startActivity(i);
			mDelPhotoUpdate=true;
		}
	}

	private void setPhotoData(){
		MODE=MODE_PHOTO;
		// The new generation invalidates replies still in flight for the previous list.
		mPhotoReqGen++;
		mMyPhotoData.clear();
		mCurKeyPhoto=0;
		mMyPhotoDataHorizontalArray.clear();
		// One column, because each grid item is a whole row of four images built by the adapter.
		mGridView.setNumColumns(1);
		Point point=new Point();
		mActivity.getWindowManager().getDefaultDisplay().getSize(point);
		
		int unit=(int)WindowSizePixelDp.convertDpToPixel(5,mActivity);
		// Cell width is (screen width - 5dp)/4; on a 1080px screen at density 3 that is
		// (1080-15)/4 = 266px.
		int mWidthUnit=((point.x-unit)/4);
		mPhotoAdapter=new ProfilePhotoAdapter(mActivity,0,mMyPhotoDataHorizontalArray,mWidthUnit);
		mGridView.setAdapter(mPhotoAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id){
				Logs.Debug("OnPhotoItemClicked: "+(position-DEDUCT_PHOTO_HEADERINDEX));
			}
		});
		// Fetches from key 0, since mCurKeyPhoto was just reset.
		getMyPhotoData();
	}

	private void getMyPhotoData(){
		mCanPhotoListUpdate=false;
		// Captured so the callback can tell whether setPhotoData ran in the meantime.
		final int reqGen=mPhotoReqGen;
		String url=new StringBuilder().append("http://web.photoapp.example/android50/mbr_photolist.jsp").append("?MBRSID=").append(MemberData.getInstance().getMbrSid())
			.append("&CURKEY=").append(mCurKeyPhoto).append("&LISTCNT=").append(mListCnt).toString();
		Logs.Debug("mbr_photolist.jsp==> "+url);

		new DataThreadWorker(mActivity).setUrl(url).setCallBack(new DataThreadWorker.DataThreadCB(){
			@Override
			public void onHttpResult(String res){
				// A null result returns without re-enabling paging, so no further pages load until
				// the next reset. A stale generation leaves paging to the newer request.
				if(res!=null&&reqGen==mPhotoReqGen){
					Logs.Debug("mbr_photolist_result==> "+res);
					try{
						JSONObject photoListObject=new JSONObject(res);
						JSONArray jsonarray=null;
						jsonarray=photoListObject.getJSONArray("photo");
						String photoCount="";
						String photoText=mActivity.getResources().getString(R.string.photo);
						if(jsonarray.length()>0){
							int tmp=0;
							PhotoItemHorArr photoItem=null;
							// Group the photos into rows of four for the grid
							for(int j=0;j<jsonarray.length();j++){
								JSONObject fixedJobj=jsonarray.getJSONObject(j);
								PhotoItem item=new PhotoItem();
								item.sid=fixedJobj.getInt("sid");
								item.imgurl=fixedJobj.getString("imgurl");
								item.title=fixedJobj.getString("title");
								item.pnational=fixedJobj.getString("pnational");
								item.isocode=fixedJobj.getString("isocode");
								item.addr=fixedJobj.getString("addr");
								item.cmtcnt=fixedJobj.getInt("cmtcnt");
								item.pincnt=fixedJobj.getInt("pincnt");
								item.likecnt=fixedJobj.getInt("likecnt");
								item.regdt=fixedJobj.getString("regdt");
								// Comments are read only when cmtcnt is positive. A missing or bad
								// photocmt array throws to the catch below, and the rest of that
								// page is abandoned.
								if(item.cmtcnt>0){
									JSONArray cmtArr=fixedJobj.getJSONArray("photocmt");
									for(int k=0;k<cmtArr.length();k++){
										JSONObject cmtObj=cmtArr.getJSONObject(k);
										PhotoCmt mCmt=new PhotoCmt();
										mCmt.sid=cmtObj.getInt("cmtsid");
										mCmt.comment=cmtObj.getString("comment");
										mCmt.mProfInfo.nick=cmtObj.getString("cmtprofnick");
										mCmt.mProfInfo.profimg=cmtObj.getString("cmtprofimg");
										item.mPhotoCmtList.add(k,mCmt);
									}
								}
								mMyPhotoData.add(item);
								// Slots 0-3 of a row are filled through tmp. With more than three
								// items, a row is added when its fourth slot fills, unless that
								// item is the last, which the last-item branch adds; five items
								// give rows at j=3 and j=4. With three or fewer, the single row is
								// added at the last item. tmp restarts at 0 for each reply, so a
								// page always starts a new row.
								if(tmp==0) photoItem=new PhotoItemHorArr();
								photoItem.mPhotoArr[tmp]=item;
								if(jsonarray.length()>3){
									if(tmp>2&&jsonarray.length()-1>j){
										mMyPhotoDataHorizontalArray.add(photoItem);
										Logs.Debug("Add: "+j);
									}
									else if((jsonarray.length()-1)==j){
										mMyPhotoDataHorizontalArray.add(photoItem);
										Logs.Debug("LastAdd: "+j);
									}
								}
								else if(tmp==jsonarray.length()-1) mMyPhotoDataHorizontalArray.add(photoItem);
								tmp++;
								if(tmp>3)tmp=0;
							}
							// Notified once, after the whole page is appended.
							mPhotoAdapter.notifyDataSetChanged();
							
							// Only the first page's total is kept; it drives the label and the
							// adapter's bounds checks.
							if(mCurKeyPhoto==0) mPhotoCnt=photoListObject.getInt("photocnt");
							if(mPhotoCnt>0){
								photoCount=photoText+" ("+mPhotoCnt+")";
								mTxtPhoto.setText(photoCount);
							}
							else mTxtPhoto.setText(photoText);
							
							// A full page means more may follow, so nextkey is stored for the next
							// touch-scroll fetch. A short page ends paging.
							if(jsonarray.length()>=mListCnt){
								mCanPhotoListUpdate=true;
								mCurKeyPhoto=photoListObject.getInt("nextkey");
							}
							else mCanPhotoListUpdate=false;
						}
						else{
							// On an empty page the label shows the plain photo string (the first
							// setText is replaced at once), and paging stays off.
							mTxtPhoto.setText("Photo");
							mTxtPhoto.setText(photoText);
						}
					}
					catch(Exception e){e.printStackTrace();}
				}
			}
		}).excuteThread();
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		// Only RESULT_OK from the settings screen refreshes the profile fields.
		if(resultCode==RESULT_OK){
			switch(requestCode){
				case REQUEST_SETTING: resetProfLayout();break;
			}
		}
	}

	private void resetProfLayout(){
		mTxtTitle.setText(MemberData.getInstance().getMbrNick());
		String intro=MemberData.getInstance().getMbrIntro();
		Logs.Debug("resetProfIntro: "+MemberData.getInstance().getMbrIntro());
		if(intro !=null&&!intro.equals("")) mTxtIntro.setText(intro);
		else mTxtIntro.setText(R.string.intro_default);
		// The profile image is reloaded from the stored profimg preference, not from MemberData.
		Glide.with(mActivity).load(SharedPref.getString("profimg")).fitCenter().bitmapTransform(new CropCircleTransformation(mActivity)).into(mImgProf);
	}
	
	@Override
	protected void onDestroy(){
		// Clears the static list and drops the listener so the static model no longer references
		// this activity.
		mMyPhotoData.clear();
		ImageEditModel.imageEditListner=null;
		super.onDestroy();
	}

	/**
	 * Required by ObservableScrollViewCallbacks; the start and end of a touch need no handling
	 * here.
	 */
	@Override
	public void onDownMotionEvent(){}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState){}

	/**
	 * Adapter over rows of photos. Each item view is a row of four square image views sized to the
	 * cell width computed in setPhotoData.
	 */
	public class ProfilePhotoAdapter extends ArrayAdapter<PhotoItemHorArr>{
		Context mContext;
		LayoutInflater inflater;
		int layout;
		ArrayList<PhotoItemHorArr> arItem;
		int mItemCoulmWidh;
		LinearLayout.LayoutParams mLayoutParams,mLayoutParamsWithRightMargin;

		public ProfilePhotoAdapter(Context _context,int _resource,ArrayList<PhotoItemHorArr> _arItem,int _mItemCoulmWidh){
			super(_context,_resource,_arItem);
			this.mContext=_context;
			inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layout=_resource;
			this.arItem=_arItem;
			mItemCoulmWidh=_mItemCoulmWidh;
			// The first three cells get a 1dp left margin. The fourth gets 1dp left and 1dp
			// bottom, since setMargins takes left, top, right, bottom.
			mLayoutParams=new LinearLayout.LayoutParams(mItemCoulmWidh,mItemCoulmWidh);
			mLayoutParams.setMargins((int)WindowSizePixelDp.convertDpToPixel(1,mActivity),0,0,0);
			mLayoutParamsWithRightMargin=new LinearLayout.LayoutParams(mItemCoulmWidh,mItemCoulmWidh);
			mLayoutParamsWithRightMargin.setMargins((int)WindowSizePixelDp.convertDpToPixel(1,mActivity),0,0,(int)WindowSizePixelDp.convertDpToPixel(1,mActivity));
		}

		class ViewHolder{
			ImageView img,img2,img3,img4;
		}

		@Override
		public View getView(final int position,View convertView,ViewGroup parent){
			ViewHolder holder=null;
			View rootView=convertView;
			// Rows are inflated once and recycled through the ViewHolder tag; layout params are
			// set only at inflation.
			if(convertView==null){
				holder=new ViewHolder();
				rootView=inflater.inflate(R.layout.listitem_imgs,parent,false);
				holder.img=(ImageView)rootView.findViewById(R.id.img);
				holder.img2=(ImageView)rootView.findViewById(R.id.img2);
				holder.img3=(ImageView)rootView.findViewById(R.id.img3);
				holder.img4=(ImageView)rootView.findViewById(R.id.img4);
				holder.img.setLayoutParams(mLayoutParams);
				holder.img2.setLayoutParams(mLayoutParams);
				holder.img3.setLayoutParams(mLayoutParams);
				holder.img4.setLayoutParams(mLayoutParamsWithRightMargin);
				rootView.setTag(holder);
			}
			else{holder=(ViewHolder) convertView.getTag();}
			
			// For a four-slot row, slot k of row p shows only when p*4+k+1 <= mPhotoCnt. With
			// mPhotoCnt 5, row 1 shows slot 0 (photo 4) and clears slots 1-3. Cleared slots have
			// their Glide load cancelled and their drawable removed, so recycled views don't keep
			// old images.
			if(arItem.get(position).mPhotoArr[0]!=null&&(position+1)*arItem.get(position).mPhotoArr.length-DEDUCT_PHOTO_HEADERINDEX<=mPhotoCnt) Glide.with(mContext).load(arItem.get(position).mPhotoArr[0].imgurl).fitCenter().into(holder.img);
			else{Glide.clear(holder.img);holder.img.setImageDrawable(null);}
			if(arItem.get(position).mPhotoArr[1]!=null&&(position+1)*arItem.get(position).mPhotoArr.length-(DEDUCT_PHOTO_HEADERINDEX-1)<=mPhotoCnt) Glide.with(mContext).load(arItem.get(position).mPhotoArr[1].imgurl).fitCenter().into(holder.img2);
			else{Glide.clear(holder.img2);holder.img2.setImageDrawable(null);}
			if(arItem.get(position).mPhotoArr[2]!=null&&(position+1)*arItem.get(position).mPhotoArr.length-(DEDUCT_PHOTO_HEADERINDEX-2)<=mPhotoCnt) Glide.with(mContext).load(arItem.get(position).mPhotoArr[2].imgurl).fitCenter().into(holder.img3);
			else{Glide.clear(holder.img3);holder.img3.setImageDrawable(null);}
			if(arItem.get(position).mPhotoArr[3]!=null&&(position+1)*arItem.get(position).mPhotoArr.length<=mPhotoCnt) Glide.with(mContext).load(arItem.get(position).mPhotoArr[3].imgurl).fitCenter().into(holder.img4);
			else{Glide.clear(holder.img4);holder.img4.setImageDrawable(null);}
			
			// Each slot maps to the flat index position*4+slot. Clicks at or past mPhotoCnt are
			// ignored, and onViewPage also checks the size of the loaded list.
			holder.img.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					int tmp=(position*4);
					if(tmp<mPhotoCnt) onViewPage(tmp);
				}
			});
			holder.img2.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					int tmp=(position*4)+1;
					if(tmp<mPhotoCnt) onViewPage(tmp);
				}
			});
			holder.img3.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					int tmp=(position*4)+2;
					if(tmp<mPhotoCnt) onViewPage(tmp);
				}
			});
			holder.img4.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					int tmp=(position*4)+3;
					if(tmp<mPhotoCnt) onViewPage(tmp);
				}
			});
			return rootView;
		}
	}

}
