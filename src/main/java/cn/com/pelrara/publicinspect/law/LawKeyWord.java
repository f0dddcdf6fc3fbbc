/*
 * Supplies a fixed list of five law search keywords through a single instance created on first
 * use.
 */
package cn.com.pelrara.publicinspect.law;

import java.util.ArrayList;

public class LawKeyWord {
    
    private ArrayList<String> keyWords = new ArrayList<String>();
    private static LawKeyWord instance = null;
    
    private LawKeyWord() {
        keyWords.add("生活垃圾");
        keyWords.add("建筑垃圾");
        keyWords.add("城市管理");
        keyWords.add("城市规划");
        keyWords.add("市容环境卫生");
    }
    
    public static LawKeyWord getInstance() {
        if (instance == null) {
            instance = new LawKeyWord();
        }
        return instance;
    }
    
    /**
     * Returns the stored list itself, so a change made by one caller is seen by every later
     * caller.
     */
    public ArrayList<String> getKeyWordList() {
        return this.keyWords;
    }
}
