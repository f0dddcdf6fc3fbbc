/*
 * Carries download fields for one adcode: file length, splitter, start and end positions. Defaults
 * are an empty string and zeros.
 */
package cn.com.pelrara.publicinspect;

import com.amap.api.col.hv;
import com.amap.api.col.hw;

@hv(a = "update_item_download_info")
public class UpdateItemDownloadInfo {// 已下载信息
	@hw(a = "mAdcode", b=6)
	private String adcode = "";
	@hw(a = "fileLength", b=5)
	private long fileLength = 0;
	@hw(a = "splitter", b=2)
	private int splitter = 0;
	@hw(a = "startPos", b=5)
	private long startPos = 0;
	@hw(a = "endPos", b=5)
	private long endPos = 0;

	public UpdateItemDownloadInfo() {

	}

	public UpdateItemDownloadInfo(String adcode, long fileLength,int splitter,long startPos,long endPos) {
		this.adcode = adcode;
		this.fileLength = fileLength;
		this.splitter = splitter;
		this.startPos = startPos;
		this.endPos = endPos;
	}

	/**
	 * Builds the text mAdcode='<adcode>' with the value inserted as given, so formatAdcode("123")
	 * returns mAdcode='123'.
	 */
	public static String formatAdcode(String adcode) {
		return "mAdcode='" + adcode + "'";
	}

}
