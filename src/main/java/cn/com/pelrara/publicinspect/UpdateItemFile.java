/*
 * Pairs an adcode with a file string, both defaulting to empty.
 */
package cn.com.pelrara.publicinspect;

import com.amap.api.col.hv;
import com.amap.api.col.hw;

@hv(a = "update_item_file")
public class UpdateItemFile { // 文件路径

	@hw(a = "mAdcode", b=6)
	private String adcode = "";
	@hw(a = "file", b=6)
	private String file = "";

	public UpdateItemFile() {

	}

	public UpdateItemFile(String adcode, String file) {
		this.adcode = adcode;
		this.file = file;
	}

	public String getFile() {
		return file;
	}

	/**
	 * Produces mAdcode='<adcode>' with the value inserted unchanged.
	 */
	public static String formatAdcode(String adcode) {
		return "mAdcode='" + adcode + "'";
	}

}
