/*
 * Holds one law content record: code and text strings for article, clause and item, plus item,
 * type and level ids. Two records count as equal when their lawItemID matches, whatever the other
 * fields hold. hashCode uses the same field, so the class works as a key in a HashMap or HashSet.
 */
package cn.com.pelrara.publicinspect.law;

public class LawContentBO {
    
    private int lawItemID;
    private int lawTypeID;
    private String articleCode;
    private String articleContent;
    private String clauseCode;
    private String clauseContent;
    private String itemCode;
    private String itemContent;
    private int lawLevelID;
    
    public int getLawItemID() {
        return lawItemID;
    }
    public void setLawItemID(int lawItemID) {
        this.lawItemID = lawItemID;
    }
    public int getLawTypeID() {
        return lawTypeID;
    }
    public void setLawTypeID(int lawTypeID) {
        this.lawTypeID = lawTypeID;
    }
    public String getArticleCode() {
        return articleCode;
    }
    public void setArticleCode(String articleCode) {
        this.articleCode = articleCode;
    }
    public String getArticleContent() {
        return articleContent;
    }
    public void setArticleContent(String articleContent) {
        this.articleContent = articleContent;
    }
    public String getClauseCode() {
        return clauseCode;
    }
    public void setClauseCode(String clauseCode) {
        this.clauseCode = clauseCode;
    }
    public String getClauseContent() {
        return clauseContent;
    }
    public void setClauseContent(String clauseContent) {
        this.clauseContent = clauseContent;
    }
    public String getItemCode() {
        return itemCode;
    }
    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }
    public String getItemContent() {
        return itemContent;
    }
    public void setItemContent(String itemContent) {
        this.itemContent = itemContent;
    }
    public int getLawLevelID() {
        return lawLevelID;
    }
    public void setLawLevelID(int lawLevelID) {
        this.lawLevelID = lawLevelID;
    }
    public LawContentBO() {
        super();
    }

    /**
     * Sets every field at once; the no-argument constructor leaves the strings null and the ids 0.
     */
    public LawContentBO(int lawItemID, int lawTypeID, String articleCode, String articleContent, String clauseCode,
            String clauseContent, String itemCode, String itemContent, int lawLevelID) {
        super();
        this.lawItemID = lawItemID;
        this.lawTypeID = lawTypeID;
        this.articleCode = articleCode;
        this.articleContent = articleContent;
        this.clauseCode = clauseCode;
        this.clauseContent = clauseContent;
        this.itemCode = itemCode;
        this.itemContent = itemContent;
        this.lawLevelID = lawLevelID;
    }
    
    /**
     * Compares only lawItemID, so two records with the same item id but different texts are equal;
     * null or any other type gives false.
     */
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj != null) {
            if (obj == this) {
                equal = true;
            } else if (obj instanceof LawContentBO) {
                equal = lawItemID == ((LawContentBO) obj).getLawItemID();
            }
        }
        return equal;
    }
    
    /**
     * Hashes the decimal text of lawItemID, e.g. 42 hashes as the string "42", so equal ids always
     * give equal hashes, as equals requires.
     */
    public int hashCode() {
        String hashCodeStr = lawItemID + "";
        return hashCodeStr.hashCode();
    }
    
    /**
     * Shows only the two ids, not the codes or texts.
     */
    public String toString() {
        return "[LawItem]:[lawItemID]:" + lawItemID + "[lawTypeID]:" + lawTypeID;
    }
}
