package com.garderen.frendy2.interfaces;

/**
 * CustomDialog 버튼 리스너. sign: 1 = 확인, 0 = 취소
 */
public interface CustomDialogInterface {
	void onClick(int sign);
}
