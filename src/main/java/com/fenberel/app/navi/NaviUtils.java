/*
 * Static helpers for external navigation. They convert coordinates between the BD-09 and GCJ-02
 * systems, check whether an app is installed, and build route URIs for Baidu, Gaode and Tencent
 * plus Tencent web URLs. Each builder fills a fixed template through String.format with positional
 * specifiers. Only buildBaiduIntentFromUri percent-encodes values, so the other builders insert
 * their arguments exactly as given. No state is kept between calls, and the activity pairs
 * isAppInstalled with a builder and then starts an intent for the result.
 */
package com.fenberel.app.navi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.fenberel.utils.Logger;

import java.util.List;

public class NaviUtils {
    /**
     * BD-09百度坐标系 -> GCJ-02火星坐标系
     */
    public static double[] bd09ToGcj02(double bd_lat, double bd_lon) {
        // Removes the fixed BD-09 offsets first, 0.0065 from longitude and 0.006 from latitude. It
        // then adjusts the polar radius and angle of the shifted point with small sine and cosine
        // terms before projecting back. For example, bd_lat 0.006 and bd_lon 0.0065 give x = y =
        // 0, so z = 0 and the result is {0, 0}.
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        // Index 0 is latitude and index 1 is longitude, the same order as the parameters.
        return new double[]{gg_lat, gg_lng};
    }

