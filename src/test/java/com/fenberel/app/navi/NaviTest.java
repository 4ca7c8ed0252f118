/*
 * Tests the route-planning screen and NaviUtils under Robolectric. The click helper finds a button
 * in the screen's first layout group by its label, clicks it and returns the intent it started;
 * toasts are reset first, so each assert sees only that click's toast. The install helper
 * registers a package with the shadow package manager. One test presses the buttons with no map
 * app installed and another with all three installed; the last two check the coordinate
 * conversions, the web-to-app Baidu intent builder and the installed-app check.
 */
package com.fenberel.app.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16 and 17: the route-planning screen's buttons, and NaviUtils' conversions and builders. */
@RunWith(RobolectricTestRunner.class)
public class NaviTest {
    /**
     * Expected web URL for the coordinate-based Tencent route; both the app-missing fallback and
     * the explicit browser button must produce it.
     */
    private static final String TENCENT_WEB = "https://apis.map.qq.com/uri/v1/routeplan?type=drive&from=示例大厦"
            + "&fromcoord=34.735300,113.614200&to=火车站&tocoord=34.746126,113.658714&referer=referer&policy=0";

    /**
     * Only packageName and an ApplicationInfo are filled in, which is enough for the package
     * manager to list the package as installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Clicks the screen's button with that label and returns the intent it started, if any. */
    private static Intent click(NaviExternalActivity navi, String label) {
        ShadowToast.reset();
        // This relies on the layout: the content view's first child holds the button group as its
        // first child, and every child of that group must be a Button or the cast fails.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) navi.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            if (label.equals(((Button) button).getText().toString())) {
                button.performClick();
                return shadowOf(navi).getNextStartedActivity();
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void withoutTheMapAppsBaiduAndTencentOpenTheBrowserAndAmapOnlySaysSo() {
        NaviExternalActivity navi = Robolectric.buildActivity(NaviExternalActivity.class).setup().get();
        // Without the app, the Baidu buttons show a toast and open the web direction URL with
        // coord_type=bd09ll and output=html.
        Intent baidu = click(navi, "百度地图：坐标起点启动");
        assertEquals("应用未安装，使用浏览器打开", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_VIEW, baidu.getAction());
        assertEquals("http://api.map.baidu.com/direction?coord_type=bd09ll&origin=latlng:34.741232,113.620939|name:示例大厦"
                + "&destination=latlng:34.752394,113.666136|name:火车站&mode=driving&region=郑州&origin_region=郑州"
                + "&destination_region=郑州&src=com.fenberel.app|Fenberel&output=html", baidu.getDataString());
        assertEquals("html", Uri.parse(click(navi, "百度地图：我的位置起点启动").getDataString()).getQueryParameter("output"));
        assertEquals("示例大厦", Uri.parse(click(navi, "百度地图：根据起点名称规划").getDataString()).getQueryParameter("origin"));

        // Without the app, the Amap buttons start nothing and only show a toast.
        for (String amap : new String[]{"高德地图：坐标起点启动", "高德地图：我的位置起点启动", "高德地图：根据名称规划"}) {
            assertNull(click(navi, amap));
            assertEquals("应用未安装", ShadowToast.getTextOfLatestToast());
        }

        assertEquals(TENCENT_WEB, click(navi, "腾讯地图：根据坐标规划").getDataString());
        assertEquals("应用未安装，使用浏览器打开", ShadowToast.getTextOfLatestToast());
        String fromMine = "https://apis.map.qq.com/uri/v1/routeplan?type=drive&from=我的位置&fromcoord=CurrentLocation"
                + "&to=火车站&tocoord=34.746126,113.658714&referer=referer&policy=0";
        assertEquals(fromMine, click(navi, "腾讯地图：根据我的位置规划").getDataString());
        // The browser buttons match the fallback URLs of the app buttons, and the name-based one
        // leaves out fromcoord and tocoord.
        assertEquals(TENCENT_WEB, click(navi, "腾讯地图：根据坐标规划，在浏览器中打开").getDataString());
        assertEquals(fromMine, click(navi, "腾讯地图：根据我的位置规划，在浏览器中打开").getDataString());
        assertEquals("https://apis.map.qq.com/uri/v1/routeplan?type=drive&from=示例大厦&to=火车站&referer=referer&policy=0",
                click(navi, "腾讯地图：根据名称规划，在浏览器中打开").getDataString());
    }

    @Test
    public void installedMapAppsGetTheirOwnIntents() {
        install("com.baidu.BaiduMap");
        install("com.autonavi.minimap");
        install("com.tencent.map");
        NaviExternalActivity navi = Robolectric.buildActivity(NaviExternalActivity.class).setup().get();
        // Once installed, Baidu gets an intent aimed at its package with the bdapp scheme and no
        // output=html.
        Intent baidu = click(navi, "百度地图：根据起点名称规划");
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        assertEquals("bdapp://map/direction?coord_type=bd09ll&origin=示例大厦&destination=火车站&mode=driving&region=郑州"
                + "&origin_region=郑州&destination_region=郑州&src=com.fenberel.app|Fenberel", baidu.getDataString());
        assertEquals("androidamap://route?sourceApplication=Fenberel&style=2&slat=34.73495&slon=113.613313&sname=示例大厦"
                + "&dlat=34.745793&dlon=113.658075&dname=火车站&dev=1&m=1&t=2",
                click(navi, "高德地图：坐标起点启动").getDataString());
        assertEquals("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=CurrentLocation&to=火车站"
                + "&tocoord=34.746126,113.658714&referer=referer&policy=0",
                click(navi, "腾讯地图：根据我的位置规划").getDataString());
        // click resets toasts, so this shows that only the last click left none.
        assertNull(ShadowToast.getLatestToast());
    }

    /** Metres between two lat/lng points (small distances). */
    private static double metres(double[] a, double[] b) {
        // Flat approximation at about 111,320 metres per degree, with the longitude difference
        // scaled by the cosine of the first point's latitude.
        double dLat = (a[0] - b[0]) * 111_320;
        double dLng = (a[1] - b[1]) * 111_320 * Math.cos(Math.toRadians(a[0]));
        return Math.hypot(dLat, dLng);
    }

    @Test
    public void coordinatesConvertBetweenBd09AndGcj02() {
        // For example, 39.915,116.404 must convert to about 39.90866,116.39763 within 1e-4
        // degrees; the round trips below only need to land within 5 metres of where they started.
        double[] gcj = NaviUtils.bd09ToGcj02(39.915, 116.404);
        assertEquals(39.90866, gcj[0], 1e-4);
        assertEquals(116.39763, gcj[1], 1e-4);
        assertTrue(metres(new double[]{39.915, 116.404}, NaviUtils.gcj02ToBd09(gcj[0], gcj[1])) < 5);
        double[] there = NaviUtils.gcj02ToBd09(34.73495, 113.613313);
        assertTrue(metres(new double[]{34.73495, 113.613313}, NaviUtils.bd09ToGcj02(there[0], there[1])) < 5);
    }

    @Test
    public void baiduIntentIsBuiltFromAWebLinkAndInstalledAppsAreFound() {
        // The web link's query is kept with coord_type=bd09ll put first and src appended from the
        // given package and name, all wrapped as an intent: URI for the bdapp scheme and Baidu
        // package.
        Uri link = Uri.parse("http://api.map.baidu.com/direction?origin=A&destination=B&mode=walking&region=Z");
        assertEquals("intent://map/direction?coord_type=bd09ll&origin=A&destination=B&mode=walking&region=Z"
                        + "&src=com.x|X#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
                NaviUtils.buildBaiduIntentFromUri(link, "com.x", "X"));

        Context context = RuntimeEnvironment.getApplication();
        install("com.tencent.map");
        // The lookup ignores case, since com.tencent.MAP matches the installed com.tencent.map; an
        // empty name is reported as not installed.
        assertTrue(NaviUtils.isAppInstalled(context, "com.tencent.MAP"));
        assertFalse(NaviUtils.isAppInstalled(context, "com.baidu.BaiduMap"));
        assertFalse(NaviUtils.isAppInstalled(context, ""));
    }
}
