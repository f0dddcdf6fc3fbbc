package cn.com.pelrara.publicinspect.im.add;

/**
 * One entry of the chat's "+" panel: the ID tells the action (0 camera, 1 picture, 8 file...).
 */
public class IMAddItemBO {
	private int ID;
	private String name;
	private int iconID;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIconID() {
		return iconID;
	}

	public void setIconID(int iconID) {
		this.iconID = iconID;
	}
}
