/*
 * Turns emotion tokens in text into inline images and builds the paged emotion picker.
 * scanEmotionPicResource (called by init) fills a static list from drawables named im_emotion_000
 * to im_emotion_199, each with the literal token "[name]"; every other method reads that list and
 * treats null as empty. The text methods wrap or reuse a Spannable and put an ImageSpan over each
 * token. The picker methods split the list into pages of 20, each a grid whose last cell is a
 * delete entry.
 */
package cn.com.pelrara.publicinspect.emotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情符号的常用操作类
 */
public class EmotionUtil {
    public static final String TAG = "EmotionUtil";

    // im 表情图片资源 头部
    public static final String IM_EMOTION_RES_HEAD = "im_emotion_";
    public static final String MATCH_KEY_HEAD = "[";
    public static final String MATCH_KEY_TAIL = "]";

    /**
     * Static and filled once; null until a scan runs, which is why text shows as plain tokens
     * before init.
     */
    private static List<EmotionBO> emotionList = null;
    /**
     * Only numbers 0 to 199 are tried, so drawables numbered higher are never found.
     */
    public static final int IM_EMOTION_SCAN_COUNT = 200;

    /**
     * <li>通过扫描drawable里面的所有图片资源【im_emotion_***】做表情
     *
     * @param context
     */
    public static void init(Context context) {
        scanEmotionPicResource(context);
    }

    /**
     * 设置函数，转化字符串中的表情，显示在TextView上
     *
     * @param context
     * @param text
     * @param strContent
     */
    public static void setEmotionText(Context context, TextView text,
                                      CharSequence strContent) {
        // Full-size images, replacing the TextView's text; the append variant keeps the current
        // text.
        text.setText(toEmotionSpannable(context, strContent, false),
                TextView.BufferType.SPANNABLE);
    }

    /**
     * 添加函数，转化字符串中的表情，显示在TextView上
     *
     * @param context
     * @param text
     * @param strContent
     */
    public static void appendEmotionText(Context context, TextView text,
                                         CharSequence strContent) {
        text.append(toEmotionSpannable(context, strContent, false));
    }

    /**
     * 默认缩略图表情 设置函数，转化字符串中的表情，显示在TextView上
     *
     * @param context
     * @param text
     * @param strContent
     */
    public static void setThambnailEmotionText(Context context, TextView text,
                                               CharSequence strContent) {
        text.setText(toEmotionSpannable(context, strContent, true),
                TextView.BufferType.SPANNABLE);
    }

    /**
     * 默认缩略图表情 添加函数，转化字符串中的表情，显示在TextView上
     *
     * @param context
     * @param text
     * @param strContent
     */
    public static void appendThambnailEmotionText(Context context,
                                                  TextView text, CharSequence strContent) {
        text.append(toEmotionSpannable(context, strContent, true));
    }

    /**
     * 设置函数，转化spannable中的表情，显示在TextView上
     *
     * @param context
     * @param text
     * @param spannable
     * @param isThambnail
     */
    public static void setEmotionText(Context context, TextView text,
                                      Spannable spannable, boolean isThambnail) {
        text.setText(applyEmotions(context, spannable, isThambnail),
                TextView.BufferType.SPANNABLE);
    }

    public static void setEmotionText(Context context, TextView text,
                                      Spannable spannable) {
        text.setText(applyEmotions(context, spannable, false),
                TextView.BufferType.SPANNABLE);
    }

    private static Spannable applyEmotions(Context context, Spannable spannable,
                                           boolean isThambnail) {
        // The Spannable is changed in place and the same object is returned.
        applyEmotionSpans(context, spannable, isThambnail);
        return spannable;
    }

    // 将字符串转成spannable
    private static Spannable toEmotionSpannable(Context context,
                                                CharSequence strContent, boolean isThambnail) {
        // Wraps the content in a new Spannable so the caller's CharSequence is not changed.
        return applyEmotions(context, Spannable.Factory.getInstance().newSpannable(
                strContent), isThambnail);
    }

    /**
     * <li>表情符号转义成图片
     *
     * @param context
     * @param spannable      内容
     * @param isThambnail 是否生成缩略图
     * @return
     */
    private static boolean applyEmotionSpans(Context context,
                                             Spannable spannable, boolean isThambnail) {
        boolean hasChanges = false;
        if (emotionList != null) {
            for (EmotionBO bo : emotionList) {
                // Each pattern is a quoted literal, so "[im_emotion_003]" matches only that exact
                // text.
                Matcher matcher = bo.getMatchPattern().matcher(spannable);
                while (matcher.find()) {
                    ImageSpan imgSpan = null;
                    if (isThambnail) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inScaled = true;
                        // Sample size 2 decodes half the width and height (a quarter of the
                        // pixels); a new bitmap is decoded for every match.
                        options.inSampleSize = 2; // 生成缩略图
                        Bitmap thumBitmap = BitmapFactory.decodeResource(context.getResources(), bo.getResID(), options);
                        imgSpan = new ImageSpan(context, thumBitmap);
                    } else {
                        imgSpan = new ImageSpan(context, bo.getResID());
                    }
                    // The span covers exactly the token's characters, so the image replaces the
                    // token when drawn.
                    spannable.setSpan(imgSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    hasChanges = true;
                }
            }
        }
        // StyleSpans are removed only when at least one token was replaced, and then across the
        // whole text, not just near the images.
        if (hasChanges) {
            // 移除全部StyleSpan
            StyleSpan[] styleSpans = spannable.getSpans(0, spannable.length(), StyleSpan.class);
            for (StyleSpan spanTemp : styleSpans) {
                spannable.removeSpan(spanTemp);
            }
        }
        return hasChanges;
    }

