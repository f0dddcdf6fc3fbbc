package cn.com.pelrara.publicinspect.home.manage;

import java.util.List;

/**
 * One entry of the home item catalog, read with Gson from the assets defaultHomeItems and
 * allHomeItems and saved per user by HomeUtils. type is the name of a public static int field of
 * MoreGridBO (e.g. "GRID_TYPE_TZGG"), icon a drawable name; a group entry holds its entries in
 * children.
 */
public class ItemEntry {

    private String title;
    private String icon;
    private String type;
    private boolean selected;
    private List<ItemEntry> children;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<ItemEntry> getChildren() {
        return children;
    }
}
