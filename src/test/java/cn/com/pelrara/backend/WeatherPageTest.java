package cn.com.pelrara.backend;

import static org.junit.Assert.assertEquals;
import android.view.View;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.JobTestSupport;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.service.WeatherActivity;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The weather screen reads the weather XML of its place under the server address; the back end
 * makes it from the stored days (earliest first) and WeatherSAXHandler turns it into the
 * WeatherData shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WeatherPageTest {
	private BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = JobTestSupport.startBackend();
	}

	@After
	public void stopBackend() {
		JobTestSupport.stopBackend(server);
	}

	@Test
	public void weatherScreenShowsTheFirstStoredDay() throws Exception {
		WeatherActivity screen = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		View main = screen.findViewById(R.id.weather_main);
		TextView date = (TextView) screen.findViewById(R.id.weather_date);
		BackgroundWork.until(() -> date.getText().length() > 0);

		assertEquals(View.VISIBLE, main.getVisibility());
		assertEquals("05月08日 星期三", ((TextView) screen.findViewById(R.id.weather_date)).getText().toString());
		assertEquals("多云", ((TextView) screen.findViewById(R.id.weather_weather)).getText().toString());
		assertEquals("北风微风", ((TextView) screen.findViewById(R.id.weather_wind)).getText().toString());
		assertEquals("28 ~ 19℃", ((TextView) screen.findViewById(R.id.weather_temperature)).getText().toString());
	}
}