    // 格式化数字
    public static String formatNum(int i) {
        // Pads to three digits to match the resource names: 7 gives "007", 42 gives "042", 150
        // gives "150"; negatives are returned unchanged.
        if (i >= 0 && i < 10) {
            return "00" + i;
        } else if (10 <= i && i < 100) {
            return 0 + "" + i;
        }
        return i + "";
    }

    // 扫描所有的图片资源后形成一个emotion list
    public static void scanEmotionPicResource(Context context) {
        // Only the first call scans; later calls do nothing, whatever context they pass.
        if (emotionList == null) {
            emotionList = new ArrayList<EmotionBO>();
            for (int i = 0; i < IM_EMOTION_SCAN_COUNT; i++) {
                String resName = IM_EMOTION_RES_HEAD + formatNum(i);
                int reInt = -1;
                try {
                    // getIdentifier returns 0 for a missing name, so the check below rejects both
                    // 0 and the -1 set on error.
                    reInt = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                } catch (Exception e) {
                    reInt = -1;
                }
                if (reInt > 0) {
                    EmotionBO bo = new EmotionBO();
                    String patternString = MATCH_KEY_HEAD + resName + MATCH_KEY_TAIL;
                    bo.setPatternString(patternString);
                    bo.setResName(resName);
                    bo.setResID(reInt);
                    // Pattern.quote is needed because [ and ] are regex metacharacters.
                    bo.setMatchPattern(Pattern.compile(Pattern.quote(patternString)));
                    emotionList.add(bo);
                }
            }
        }
    }

    // 扫描加入表情删除按钮
    public static EmotionBO getDelEmotionBO(Context context) {
        EmotionBO bo = new EmotionBO();
        bo.setDeleteEmotion(true);
        // Looked up on every call; if the drawable is missing the id is 0.
        int reInt = context.getResources().getIdentifier("im_emotion_del", "drawable", context.getPackageName());
        bo.setResName("im_emotion_del");
        bo.setResID(reInt);
        return bo;
    }

    // 获取使用List
    public static List<EmotionBO> cloneSubEmotionList(Context context, int start, int end) {
        List<EmotionBO> subs = new ArrayList<EmotionBO>();
        if (emotionList != null) {
            // start is inclusive and end exclusive, and both must lie within the list, or get
            // throws.
            for (int i = start; i < end; i++) {
                subs.add(emotionList.get(i).clone());
            }
        }
        // The delete entry is always appended, so a page of n emotions has n + 1 cells, even when
        // the list is null.
        subs.add(getDelEmotionBO(context));
        return subs;
    }

    public static List<View> getEmotionPagerChildView(Context context, final OnSelectEmotion listener) {
        List<View> pageViews = new ArrayList<View>();
        if (emotionList != null) {
            int lineCount = 5;
            int columnCount = 4;
            int pageSize = lineCount * columnCount;
            // Pages of 20: with 45 emotions, pages 0, 1 and 2 get ranges 0–20, 20–40 and 40–45.
            for (int i = 0; i * pageSize < emotionList.size(); i++) {
                // 表情控件
                View pageItem = LayoutInflater.from(context).inflate(R.layout.emotion_gridview, null);
                ExpandGridView gridView = (ExpandGridView) pageItem.findViewById(R.id.im_emotion_gridview);
                final List<EmotionBO> subList = cloneSubEmotionList(context,
                        i * pageSize,
                        (i + 1) * pageSize > emotionList.size() ? emotionList.size() : (i + 1) * pageSize);
                EmotionGridViewAdapter adapter = new EmotionGridViewAdapter(context, subList);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (listener != null) {
                            // position indexes subList, so tapping the final cell passes the
                            // delete entry to the listener.
                            listener.onSelect(subList.get(position));
                        }
                    }
                });
                pageViews.add(pageItem);
            }
        }
        return pageViews;
    }

    public static int getEmotionPagerCount() {
        int pageCount = 0;
        if (emotionList != null) {
            int pageSize = 5 * 4;
            // Rounds up: 45 emotions give 45 / 20 = 2, plus 1 for the remainder of 5, so 3 pages,
            // matching the page views built above.
            pageCount = emotionList.size() / pageSize;
            pageCount += (emotionList.size() % pageSize) > 0 ? 1 : 0;
        }
        return pageCount;
    }
}
