/*
 * Sorts users by pinyin, first by initial-letter group in allIndexStr order and then by full
 * pinyin. A tag item is inserted before each group, and each tag's position is written into the
 * caller's map. Pinyin is computed once per user before sorting. indexStr is a public static array
 * shared by every caller.
 */
package cn.com.pelrara.publicinspect.volunteer;

import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * 义工列表的拼音索引：按姓名拼音首字母分组排序，并给右侧标尺提供索引字符。
 */
public class VolunteerUtil
{
    /**
     * 不以字母开头的姓名归入此组，排在最后
     */
    public static final String OTHER_INDEX = "#";

    /**
     * 标尺全部可用的索引字符，按显示顺序
     */
    public static final String[] allIndexStr = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", OTHER_INDEX };

    /**
     * 当前列表中实际存在的索引字符，由 RulerWidget.init 重建
     */
    public static String[] indexStr = new String[0];

    /**
     * 取姓名拼音（大写），没有姓名时为空串
     */
    private static String getPinyin(UserBO user)
    {
        // A stored pinyin is preferred; otherwise it is computed from the user name.
        String pinyin = user.getPinYin();
        if (pinyin == null || "".equals(pinyin))
        {
            String name = user.getUserName();
            pinyin = (name == null) ? "" : HanziToPinyin.getPinYin(name);
        }
        return pinyin == null ? "" : pinyin.toUpperCase();
    }

    /**
     * 取索引字符：拼音首字母 A-Z，其它为 "#"
     */
    private static String getIndex(String pinyin)
    {
        // For example "ZHANG" gives "Z", while "" or "1ABC" gives "#".
        if (pinyin.length() > 0)
        {
            char c = pinyin.charAt(0);
            if (c >= 'A' && c <= 'Z')
            {
                return String.valueOf(c);
            }
        }
        return OTHER_INDEX;
    }

    private static int indexOrder(String index)
    {
        for (int i = 0; i < allIndexStr.length; i++)
        {
            if (allIndexStr[i].equals(index))
            {
                // The position in allIndexStr is the group's sort key, for example "A" is 0 and
                // "#" is 26.
                return i;
            }
        }
        return allIndexStr.length;
    }

    /**
     * 按拼音排序义工并在每组前插入组标记项（类型 UserBO.TYPE_TAG，名称为索引字符）。
     * 
     * @param users 义工集合
     * @param positionMap 输出：索引字符 → 该组标记项在返回列表中的位置（先清空）
     * @return 排序后带组标记的列表
     */
    public static ArrayList<UserBO> genSortedDataAndTagLocation(List<UserBO> users,
            HashMap<String, Integer> positionMap)
    {
        // Cleared even when the result turns out empty.
        positionMap.clear();
        ArrayList<UserBO> sorted = new ArrayList<UserBO>();
        if (users == null || users.isEmpty())
        {
            return sorted;
        }
        // Keyed by object identity, so each user object keeps its own pinyin even if UserBO
        // defines equals. The comparator only looks values up.
        final IdentityHashMap<UserBO, String> pinyins = new IdentityHashMap<UserBO, String>();
        List<UserBO> persons = new ArrayList<UserBO>();
        for (UserBO user : users)
        {
            if (user == null)
            {
                // Null entries are dropped from the result.
                continue;
            }
            pinyins.put(user, getPinyin(user));
            persons.add(user);
        }
        Collections.sort(persons, new Comparator<UserBO>()
        {
            @Override
            public int compare(UserBO u1, UserBO u2)
            {
                String p1 = pinyins.get(u1);
                String p2 = pinyins.get(u2);
                // Groups sort first, so "#" (26) follows "Z" (25). Inside a group, the full pinyin
                // decides.
                int r = indexOrder(getIndex(p1)) - indexOrder(getIndex(p2));
                return r != 0 ? r : p1.compareTo(p2);
            }
        });
        String lastIndex = null;
        for (UserBO user : persons)
        {
            String index = getIndex(pinyins.get(user));
            // After sorting, each group is contiguous, so every index gets exactly one tag.
            if (!index.equals(lastIndex))
            {
                UserBO tag = new UserBO();
                tag.setType(UserBO.TYPE_TAG);
                tag.setUserName(index);
                // For users A1, A2, B1 the list is [tagA, A1, A2, tagB, B1], with A mapped to 0
                // and B to 3.
                positionMap.put(index, sorted.size());
                sorted.add(tag);
                lastIndex = index;
            }
            sorted.add(user);
        }
        return sorted;
    }
}
