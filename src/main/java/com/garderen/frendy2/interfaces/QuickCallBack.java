package com.garderen.frendy2.interfaces;

/**
 * ReportMember 결과 콜백. resultCode 는 서버 응답의 "result" 값
 */
public interface QuickCallBack {
	void reportCallBack(int resultCode);
}
