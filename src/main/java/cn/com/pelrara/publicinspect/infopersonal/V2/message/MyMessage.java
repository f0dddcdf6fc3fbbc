/*
 * Serializable bean for one message, holding the read-flag constants that MessageDAO writes and
 * queries. getMapProcessor turns a server attribute map into a MyMessage, shortening the content
 * to a plain-text preview of up to 15 characters through delHTMLTag. picPath has no column in
 * MessageDAO's table, so it exists only on objects built from the server map.
 */
package cn.com.pelrara.publicinspect.infopersonal.V2.message;

import cn.com.pelrara.publicinspect.itf.IMapProcessor;
import cn.com.pelrara.publicinspect.util.DateUtil;
import cn.com.pelrara.publicinspect.util.TypeConvert;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyMessage implements Serializable
{
	/**
	 * MessageDAO counts readflag 0 as unread and writes READ_FLAG_READ when marking messages read.
	 */
	public static final int READ_FLAG_UNREAD = 0;
	public static final int READ_FLAG_READ = 1;

	int		messageid;
	int		messagetype;
	String	title;
	String	content;
	String	createtime;
	int		readflag;
	String	cellphone;
	int		deleteflag;
	String	picPath;

	public String getPicPath()
	{
		return picPath;
	}

	public void setPicPath(String picPath)
	{
		this.picPath = picPath;
	}

	public int getMessageid()
	{
		return messageid;
	}

	public void setMessageid(int messageid)
	{
		this.messageid = messageid;
	}

	public int getMessagetype()
	{
		return messagetype;
	}

	public void setMessagetype(int messagetype)
	{
		this.messagetype = messagetype;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getCreatetime()
	{
		return createtime;
	}

	public void setCreatetime(String createtime)
	{
		this.createtime = createtime;
	}

	public int getReadflag()
	{
		return readflag;
	}

	public void setReadflag(int readflag)
	{
		this.readflag = readflag;
	}

	public String getCellphone()
	{
		return cellphone;
	}

	public void setCellphone(String userid)
	{
		this.cellphone = userid;
	}

	public int getDeleteflag()
	{
		return deleteflag;
	}

	public void setDeleteflag(int deleteflag)
	{
		this.deleteflag = deleteflag;
	}

	/**
	 * Returns a new converter on each call. A missing or unparsable MD gives messageid 0, which
	 * saveMessage then refuses to store.
	 */
	public static IMapProcessor<MyMessage> getMapProcessor()
	{
		return new IMapProcessor<MyMessage>() {
			@Override
			public MyMessage convert(Object inAttrs)
			{
				return toMessage((Map<String, String>) inAttrs);
			}

			public MyMessage toMessage(Map<String, String> map)
			{
				MyMessage message = new MyMessage();
				message.setMessageid(TypeConvert.parseInt(map.get("MD"), 0));
				try
				{
					// CT is epoch milliseconds. If parseLong returns its -1 default, the current
					// time is used instead.
					long ct = TypeConvert.parseLong(map.get("CT"), -1);
					message.setCreatetime(DateUtil.format(ct == -1 ? new Date() : new Date(ct)));
				}
				catch (NumberFormatException nfe)
				{
					message.setCreatetime(DateUtil.format(new Date()));
				}
				message.setTitle(map.get("MT"));
				// 处理导入xml格式的内容，去掉无用的标签,去掉空格，去掉换行，去掉无用内容&nbsp，截取
				String content = MyMessage.delHTMLTag(map.get("MC")).trim().replaceAll("\n", "").replace("&nbsp;", "");
				// Example: "Hello world, this is long text" becomes "Helloworld,thisislongtext"
				// (25 characters) after whitespace removal, then "Helloworld,this...".
				content = content.length() > 15 ? content.substring(0, 15) + "..." : content;
				message.setContent(content);
				message.setMessagetype(TypeConvert.parseInt(map.get("MTP"), 0));
				message.setCellphone(map.get("MCP"));
				message.setPicPath(map.get("PIC"));
				return message;
			}

		};
	}

	/**
	 * 去掉HTML标签及空白
	 */
	public static String delHTMLTag(String htmlStr)
	{
		// Removes a tag starting with w together with everything up to the next closing tag
		// starting with </w.
		String regEx_w = "<w[^>]*?>[\\s\\S]*?<\\/w[^>]*?>";
		String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
		String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
		String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式

		Pattern p_w = Pattern.compile(regEx_w, Pattern.CASE_INSENSITIVE);
		Matcher m_w = p_w.matcher(htmlStr);
		htmlStr = m_w.replaceAll(""); // 过滤w标签

		// Script and style blocks are removed with their bodies before generic tags are stripped;
		// stripping tags first would leave the script and style text in the result.
		Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
		Matcher m_script = p_script.matcher(htmlStr);
		htmlStr = m_script.replaceAll(""); // 过滤script标签

		Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
		Matcher m_style = p_style.matcher(htmlStr);
		htmlStr = m_style.replaceAll(""); // 过滤style标签

		Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
		Matcher m_html = p_html.matcher(htmlStr);
		htmlStr = m_html.replaceAll(""); // 过滤html标签

		// Because \s* also matches empty strings, replaceAll removes every whitespace run, so
		// words end up joined together.
		String regEx = "\\s*|\t|\r|\n"; // 去空格，空行
		Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);

		Matcher m = p.matcher(htmlStr);
		htmlStr = m.replaceAll(""); // 去空白

		return htmlStr.replaceAll(" ", "").trim(); // 返回文本字符串
	}
}
