/*
 * Plain holder for one group heading on the more-apps page: its title, which also serves as the
 * group's key, and its icon's drawable resource ID.
 */
package cn.com.pelrara.publicinspect.home.Model;

/**
 * 更多应用页的一个分组标题：标题文字和图标
 */
public class MoreListBo {
	/** 分组标题（也作分组的键） */
	private String title;
	/** 图标资源ID */
	private int imageResource;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getImageResource() {
		return imageResource;
	}

	public void setImageResource(int imageResource) {
		this.imageResource = imageResource;
	}
}
