package cn.com.pelrara.publicinspect.im.relate;

import cn.com.pelrara.publicinspect.im.constance.IMSocketConstConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A run of digits found in a chat text. Type 0 is a run that may be a telephone number (7 to 12
 * digits), which the chat offers to dial; type 1 any other run of at least
 * {@link IMSocketConstConfig#MIN_NUM_LENGTH_IN_CHAT} digits.
 */
public class IMMsgPacketNum {

	private static final Pattern NUM_PATTERN = Pattern.compile("\\d+");

	private int type;
	private int start;
	private String content;

	public IMMsgPacketNum(int type, int start, String content) {
		this.type = type;
		this.start = start;
		this.content = content;
	}

	/**
	 * The runs in text order; an empty list for null text. For example "call 13800138000 room 305"
	 * gives a type 0 run at 5 and a type 1 run at 22.
	 */
	public static List<IMMsgPacketNum> analizeAndGetNumsStr(String text) {
		List<IMMsgPacketNum> list = new ArrayList<IMMsgPacketNum>();
		if (text == null) {
			return list;
		}
		Matcher matcher = NUM_PATTERN.matcher(text);
		while (matcher.find()) {
			String num = matcher.group();
			int length = num.length();
			if (length < IMSocketConstConfig.MIN_NUM_LENGTH_IN_CHAT) {
				continue;
			}
			int type = (length >= 7 && length <= 12) ? 0 : 1;
			list.add(new IMMsgPacketNum(type, matcher.start(), num));
		}
		return list;
	}

	public int getType() {
		return type;
	}

	public int getStart() {
		return start;
	}

	public String getContent() {
		return content;
	}
}
