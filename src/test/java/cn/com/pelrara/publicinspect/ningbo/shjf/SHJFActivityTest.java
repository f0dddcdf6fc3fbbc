/*
 * Drives the utility payment screen opened from the catalogue entry 生活缴费 and checks where a tapped
 * tile sends the user. tap() opens a fresh screen, taps a grid tile and returns the intent the
 * application started. Each test decides beforehand whether the payment app's package is
 * registered with the shadow package manager, and that decides which page the intent opens.
 */
package cn.com.pelrara.publicinspect.ningbo.shjf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Paying a utility bill hands over to the payment app: its bill page for the chosen utility when
 * it is installed, else its market page.
 */
@RunWith(RobolectricTestRunner.class)
public class SHJFActivityTest {

	/**
	 * Opens a new screen on every call, taps the grid row at position, then pops the next started
	 * activity from the application shadow; this is null when the tap started nothing.
	 */
	private Intent tap(int position) throws Exception {
		SHJFActivity activity = JobTestSupport.open(JobTestSupport.fromCatalogue("生活缴费"));
		JobTestSupport.tapRow((GridView) activity.findViewById(R.id.gridView), position);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void installedPaymentAppOpensTheBillPageOfTheUtility() throws Exception {
		// A PackageInfo that carries only the package name is enough here for the screen to choose
		// the in-app bill page, as the assertions below show.
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);

		// Tile 1 leads to a link whose query carries subBizType=electric; only the prefix and that
		// parameter are checked, so other parameters may change without failing the test.
		Intent intent = tap(1);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		String url = intent.getData().toString();
		assertTrue(url, url.startsWith("alipays://platformapi/startapp?appId=20000193"));
		assertTrue(url, url.contains("subBizType=electric"));
	}

	@Test
	public void missingPaymentAppOpensItsMarketPage() throws Exception {
		// No package is registered in this test, so tile 0 leads to the market details page, and a
		// toast asks the user to install the app first.
		Intent intent = tap(0);
		assertEquals("market://details?id=com.eg.android.AlipayGphone", intent.getData().toString());
		assertEquals("请先安装支付宝客户端！", ShadowToast.getTextOfLatestToast());
	}
}
