/*
 * Shows a report-abuse dialog for another member, sends the chosen cause to a server, and toasts
 * the outcome. One constructor opens the dialog at once; the other opens it on each click of a
 * given view. Either way reportDialog builds the cause rows, stores the tapped choice in
 * mCauseType, and the OK button passes it to onReport. onReport maps the choice to a server cause
 * code and issues an HTTP request whose JSON reply decides the toast.
 */
package com.garderen.frendy2.model;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garderen.frendy2.R;
import com.garderen.frendy2.util.DataThreadFetcher;
import com.garderen.frendy2.util.Logs;

import org.json.JSONObject;

public class Report {

	private Activity mActivity;
	private int mMbrsid;

	private boolean mShouldReport = false;

	private int mExtSid = 0;
	private int mRptType = 0;

	/**
	 * 0 means no cause chosen yet; the rows set 1 (bad), 2 (spam) or 3 (vuser), and onReport
	 * overwrites it with the mapped server code.
	 */
	private int mCauseType = 0;

	public Report(Activity mActivity, int mMbrsid, int ExtSid, int mRptType) {
     
		this.mActivity = mActivity;
		this.mMbrsid = mMbrsid;
		this.mExtSid = ExtSid;
		this.mRptType = mRptType;

		reportDialog();
	}

	public Report(Activity mActivity, View btnView, int mMbrsid, int ExtSid, int mRptType) {

		this.mActivity = mActivity;
		this.mMbrsid = mMbrsid;
		this.mExtSid = ExtSid;
		this.mRptType = mRptType;

		btnView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reportDialog();
				}
			});
		}

	private void reportDialog() {
		// Reporting yourself is refused with a toast, and no dialog is shown.
		if(mMbrsid == MemberData.getInstance().getMbrSid()) {
			Toast.makeText(mActivity, R.string.menu_not_available, Toast.LENGTH_SHORT).show();
			return;
		} else {	
			View reportView = mActivity.getLayoutInflater().inflate(R.layout.dialog_report_abuse, null);

			final ImageView imgBtnBad = (ImageView) reportView.findViewById(R.id.img_btn_bad);
			final ImageView imgBtnSpam = (ImageView) reportView.findViewById(R.id.img_btn_spam);
			final ImageView imgBtnVuser = (ImageView) reportView.findViewById(R.id.img_btn_vuser);

			LinearLayout report_bad = (LinearLayout) reportView.findViewById(R.id.report_bad);
			LinearLayout report_spam = (LinearLayout) reportView.findViewById(R.id.report_spam);
			LinearLayout report_vuser = (LinearLayout) reportView.findViewById(R.id.report_vuser);

			Logs.Debug("MemberData.getInstance().getVuser() ================> " + MemberData.getInstance().getVuser());

			// The vuser row appears only when the current member's vuser flag is 1 and this is a
			// type 1 report; otherwise cause 3 cannot be picked.
			if(MemberData.getInstance().getVuser() == 1) {
				if(mRptType == 1) {
					report_vuser.setVisibility(View.VISIBLE);
				} else {
					report_vuser.setVisibility(View.GONE);
				}
			} else {
				report_vuser.setVisibility(View.GONE);
			}

			// Each row records its cause and highlights only its own circle, so the last tap wins.
			report_bad.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mCauseType = 1;

					imgBtnBad.setBackgroundResource(R.drawable.box_circle_selected);
					imgBtnSpam.setBackgroundResource(R.drawable.box_circle);
					imgBtnVuser.setBackgroundResource(R.drawable.box_circle);
				}
			});

			report_spam.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mCauseType = 2;

					imgBtnBad.setBackgroundResource(R.drawable.box_circle);
					imgBtnSpam.setBackgroundResource(R.drawable.box_circle_selected);
					imgBtnVuser.setBackgroundResource(R.drawable.box_circle);
				}
			});

			report_vuser.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mCauseType = 3;

					imgBtnBad.setBackgroundResource(R.drawable.box_circle);
					imgBtnSpam.setBackgroundResource(R.drawable.box_circle);
					imgBtnVuser.setBackgroundResource(R.drawable.box_circle_selected);
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

			builder.setView(reportView)
			.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Pressing OK with no row tapped closes the dialog without sending anything.
					if(mCauseType != 0) {
						onReport();
					}
				}
			})
			.setNegativeButton(R.string.common_dialog_cancel, null)
			.show();
		}
	}

	private void onReport() {
		// map the selected cause to the server's cause code for this report type
		switch (mRptType) {
		case 1:
			// Example: a type 1 report with spam chosen (2) sends CAUSE=6, while the same choice
			// in a type 2 report sends 7; report types other than 1 and 2 send the row number
			// unchanged.
			switch (mCauseType) {
			case 1:
				mCauseType = 5;
				break;
			case 2:
				mCauseType = 6;
				break;
			case 3:
				mCauseType = 4;
				break;
			}
			break;
		case 2:
			switch (mCauseType) {
			case 1:
				mCauseType = 6;
				break;
			case 2:
				mCauseType = 7;
				break;
			}
			break;
		}

		// The reporter is the logged-in member, and FRDSID is the reported member passed to the
		// constructor.
		String reportUrl = "http://web.sample.example/android50/reg_report.jsp"
								+ "?MBRSID="+ MemberData.getInstance().getMbrSid()
								+ "&FRDSID="+ mMbrsid
								+ "&EXTSID="+ mExtSid
								+ "&RPTYPE="+ mRptType
								+ "&CAUSE="+ mCauseType;

		Logs.Debug("reg_report.jsp==> "+ reportUrl);

		new DataThreadFetcher.Builder(mActivity, reportUrl).setCallBack(new DataThreadFetcher.DataThreadCB() {
			
			@Override
			public void onHttpResult(String result) {
				Logs.Debug("reg_report_result==> "+ result);

				try {

					JSONObject jsonObject = new JSONObject(result);
					// A missing "result" key or a non-JSON reply throws into the catch below,
					// which shows the same network-failure toast as any code other than 1 or 2.
					int resultCode = jsonObject.getInt("result");
					if(resultCode == 1) {

						Toast.makeText(mActivity, R.string.success_report, Toast.LENGTH_SHORT).show();

					} else if(resultCode == 2) { // 2 = 이미 신고함.

						Toast.makeText(mActivity, R.string.already_reported, Toast.LENGTH_SHORT).show();

					} else {

						Toast.makeText(mActivity, R.string.common_server_network_failed, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mActivity, R.string.common_server_network_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}).excute();
	}
}
