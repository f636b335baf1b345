/*
 * Rebuilds the field as it would read after the edit and drops inserted characters from the end,
 * one at a time, until the whole text fits the byte limit.
 */
package com.garderen.frendy2.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

/**
 * 입력 결과가 지정한 charset 으로 maxByte 바이트를 넘지 않도록 잘라내는 InputFilter
 */
public class ByteLengthFilter implements InputFilter {
	private final int mMaxByte;
	private final String mCharset;

	public ByteLengthFilter(int maxByte, String charset) {
		mMaxByte = maxByte;
		mCharset = charset;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String head = dest.subSequence(0, dstart).toString();
		String tail = dest.subSequence(dend, dest.length()).toString();
		int keep = end - start;
		// Example: limit 4 in UTF-8, field "ab", typing two Korean syllables of 3 bytes each gives
		// 8, then 5 bytes, so keep ends at 0 and nothing is inserted.
		while (keep > 0 && getByteLength(head + source.subSequence(start, start + keep) + tail) > mMaxByte) {
			keep--;
		}
		if (keep == end - start)
			return null;	// 그대로 입력
		return source.subSequence(start, start + keep);
	}

	public int getByteLength(String str) {
		try {
			return str.getBytes(mCharset).length;
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform default encoding.
			return str.getBytes().length;
		}
	}
}
