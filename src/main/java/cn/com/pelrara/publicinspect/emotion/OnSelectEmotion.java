/*
 * Lets the emotion panel pass the picked EmotionBO, delete key included, to its listener.
 */
package cn.com.pelrara.publicinspect.emotion;

/**
 * 表情面板中选中一个表情（含删除键）时的回调
 */
public interface OnSelectEmotion {
	void onSelect(EmotionBO bo);
}
