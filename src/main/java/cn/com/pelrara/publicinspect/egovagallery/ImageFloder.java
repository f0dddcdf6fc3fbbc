/*
 * Describes one image folder in the gallery: path, newest image, count, and a display name taken
 * from the last path segment.
 */
package cn.com.pelrara.publicinspect.egovagallery;

/**
 * 图库中的一个图片文件夹：路径、最新一张图片、图片数量。
 */
public class ImageFloder {
	/** 文件夹路径 */
	private String dir;
	/** 文件夹中最新一张图片的路径 */
	private String firstImagePath;
	/** 文件夹名（路径最后一段） */
	private String name;
	/** 图片数量 */
	private int count;

	public String getDir() {
		return dir;
	}

	/** 设置路径，同时取最后一段作为文件夹名 */
	public void setDir(String dir) {
		this.dir = dir;
		// When there is no slash, lastIndexOf gives -1 and the whole string becomes the name;
		// "/sdcard/DCIM/Camera" gives "Camera". A null dir throws here.
		int lastIndexOf = dir.lastIndexOf("/");
		this.name = dir.substring(lastIndexOf + 1);
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	/**
	 * 显示用的文件夹名：相机、截屏文件夹显示中文名，其他文件夹显示原名。
	 */
	public String getFolderName() {
		// equalsIgnoreCase on a constant is false for a null name, so a folder whose dir was never
		// set yields null here.
		if ("Camera".equalsIgnoreCase(name)) {
			return "相机";
		} else if ("Screenshots".equalsIgnoreCase(name)) {
			return "截屏";
		}
		return name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