    /**
     * GCJ-02火星坐标系 -> BD-09百度坐标系
     */
    public static double[] gcj02ToBd09(double lat, double lon) {
        // Mirrors bd09ToGcj02 in reverse: the radius and angle corrections are added, and the
        // fixed offsets are added afterward. The corrections are computed from different inputs in
        // each direction, so a round trip need not be exact. For example, (0, 0) gives z = 0 and
        // returns {0.006, 0.0065}.
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * 52.35987755982988);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * 52.35987755982988);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new double[]{bd_lat, bd_lon};
    }

    /**
     * 通过uri构造百度路线需要使用的uri
     *
     * @param src      应用包名
     * @param srcTag   应用名称
     */
    public static String buildBaiduIntentFromUri(Uri uri, String src, String srcTag) {
        //将uri中获取的参数整合到URI中
        String uriStr = String.format("intent://map/direction?coord_type=bd09ll&origin=%1$s&destination=%2$s" +
                        "&mode=%3$s&region=%4$s&src=%5$s|%6$s#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
                Uri.encode(uri.getQueryParameter("origin")),
                Uri.encode(uri.getQueryParameter("destination")),
                Uri.encode(uri.getQueryParameter("mode")),
                Uri.encode(uri.getQueryParameter("region")), src, srcTag);
        // The four values read from uri (origin, destination, mode and region) go through
        // Uri.encode, so origin "A B" becomes A%20B. src and srcTag are inserted raw, joined by a
        // literal |.
        return uriStr;
    }

    /**
     * 检测某APP是否安装
     *
     * @param packageName 要判断应用的包名
     * @return true 安装了
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Returns false for a null context, and for a null or empty package name, since
        // TextUtils.isEmpty covers both.
        boolean isInstalled = false;
        if (context != null) {
            if (TextUtils.isEmpty(packageName)) {
                return isInstalled;
            }
            final String TAG = "TAG isAvilible " + packageName;
            PackageManager pm = context.getPackageManager();
            // Walks the list returned for flag 0 and compares names ignoring case, stopping at the
            // first match; the cost grows with the number of installed packages.
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                // Each package visited before a match is logged with its index and its loaded
                // label, so loadLabel runs once per visited package.
                Logger.e(TAG, "i = " + i + " ,packageName = " + packageInfo.packageName + " appName = " + packageInfo.applicationInfo.loadLabel(pm));
                if (packageInfos.get(i).packageName.equalsIgnoreCase(packageName)) {
                    isInstalled = true;
                    return isInstalled;
                }
            }
        }
        return false;
    }

    /**
     * 百度地图：构造坐标起点路线Uri
     */
    public static String buildBaiduRouteWithCoords(String startLat, String startLng, String startName,
                                                   String endLat, String endLng, String endName,
                                                   String mode, String region,
                                                   String originRegion, String destinationRegion,
                                                   String src, String srcTag) {
        // Twelve positional arguments fill the template in order. For example, startLat 34.741232,
        // startLng 113.620939 and startName 示例大厦 give
        // origin=latlng:34.741232,113.620939|name:示例大厦. openBaiduWeb cuts at the #Intent;...;end
        // suffix when it turns this string into a web URL.
        String uri = String.format("intent://map/direction?coord_type=bd09ll" +
                        "&origin=latlng:%1$s,%2$s|name:%3$s&destination=latlng:%4$s,%5$s|name:%6$s" +
                        "&mode=%7$s&region=%8$s&origin_region=%9$s&destination_region=%10$s" +
                        "&src=%11$s|%12$s" +
                        "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
                startLat, startLng, startName, endLat, endLng, endName,
                mode, region, originRegion, destinationRegion, src, srcTag);
        return uri;
    }

    /**
     * 百度地图:构造我的位置起点路线Uri
     */
    public static String buildBaiduRouteFromMyLocation(String endName,
                                                       String mode, String region,
                                                       String originRegion, String destinationRegion,
                                                       String src, String srcTag) {
        // The origin is a fixed place-name string, so no start values are taken; the other seven
        // arguments fill the template in order.
        String uri = String.format("intent://map/direction?coord_type=bd09ll" +
                        "&origin=我的位置&destination=%1$s" +
                        "&mode=%2$s&region=%3$s&origin_region=%4$s&destination_region=%5$s" +
                        "&src=%6$s|%7$s" +
                        "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
                endName, mode, region, originRegion, destinationRegion, src, srcTag);
        return uri;
    }

    /**
     * 根据名称构造百度地图路线 Uri
     */
    public static String buildBaiduRouteByName(String startName, String endName,
                                               String mode, String region,
                                               String originRegion, String destinationRegion,
                                               String src, String srcTag) {
        // Origin and destination are placed as bare names, without the latlng: or name: prefixes
        // used by the coordinate variant.
        String uri = String.format("intent://map/direction?coord_type=bd09ll" +
                        "&origin=%1$s&destination=%2$s" +
                        "&mode=%3$s&region=%4$s&origin_region=%5$s&destination_region=%6$s" +
                        "&src=%7$s|%8$s" +
                        "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
                startName, endName, mode, region, originRegion, destinationRegion, src, srcTag);
        return uri;
    }

    /**
     * 高德地图：构造坐标起点路线Uri
     */
    public static String buildGaodeRouteWithCoords(String sourceApplication, String style,
                                                   String startLat, String startLng, String startName,
                                                   String endLat, String endLng, String endName) {
        // dev, m and t are fixed text in the template; only sourceApplication, style and the six
        // point values vary between calls.
        String uri = String.format("androidamap://route?" +
                        "sourceApplication=%1$s&style=%2$s&slat=%3$s&slon=%4$s&sname=%5$s" +
                        "&dlat=%6$s&dlon=%7$s&dname=%8$s" +
                        "&dev=1&m=1&t=2",
                sourceApplication, style,
                startLat, startLng, startName, endLat, endLng, endName);
        return uri;
    }

    /**
     * 高德地图:构造我的位置起点路线Uri
     */
    public static String buildGaodeRouteFromMyLocation(String sourceApplication, String style,
                                                       String endName) {
        // sname is fixed, and no slat, slon, dlat or dlon is written, so only the destination name
        // reaches the app.
        String uri = String.format("androidamap://route?sourceApplication=%1$s" +
                        "&style=%2$s&sname=我的位置" +
                        "&dname=%3$s" +
                        "&dev=1&m=1&t=2",
                sourceApplication, style, endName);
        return uri;
    }

    /**
     * 根据名称构造高德地图路线 Uri
     */
    public static String buildGaodeRouteByName(String sourceApplication, String style, String startName, String endName) {
        String uri = String.format("androidamap://route?sourceApplication=%1$s" +
                        "&style=%2$s&sname=%3$s&dname=%4$s" +
                        "&dev=1&m=1&t=2",
                sourceApplication, style,
                startName, endName);
        return uri;
    }

    /**
     * 腾讯地图：构造坐标起点路线Uri
     */
    public static String buildTencentRouteWithCoords(String type, String fromName, String from, String fromCoord, String toName, String to, String toCoord) {
        // Each coordinate pair is joined with a comma inside fromcoord and tocoord, in argument
        // order; referer and policy=0 are fixed text.
        String uri = String.format("qqmap://map/routeplan?" +
                        "type=%1$s&from=%2$s&fromcoord=%3$s,%4$s&to=%5$s&tocoord=%6$s,%7$s" +
                        "&referer=referer&policy=0",
                type, fromName, from, fromCoord,
                toName, to, toCoord);
        return uri;
    }

    /**
     * 腾讯地图:构造我的位置起点路线Uri
     */
    public static String buildTencentRouteFromMyLocation(String type, String toName, String to, String toCoord) {
        // fromcoord is the literal CurrentLocation rather than numbers, paired with a fixed from
        // name.
        String uri = String.format("qqmap://map/routeplan?" +
                        "type=%1$s&from=我的位置&fromcoord=CurrentLocation&to=%2$s&tocoord=%3$s,%4$s" +
                        "&referer=referer&policy=0",
                type,
                toName, to, toCoord);
        return uri;
    }

    /**
     * 腾讯地图:构造坐标起点路线Web Uri
     */
    public static String buildTencentWebRouteWithCoords(String type, String fromName, String from, String fromCoord, String toName, String to, String toCoord) {
        String url = String.format("https://apis.map.qq.com/uri/v1/routeplan?" +
                        "type=%1$s&from=%2$s&fromcoord=%3$s,%4$s&to=%5$s&tocoord=%6$s,%7$s" +
                        "&referer=referer&policy=0",
                type, fromName, from, fromCoord,
                toName, to, toCoord);
        return url;
    }

    /**
     * 腾讯地图:构造我的位置起点路线Web Uri
     */
    public static String buildTencentWebRouteFromMyLocation(String type, String toName, String to, String toCoord) {
        // Web counterpart of buildTencentRouteFromMyLocation, with the same fixed current-location
        // origin and the same query layout.
        String uri = String.format("https://apis.map.qq.com/uri/v1/routeplan?" +
                        "type=%1$s&from=我的位置&fromcoord=CurrentLocation&to=%2$s&tocoord=%3$s,%4$s" +
                        "&referer=referer&policy=0",
                type,
                toName, to, toCoord);
        return uri;
    }

    /**
     * 腾讯地图:构造Web Uri
     *
     * @param fromName 起点地名
     * @param toName   终点地名
     */
    public static String buildTencentWebRouteByName(String type, String fromName, String toName) {
        // No fromcoord or tocoord is written, so the route is described by the two names alone.
        String url = String.format("https://apis.map.qq.com/uri/v1/routeplan?" +
                        "type=%1$s&from=%2$s&to=%3$s" +
                        "&referer=referer&policy=0",
                type, fromName, toName);
        return url;
    }
}
