/*
 * Labels for image compression-quality settings, each constant returning its label from toString.
 */
package cn.com.pelrara.publicinspect.util.constance;

public enum FuncVar {
	/**
	 * 图片资源压缩质量
	 */
	COMPRESSQUALITY4RESIZE("CompressQuality4Resize"),
	COMPRESSQUALITY4WATERMARK("CompressQuality4WaterMark");

	/** 枚举的标签 */
	private String label = "";

	FuncVar(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return this.label;
	}
}
