package cn.com.pelrara.publicinspect.util.constance;

/**
 * 日期格式枚举，toString 为 SimpleDateFormat 的格式串
 */
public enum Format {
	DATA_FORMAT_YMD_EN("yyyy-MM-dd"),
	DATA_FORMAT_YMDHM_EN("yyyy-MM-dd HH:mm"),
	DATA_FORMAT_YMDHMS_EN("yyyy-MM-dd HH:mm:ss");

	private String label = "";

	Format(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return this.label;
	}
}
