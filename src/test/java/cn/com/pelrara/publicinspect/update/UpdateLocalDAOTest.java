package cn.com.pelrara.publicinspect.update;

import static org.junit.Assert.assertEquals;

import cn.com.pelrara.publicinspect.data.NameValueBO;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Versions saved after an update are what the next getUpdateItems call sends, per city. */
@RunWith(RobolectricTestRunner.class)
public class UpdateLocalDAOTest {

    private static Map<String, String> asMap(List<NameValueBO> list) {
        Map<String, String> map = new HashMap<String, String>();
        for (NameValueBO bo : list) {
            map.put(bo.getName(), bo.getValue());
        }
        return map;
    }

    @Test
    public void savedLawVersionIsSentForItsCityOnly() {
        SysConfig.setNowcitycode("180");
        UpdateItemBO law = new UpdateItemBO();
        law.setName(UpdateItemBO.NAME_RULE);
        law.setType(UpdateItemBO.TYPE_SQL);
        law.setVersion("7");
        UpdateLocalDAO.saveVersion(law);

        Map<String, String> here = asMap(UpdateLocalDAO.getLocalVersionsFromSP("180", 1));
        assertEquals("7", here.get(UpdateItemBO.NAME_RULE));
        assertEquals("0", here.get(UpdateItemBO.NAME_EVENTTYPE));
        assertEquals("0", asMap(UpdateLocalDAO.getLocalVersionsFromSP("188", 1)).get(UpdateItemBO.NAME_RULE));
    }
}
