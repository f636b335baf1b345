package com.garderen.frendy2.util;

/**
 * 등록일(서울 시간 "yyyy-MM-dd HH:mm:ss")로부터 경과 시간 표시 (예: 5Min, 3Hr, 2Day, MM.dd).
 * 형식이 맞지 않으면 생성자가 예외를 던진다.
 */
public class PeriodTimeGenerator {
	private final String mPeriod;

	public PeriodTimeGenerator(String regdt) {
		mPeriod = DateHelper.getKorOffsetTimeLapseToStringEn(regdt);
	}

	@Override
	public String toString() {
		return mPeriod;
	}
}
