/*
 * Plain mutable holder filled by the camera page. effective starts true, so a newly built photo
 * counts as valid until setEffective(false). The size index and rotation default to 0 when never
 * set.
 */
package cn.com.pelrara.publicinspect.multimedia;

/**
 * 拍照页面的一张照片：拍下的数据、保存路径、旋转角度和所用的照片尺寸。
 * 新拍的照片有效，"重拍"或取消后置为无效，保存线程会跳过并删除无效照片。
 */
public class CameraPhotoBO {
	/** 是否低版本系统 */
	private boolean isLowVersion;
	/** 照片保存路径 */
	private String picPath;
	/** 照片尺寸在支持尺寸列表中的下标 */
	private int indexPhotoSize;
	/** 照片数据（JPEG） */
	private byte[] photoData;
	/** 保存时的旋转角度 */
	private int rotate;
	/** 是否有效 */
	private boolean effective = true;

	public void setIsLowVersion(boolean isLowVersion) {
		this.isLowVersion = isLowVersion;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public int getIndexPhotoSize() {
		return indexPhotoSize;
	}

	public void setIndexPhotoSize(int indexPhotoSize) {
		this.indexPhotoSize = indexPhotoSize;
	}

	/**
	 * Returns the same array passed to setPhotoData, not a copy.
	 */
	public byte[] getPhotData() {
		return photoData;
	}

	public void setPhotoData(byte[] photoData) {
		this.photoData = photoData;
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	public boolean getEffective() {
		return effective;
	}

	public void setEffective(boolean effective) {
		this.effective = effective;
	}
}
