/*
 * Plain bean pairing a vote item's name with its vote count.
 */
package cn.com.pelrara.publicinspect.vote;

/**
 * 投票项：名称及其得票数
 */
public class VoteBO {
	/** 投票项名称 */
	private String itemName;
	/** 得票数 */
	private int count;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
