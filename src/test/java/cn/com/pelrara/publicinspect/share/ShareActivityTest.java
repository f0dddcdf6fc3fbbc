package cn.com.pelrara.publicinspect.share;

import static cn.com.pelrara.publicinspect.JobTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicPOIBO;
import cn.com.pelrara.publicinspect.generalsearch.NearbyCaseAdaptor;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * A nearby case is shared as NearbyCaseAdaptor hands it over: the screen shows the text with the
 * app title, and each channel does the app's part (the social SDKs themselves are stand-ins here:
 * QQ and Sohu have no account yet; WeChat's share is NearbyCaseShareTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void nearbyCaseIsOfferedToEachChannel() {
        PublicPOIBO poi = new PublicPOIBO();
        poi.setDetailDesp("人民路井盖缺失");
        ShareBO share = new NearbyCaseAdaptor(RuntimeEnvironment.getApplication(), new ArrayList<PublicPOIBO>())
                .createShareBoFromReportBo(poi);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("ShareBO", share)).setup().get();

        assertEquals("【" + SysConfig.getTitle() + "】人民路井盖缺失", text(activity, R.id.share_info));
        assertEquals("未授权", text(activity, R.id.share_weixin_state));
        assertEquals("未授权", text(activity, R.id.share_qq_state));

        JobTestSupport.tap(activity.findViewById(R.id.share_qq));
        assertTrue(ShadowToast.showedToast("请先授权"));
        JobTestSupport.tap(activity.findViewById(R.id.share_sohu));
        assertTrue(ShadowToast.showedToast("你还没有设置默认搜狐微博账号，请先设置微博账号"));
        JobTestSupport.tap(activity.findViewById(R.id.share_sina));
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
    }
}
