package cn.com.pelrara.publicinspect.multimedia;

import android.app.ListActivity;

/**
 * 声音选择页。选中的文件路径列表以 SOUNDS_LIST 为键（Serializable 的 List&lt;String&gt;）
 * 返回给调用方；FileMusicPickerActivity 用同一个键返回结果。
 */
public class MusicPickerActivity extends ListActivity {
	public static final String SOUNDS_LIST = "sounds_list";
}
