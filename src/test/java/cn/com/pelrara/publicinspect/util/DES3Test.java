package cn.com.pelrara.publicinspect.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SSO value that LoginActivity reads is made by DES3.encode and read back by DES3.decode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DES3Test {
    @Test
    public void ssoValueRoundTrips() throws Exception {
        String data = DES3.encode("13800000000", "20261216");
        assertArrayEquals(new String[]{"13800000000", "20261216"}, DES3.decode(data));
    }
}
