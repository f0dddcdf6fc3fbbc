package cn.com.pelrara.publicinspect.unittellist;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The unit phone list as TelListActivity gets it: UnitDAO parses the rows of the server's result
 * with XmlHelper, one UnitBO per row; a field the row lacks comes out empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UnitDAOParseTest {

	@Test
	public void parsesEachRowIntoAUnit() {
		String xml = "<?xml version='1.0' encoding='UTF-8'?><result>"
				+ "<row id='1'><ID>7</ID><UN>城管局 &amp; 执法队</UN><TEL>0574-87000001</TEL><ADDRESS>解放路1号</ADDRESS></row>"
				+ "<row id='2'><ID>8</ID><UN>环卫处</UN><ADDRESS>中山路2号</ADDRESS></row>"
				+ "</result>";

		List<UnitBO> units = UnitDAO.parseTaskXml(xml);

		assertEquals(2, units.size());
		assertEquals("7", units.get(0).getId());
		assertEquals("城管局 & 执法队", units.get(0).getName());
		assertEquals("0574-87000001", units.get(0).getTel());
		assertEquals("解放路1号", units.get(0).getAddress());
		assertEquals("环卫处", units.get(1).getName());
		assertEquals("", units.get(1).getTel());
	}
}
