/*
 * Limits what can be typed into a text field by counting Latin letters and non-ASCII characters
 * separately, each against its own limit. For each edit, filter() checks whether the incoming text
 * is made only of Latin letters and whitespace, or only of CJK characters and whitespace. It then
 * adds the matching characters already in the field to those being inserted and compares the total
 * with that group's limit. Text over the limit is rejected and the listener is told; text of any
 * other makeup passes unchecked.
 */
package com.prirotia.filter;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * 自定义长度过滤器，需要区分中英文控制长度
 * 
 */
public class StringLengthFilter extends InputFilter.LengthFilter {
	private int mZhLimit;
	private int mEnLimit;
	private OnFilterStatusListener mOnFilterStatusListener;

	public StringLengthFilter(int zhLimit, int enLimit, OnFilterStatusListener pListener) {
		// 不做字节判断，对Editext字节大小不作限制，此处设置为边界值
		super(Integer.MAX_VALUE);
		// Upper bound for characters counted as Chinese: every character above 0xff counts, not
		// only the CJK range.
		this.mZhLimit = zhLimit;
		this.mEnLimit = enLimit;
		this.mOnFilterStatusListener = pListener;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Mixed input such as "a中" matches neither group, so it keeps this unlimited bound, the
		// count stays zero, and the edit is accepted.
		int charLimit = Integer.MAX_VALUE;
		int charRemaining = 0;
		int charCount = 0;
		if (isMatched(CHAR_TYPE.EN, source.toString())) {
			charLimit = mEnLimit;
			// The whole current content is counted, including any span the edit replaces. Example:
			// mEnLimit 10, field "abcdefgh" (8), typing "abc" (3) gives 11 > 10, so the edit is
			// rejected.
			charRemaining = getCharLength(dest.toString(), CHAR_TYPE.EN);
			charCount = getCharLength(source.toString(), CHAR_TYPE.EN);
		} else if (isMatched(CHAR_TYPE.ZH, source.toString())) {
			charLimit = mZhLimit;
			charRemaining = getCharLength(dest.toString(), CHAR_TYPE.ZH);
			charCount = getCharLength(source.toString(), CHAR_TYPE.ZH);
		}
		if (charRemaining + charCount > charLimit) {
			if (null != mOnFilterStatusListener) {
				mOnFilterStatusListener.onError();
			}
			return "";// 已经达到限制长度，不允许输入字符
		}
		return source;
	}

	/**
	 * The regex must match the whole string, and its "+" means an empty string never matches.
	 * Whitespace alone matches the English group first, so filter() treats it as English.
	 */
	public static boolean isMatched(int pType, String pSrc) {
		// 正则表达式
		String checkRegex = "";
		boolean isMatched = false;
		switch (pType) {
		case CHAR_TYPE.EN:
			checkRegex = "[a-zA-Z\\s]+";
			break;
		case CHAR_TYPE.ZH:
			checkRegex = "[\u4e00-\u9fa5\\s]+";
			break;
		default:
			return false;
		}
		Pattern checkPattern = Pattern.compile(checkRegex);
		if (checkPattern.matcher(pSrc).matches()) {
			isMatched = true;
		}
		return isMatched;
	}

	/**
	 * Counts by replacing each character of the given group with '*' and then counting the '*'
	 * characters. Returns zero for null or empty input.
	 */
	private int getCharLength(String pSrc, int pType) {
		int charLength = 0;
		if (null != pSrc && !pSrc.equals("")) {
			String regEx = "";
			switch (pType) {
			case CHAR_TYPE.EN:
				regEx = "[a-zA-Z]";
				pSrc = pSrc.replaceAll(regEx, "*");
				break;
			case CHAR_TYPE.ZH:
				regEx = "[^\\x00-\\xff]";
				pSrc = pSrc.replaceAll(regEx, "*");
				break;
			}
			// 计数
			for (int i = 0; i < pSrc.length(); i++) {
				if (pSrc.charAt(i) == '*') {
					charLength++;
				}
			}
		}
		return charLength;
	}

	public static interface OnFilterStatusListener {
		// 达到限制长度提示
		void onError();
	}

	/**
	 * Type codes passed as pType to isMatched and getCharLength; any other value makes isMatched
	 * return false.
	 */
	public static interface CHAR_TYPE {
		// 英文、中文标识
		int EN = 2;
		int ZH = 1;
	}
}
