package com.garderen.frendy2.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 화면 간에 주고받는 목록/프로필 데이터. Intent 로 넘기는 클래스는 Serializable 이다.
 */
public class DataObjects {

	/** 회원 프로필. type/ext/exext/mstimg 는 화면마다 다른 값(거리, PR sid, 친구 상태, 주소 등)을 담는다. */
	public static class ProfileInfo implements Serializable {
		public int type;
		public int mbrsid;
		public String profimg;
		public int sex;
		public String birth;
		public String nick;
		public int age;
		public int ext;
		public int exext;
		public String country;
		public String national;
		public String greeting;
		public int chatsetting;
		public String regdt;
		public String mstimg;
	}

	/** 피드/사진 한 건 */
	public static class ListItem implements Serializable {
		public int sid;
		public String imgurl;
		public String title;
		public String pnational;
		public String isocode;
		public String addr;
		public int cmtcnt;
		public int pincnt;
		public int likecnt;
		public String regdt;
		public int isNoData;
		public int distance;
		public String loclat;
		public String loclong;
		public boolean isLiked;
		public boolean isKeyPadUp;
		public boolean isPinned;
		public ProfileInfo mProfInfo = new ProfileInfo();
		public ArrayList<PhotoCmt> mPhotoCmtList = new ArrayList<PhotoCmt>();
	}

	/** 한 줄에 3장씩 보이는 사진 그리드 */
	public static class ListItemHorArr {
		public ListItem[] mPhotoArr = new ListItem[3];
	}

	/** 채팅방/쪽지 목록 한 건 */
	public static class ChatInfoItem implements Serializable {
		public int mstsid;
		public int owner;
		public int readflag;
		public int status;
		public String lastmsg;
		public String msgutcdt;
		public ProfileInfo mProfInfo = new ProfileInfo();
	}

	/** 사진 댓글 (사진 상세) */
	public static class CmtList {
		public int sid;
		public String comment;
		public int reply;
		public String cmtnick;
		public int imgtype;
		public String image;
		public String regdt;
		public ProfileInfo mProfInfo = new ProfileInfo();
	}

	/** 공지. type 0 = 공지, 그 외 = 업데이트 */
	public static class NoticeList implements Serializable {
		public int sid;
		public int type;
		public String title;
		public String content;
		public String imgurl;
		public String regutcdt;
	}

	/** 피드에 붙은 댓글 미리보기 */
	public static class PhotoCmt implements Serializable {
		public int sid;
		public String comment;
		public ProfileInfo mProfInfo = new ProfileInfo();
	}

	/** 내 사진 상세 */
	public static class PhotoCmtMst implements Serializable {
		public int mstsid;
		public String mstregdt;
		public int likecnt;
		public String addr;
		public String pnational;
		public String title;
		public String mstimage;
		public int cmtcnt;
	}

	/** 내 프로필의 사진 한 장 */
	public static class PhotoItem {
		public int sid;
		public String imgurl;
		public String title;
		public String pnational;
		public String isocode;
		public String addr;
		public int cmtcnt;
		public int pincnt;
		public int likecnt;
		public String regdt;
		public ArrayList<PhotoCmt> mPhotoCmtList = new ArrayList<PhotoCmt>();
	}

	/** 한 줄에 4장씩 보이는 내 사진 */
	public static class PhotoItemHorArr {
		public PhotoItem[] mPhotoArr = new PhotoItem[4];
	}

	/** 내 PR 리포트. status 는 R.array.pr_status 의 index (0 = 대기) */
	public static class PrReport {
		public int sid;
		public int day;
		public String startdt;
		public String enddt;
		public String regdt;
		public int status;
		public int viewcnt;
		public int clickcnt;
	}

	/** 방문자 */
	public static class VisitList {
		public int sid;
		public int img;
		public String msg;
		public int read;
		public String regdt;
		public ProfileInfo mProfInfo = new ProfileInfo();
	}

	/** 차단 회원 */
	public static class BlockList {
		public int sid;
		public int mbrsid;
		public String profimg;
		public String country;
		public int sex;
		public String birth;
		public String nick;
		public int age;
		public String national;
		public String greeting;
		public int chatsetting;
	}
}
