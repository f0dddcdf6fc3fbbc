/*
 * Pagination state lives in two fields: lines, rebuilt by openbook, and pageIndex, moved by
 * prePage and nextPage. onDraw and getPageCount derive everything else from these and from the
 * line budget fixed in the constructor. Until openbook succeeds the list is empty, so there is one
 * page and onDraw paints only the background and 1/1.
 */
package cn.com.pelrara.publicinspect.law;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 电子书分页
 * 
 * 读入一个 GBK 文本文件（LawBrowserActivity 把条目名称逐行写成这样的文件），按画布宽度把每段
 * 折成若干行，再按画布高度把行分成页；onDraw 把当前页画到画布上。prePage/nextPage 翻页，
 * 已在第一页/最后一页时不动，并由 isfirstPage/islastPage 告知调用者。
 */
public class BookPageFactory
{
	private static final String CHARSET = "GBK";

	private final int width;
	private final int height;
	private final int marginWidth = 15; // 左右留白
	private final int marginHeight = 20; // 上下留白
	private final int fontSize = 24;
	private final int lineSpace = 8;
	private final float visibleWidth;
	private final int lineCount; // 每页行数

	private final Paint paint;
	private Bitmap bgBitmap = null;
	private final int bgColor = 0xFFFFF6E0;

	/** 所有行，按页切分 */
	private final List<String> lines = new ArrayList<String>();
	private int pageIndex = 0;
	private boolean firstPage = true;
	private boolean lastPage = false;

	public BookPageFactory(int w, int h)
	{
		this.width = w;
		this.height = h;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(fontSize);
		paint.setColor(Color.BLACK);
		visibleWidth = width - marginWidth * 2;
		// Each line takes the font size plus spacing, 32 pixels. An 800-pixel height gives (800 -
		// 40) / 32 = 23 lines, and the floor of 1 keeps getPageCount from dividing by zero.
		lineCount = Math.max(1, (height - marginHeight * 2) / (fontSize + lineSpace));
	}

	/**
	 * 打开文本文件并回到第一页
	 * 
	 * @throws IOException 文件不存在或读取失败
	 */
	public void openbook(String strFilePath) throws IOException
	{
		File file = new File(strFilePath);
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
			{
				out.write(buf, 0, n);
			}
		}
		finally
		{
			in.close();
		}
		// Decoding only after every byte is read keeps a two-byte GBK character from being split
		// across buffer chunks.
		String text = new String(out.toByteArray(), CHARSET);
		lines.clear();
		// The limit -1 keeps empty segments, so blank lines survive as empty lines; CRLF is folded
		// first so no line ends in a carriage return.
		for (String paragraph : text.replace("\r\n", "\n").split("\n", -1))
		{
			breakParagraph(paragraph);
		}
		// 文件以换行结尾时 split 会多出一个空段
		while (lines.size() > 0 && lines.get(lines.size() - 1).length() == 0)
		{
			lines.remove(lines.size() - 1);
		}
		pageIndex = 0;
		firstPage = true;
		lastPage = getPageCount() <= 1;
	}

	/** 把一段按可见宽度折成若干行，空段占一行 */
	private void breakParagraph(String paragraph)
	{
		if (paragraph.length() == 0)
		{
			lines.add("");
			return;
		}
		String rest = paragraph;
		while (rest.length() > 0)
		{
			// breakText returns how many leading characters fit in the visible width.
			int n = paint.breakText(rest, true, visibleWidth, null);
			if (n <= 0)
			{
				n = 1; // 一个字也放不下时仍然每行至少一个字
			}
			lines.add(rest.substring(0, n));
			rest = rest.substring(n);
		}
	}

	public int getPageCount()
	{
		// Ceiling division: 50 lines at 23 per page gives (50 + 22) / 23 = 3 pages.
		return Math.max(1, (lines.size() + lineCount - 1) / lineCount);
	}

	/** 上一页；已是第一页时不动，isfirstPage 返回 true */
	public void prePage() throws IOException
	{
		// Each flag follows only its own direction: firstPage turns true when a prePage call finds
		// no earlier page. Stepping back onto page 0 leaves it false until the next call, and
		// nextPage never clears it.
		if (pageIndex <= 0)
		{
			pageIndex = 0;
			firstPage = true;
			return;
		}
		firstPage = false;
		pageIndex--;
	}

	/** 下一页；已是最后一页时不动，islastPage 返回 true */
	public void nextPage() throws IOException
	{
		if (pageIndex >= getPageCount() - 1)
		{
			lastPage = true;
			return;
		}
		lastPage = false;
		pageIndex++;
	}

	public boolean isfirstPage()
	{
		return firstPage;
	}

	public boolean islastPage()
	{
		return lastPage;
	}

	public void setBgBitmap(Bitmap bitmap)
	{
		this.bgBitmap = bitmap;
	}

	/** 把当前页画到画布上：背景、各行文字和底部的页码 */
	public void onDraw(Canvas c)
	{
		if (bgBitmap != null)
		{
			c.drawBitmap(bgBitmap, null, new Rect(0, 0, width, height), null);
		}
		else
		{
			c.drawColor(bgColor);
		}
		int y = marginHeight;
		int start = pageIndex * lineCount;
		for (int i = start; i < start + lineCount && i < lines.size(); i++)
		{
			// The offset is added before drawing because drawText puts the baseline at y; the
			// first baseline sits at 20 + 32 = 52.
			y += fontSize + lineSpace;
			c.drawText(lines.get(i), marginWidth, y, paint);
		}
		String pageNo = (pageIndex + 1) + "/" + getPageCount();
		// The page number is right-aligned by its measured width, with its baseline half a margin
		// above the bottom edge.
		c.drawText(pageNo, width - marginWidth - paint.measureText(pageNo), height - marginHeight / 2, paint);
	}
}
