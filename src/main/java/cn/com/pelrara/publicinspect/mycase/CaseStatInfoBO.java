/*
 * Holds three reply counts, one each for reports, complaints and inquiries, as getter and setter
 * pairs with no checks; a count that is never set stays 0.
 */
package cn.com.pelrara.publicinspect.mycase;

/**
 * 公众上报分类统计信息（getReportNum 返回）：上报、投诉、咨询各自的已回复数量。
 */
public class CaseStatInfoBO {
	/** 上报回复数 */
	private int mReportResponseCount;
	/** 投诉回复数 */
	private int mSuggestResponseCount;
	/** 咨询回复数 */
	private int mAdviceResponseCount;

	public int getmReportResponseCount() {
		return mReportResponseCount;
	}

	public void setmReportResponseCount(int mReportResponseCount) {
		this.mReportResponseCount = mReportResponseCount;
	}

	public int getmSuggestResponseCount() {
		return mSuggestResponseCount;
	}

	public void setmSuggestResponseCount(int mSuggestResponseCount) {
		this.mSuggestResponseCount = mSuggestResponseCount;
	}

	public int getmAdviceResponseCount() {
		return mAdviceResponseCount;
	}

	public void setmAdviceResponseCount(int mAdviceResponseCount) {
		this.mAdviceResponseCount = mAdviceResponseCount;
	}
}
