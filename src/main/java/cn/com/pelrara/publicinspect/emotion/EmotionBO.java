/*
 * Holds one emotion: its escape string, image resource name and id, the compiled pattern for
 * finding it in text, and a flag marking the delete key. clone gives a shallow copy, so one
 * definition can be duplicated and then changed without touching the original.
 */
package cn.com.pelrara.publicinspect.emotion;

import java.util.regex.Pattern;

/**
 * 一个表情：文字中的转义串、对应图片资源及其匹配模式；删除键也用一个表情表示。
 */
public class EmotionBO implements Cloneable {
	/** 文字中的表情转义串 */
	private String patternString;
	/** 图片资源名 */
	private String resName;
	/** 图片资源ID */
	private int resID;
	/** 匹配转义串的模式 */
	private Pattern matchPattern;
	/** 是否删除键 */
	private boolean deleteEmotion = false;

	public String getPatternString() {
		return patternString;
	}

	public void setPatternString(String patternString) {
		this.patternString = patternString;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public int getResID() {
		return resID;
	}

	public void setResID(int resID) {
		this.resID = resID;
	}

	public Pattern getMatchPattern() {
		return matchPattern;
	}

	public void setMatchPattern(Pattern matchPattern) {
		this.matchPattern = matchPattern;
	}

	public boolean isDeleteEmotion() {
		return deleteEmotion;
	}

	public void setDeleteEmotion(boolean deleteEmotion) {
		this.deleteEmotion = deleteEmotion;
	}

	@Override
	public EmotionBO clone() {
		try {
			// A field-by-field copy: strings and the Pattern are shared, which is fine since both
			// are immutable, while the int and boolean are copied.
			return (EmotionBO) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen because the class implements Cloneable.
			throw new AssertionError(e);
		}
	}
}
