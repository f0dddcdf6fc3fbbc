/*
 * Describes one node of the law tree: its id, parent id, name, code, level and category flag. It
 * also carries visibility, expansion and leaf flags and a search child count, which are plain
 * stored values with no logic here. It is Serializable, which lets LawBrowserActivity receive it
 * as an intent extra under LAW_ITEM.
 */
package cn.com.pelrara.publicinspect.law;

import java.io.Serializable;

public class LawItemBO implements Serializable{

	  private static final long serialVersionUID = -4788832909599165105L;

	private String id;
    private String parentId;
    private String name;
    private String code;
    private boolean visible;
    private boolean leaf;
    
    public boolean isVisible() {
        return visible;
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    public boolean isExpanded() {
        return this.expanded;
    }

    public void setExpanded(boolean expand) {
        this.expanded = expand;
    }

    private boolean expanded;
    public boolean isCategory() {
        return category;
    }
    public void setCategory(boolean category) {
        this.category = category;
    }
    private boolean category;
    private int level;
    private int searchChildCount;
    
    /**
     * @return the searchChildCount
     */
    public int getSearchChildCount() {
        return searchChildCount;
    }
    /**
     * @param searchChildCount the searchChildCount to set
     */
    public void setSearchChildCount(int searchChildCount) {
        this.searchChildCount = searchChildCount;
    }
    public LawItemBO() {
        super();
    }
    /**
     * @param id
     * @param parentId
     * @param name
     * @param code
     * @param category
     * @param level
     */
    public LawItemBO(String id, String parentId, String name, String code, boolean category, int level) {
        super();
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.code = code;
        this.category = category;
        this.level = level;
    }
    public String getParentId() {
        return parentId;
    }
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public int getLevel() {
        return level;
    }
    public void setLevel(int level) {
        this.level = level;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    
    /**
     * Equal only when both id and category match, so a category and an item that share an id stay
     * distinct; id must be non-null on this object because id.equals is called on it.
     */
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj != null) {
            if (obj == this) {
                equal = true;
            } else if (obj instanceof LawItemBO) {
                equal = id.equals(((LawItemBO) obj).getId()) && category == ((LawItemBO) obj).isCategory();
            }
        }
        return equal;
    }
    
    /**
     * Uses id alone, which stays consistent with equals because equal objects share an id; a null
     * id hashes as the string "null".
     */
    public int hashCode() {
        String hashCodeStr = id + "";
        return hashCodeStr.hashCode();
    }
    
    /**
     * Returns only the name, so an ArrayAdapter of these items shows each item's name.
     */
    public String toString() {
        return name;
    }
	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}
	public boolean isLeaf() {
		return leaf;
	}
    
}
