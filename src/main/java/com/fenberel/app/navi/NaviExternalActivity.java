/*
 * Starts route planning from a fixed origin to a fixed destination in an external map app or in a
 * browser. Each public handler gathers field values and has NaviUtils format them into an app URI
 * or a web URL. It then passes the string to a launcher. openBaiduMap and the Tencent app handlers
 * check that the map app is installed and fall back to a web URL. openGaodeMap only shows a toast,
 * and the Tencent web handlers go straight to openInBrowser. onCreate must run first, because it
 * fills appLabel, which the Baidu and Gaode handlers send as the caller's name.
 */
package com.fenberel.app.navi;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenberel.app.R;
import com.fenberel.utils.Logger;

import java.net.URISyntaxException;

/**
 * 通过第三方地图应用或浏览器发起路线规划
 */
public class NaviExternalActivity extends AppCompatActivity {

    /**
     * 起点名称
     */
    String originName = "示例大厦";
    /**
     * 终点名称
     */
    String stationName = "火车站";

    /***************************************百度版********************************************/
    /**
     * 起点纬度
     */
    String startLat = "34.741232";
    /**
     * 起点经度
     */
    String startLng = "113.620939";
    /**
     * 终点纬度
     */
    String endLat = "34.752394";
    /**
     * 终点经度
     */
    String endLng = "113.666136";

    /***************************************高德版********************************************/
    String gaodeStartLat = "34.73495";
    /**
     * These Gaode values, and the Tencent ones below, are separate coordinate pairs from the Baidu
     * set; only the Baidu pair is sent with coord_type=bd09ll, and the Gaode and Tencent templates
     * carry no coordinate-type parameter.
     */
    String gaodeStartLng = "113.613313";
    String gaodeEndLat = "34.745793";
    String gaodeEndLng = "113.658075";
    /***************************************腾讯版********************************************/
    String tencentStartLat = "34.735300";
    String tencentStartLng = "113.614200";
    String tencentEndLat = "34.746126";
    String tencentEndLng = "113.658714";

    /**
     * Both are filled once in onCreate; appLabel becomes the second part of Baidu's src value and
     * Gaode's sourceApplication. If the lookup fails, both stay null and String.format writes the
     * text null into those URIs.
     */
    PackageInfo packageInfo;
    String appLabel;

    /**
     * 百度打开应用逻辑，出现异常或未安装时使用web方式兼容
     */
    private void openBaiduMap(String uri) {
        //判断是否安装百度地图app
        if (NaviUtils.isAppInstalled(this, "com.baidu.BaiduMap")) {
            try {
                startUriIntent(uri);
            } catch (URISyntaxException e) {
                Logger.e("TAG", e.getMessage());
                Toast.makeText(this, "打开应用异常，使用浏览器打开", Toast.LENGTH_SHORT).show();
                // The same Baidu intent string is passed on unchanged, and openBaiduWeb rewrites
                // it into a web URL.
                openBaiduWeb(uri);
            }
        } else {
            Toast.makeText(this, "应用未安装，使用浏览器打开", Toast.LENGTH_SHORT).show();
            openBaiduWeb(uri);
        }
    }

    /**
     * 将intent地址替换为百度web地址后在浏览器打开
     */
    private void openBaiduWeb(String uri) {
        String url = uri;
        if (uri.startsWith("intent://map")) {
            // Turns the app intent into the web API form by swapping the scheme and host and
            // cutting off the "#Intent;...;end" fragment, so "&output=html" ends the query.
            url = uri.substring(0, uri.indexOf("#Intent;")).replace("intent://map", "http://api.map.baidu.com") + "&output=html";
        }
        openInBrowser(url);
    }

    /**
     * 高德打开应用逻辑，出现异常或未安装时只做提醒
     */
    private void openGaodeMap(String uri) {
        //判断是否安装高德地图app
        if (NaviUtils.isAppInstalled(this, "com.autonavi.minimap")) {
            try {
                startUriIntent(uri);
            } catch (URISyntaxException e) {
                // Unlike the Baidu path, a failure here ends with a toast, and no web URL is
                // tried.
                Logger.e("TAG", e.getMessage());
                Toast.makeText(this, "打开应用异常", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "应用未安装", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared by the Baidu, Gaode and Tencent app paths; it declares only the parse failure, so
     * each caller chooses its own fallback in its catch block.
     */
    private void startUriIntent(String uri) throws URISyntaxException {
        Intent intent = Intent.getIntent(uri);
        startActivity(intent); //启动调用
    }

    /**
     * No package is set on this ACTION_VIEW intent, so the system resolves which installed app
     * handles the URL.
     */
    private void openInBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi_external);
        try {
            // Looks up this app's own package so that its display label can be read from the
            // ApplicationInfo.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appLabel = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 百度地图：坐标起点启动
     */
    public void setUpBaiduAPPByLoca(View view) {
        // Public with a single View parameter, which is the form Android requires for a method
        // wired through a layout's onClick attribute. With the fields above, the URI carries
        // origin=latlng:34.741232,113.620939|name:示例大厦, and region, origin_region and
        // destination_region are all 郑州.
        String startName = originName;
        String endName = stationName;
        String mode = "driving";
        String region = "郑州";
        String originRegion = "郑州";
        String destinationRegion = "郑州";
        String src = getPackageName();
        String srcTag = appLabel;

        String uri = NaviUtils.buildBaiduRouteWithCoords(startLat, startLng, startName,
                endLat, endLng, endName, mode, region, originRegion, destinationRegion,
                src, srcTag);
        openBaiduMap(uri);
    }

    /**
     * 百度地图：我的位置起点启动
     */
    public void setUpBaiduAPPByMine(View view) {
        String endName = stationName;
        String mode = "driving";
        String region = "郑州";
        String originRegion = "郑州";
        String destinationRegion = "郑州";
        String src = getPackageName();
        String srcTag = appLabel;

        // The origin is fixed to a place name inside the builder, so no start values are passed,
        // and the destination is sent as a name only, with no coordinates.
        String uri = NaviUtils.buildBaiduRouteFromMyLocation(endName, mode, region, originRegion
                , destinationRegion, src, srcTag);
        openBaiduMap(uri);
    }

    /**
     * 百度地图：根据起点名称规划
     */
    public void setUpBaiduAPPByName(View view) {
        String startName = originName;
        String endName = stationName;
        String mode = "driving";
        String region = "郑州";
        String originRegion = "郑州";
        String destinationRegion = "郑州";
        String src = getPackageName();
        String srcTag = appLabel;

        // Both ends are sent as names with no coordinates, alongside the same region values used
        // by the other Baidu handlers.
        String uri = NaviUtils.buildBaiduRouteByName(startName, endName, mode, region, originRegion
                , destinationRegion, src, srcTag);
        openBaiduMap(uri);
    }

    /*-------------------------------------------------------------------------------------------*/

    /**
     * 高德地图：坐标起点启动
     */
    public void setUpGaodeAppByLoca(View view) {
        // style is passed through as the literal 2, the same value in all three Gaode handlers.
        String sourceApplication = appLabel;
        String style = "2";

        String startName = originName;
        String endName = stationName;

        // With the fields above, this yields slat=34.73495&slon=113.613313 for the start and
        // dlat=34.745793&dlon=113.658075 for the end.
        String uri = NaviUtils.buildGaodeRouteWithCoords(sourceApplication, style, gaodeStartLat, gaodeStartLng
                , startName, gaodeEndLat, gaodeEndLng, endName);
        openGaodeMap(uri);
    }

    /**
     * 高德地图：我的位置起点启动
     */
    public void setUpGaodeAppByMine(View view) {
        String sourceApplication = appLabel;
        String style = "2";

        String endName = stationName;

        // The builder fixes sname to a place name and writes no slat/slon, so only the destination
        // name varies.
        String uri = NaviUtils.buildGaodeRouteFromMyLocation(sourceApplication, style, endName);
        openGaodeMap(uri);
    }

    /**
     * 高德地图：根据名称规划
     */
    public void setUpGaodeAppByName(View view) {
        String sourceApplication = appLabel;
        String style = "2";

        String startName = originName;
        String endName = stationName;
        String uri = NaviUtils.buildGaodeRouteByName(sourceApplication, style, startName, endName);
        openGaodeMap(uri);
    }

    /*-------------------------------------------------------------------------------------------*/

    /**
     * 腾讯地图：根据坐标规划
     */
    public void setUpTencentAppByLoca(View view) {
        String type = "drive";
        String fromName = originName;
        // from holds the latitude field and fromCoord the longitude; the builder joins them as
        // fromcoord=lat,lng, so this gives fromcoord=34.735300,113.614200.
        String from = tencentStartLat;
        String fromCoord = tencentStartLng;
        String toName = stationName;
        String to = tencentEndLat;
        String toCoord = tencentEndLng;

        //判断是否安装腾讯地图app
        if (NaviUtils.isAppInstalled(this, "com.tencent.map")) {
            try {
                String uri = NaviUtils.buildTencentRouteWithCoords(type, fromName, from, fromCoord, toName, to, toCoord);
                startUriIntent(uri);
            } catch (URISyntaxException e) {
                Logger.e("TAG", e.getMessage());
                Toast.makeText(this, "打开应用异常，使用浏览器打开", Toast.LENGTH_SHORT).show();
                String url = NaviUtils.buildTencentWebRouteWithCoords(type, fromName, from, fromCoord, toName, to, toCoord);
                openInBrowser(url);
            }
        } else {
            Toast.makeText(this, "应用未安装，使用浏览器打开", Toast.LENGTH_SHORT).show();
            String url = NaviUtils.buildTencentWebRouteWithCoords(type, fromName, from, fromCoord, toName, to, toCoord);
            openInBrowser(url);
        }
    }

    /**
     * 腾讯地图：根据我的位置规划
     */
    public void setUpTencentAppByMine(View view) {
        String type = "drive";
        String toName = stationName;
        String to = tencentEndLat;
        String toCoord = tencentEndLng;

        //判断是否安装腾讯地图app
        if (NaviUtils.isAppInstalled(this, "com.tencent.map")) {
            try {
                // The start is written into the URI as the current location, so only the
                // destination values are passed.
                String uri = NaviUtils.buildTencentRouteFromMyLocation(type, toName, to, toCoord);
                startUriIntent(uri);
            } catch (URISyntaxException e) {
                Logger.e("TAG", e.getMessage());
                Toast.makeText(this, "应用未安装，使用浏览器打开", Toast.LENGTH_SHORT).show();
                String url = NaviUtils.buildTencentWebRouteFromMyLocation(type, toName, to, toCoord);
                openInBrowser(url);
            }
        } else {
            Toast.makeText(this, "应用未安装，使用浏览器打开", Toast.LENGTH_SHORT).show();
            String url = NaviUtils.buildTencentWebRouteFromMyLocation(type, toName, to, toCoord);
            openInBrowser(url);
        }
    }

    /**
     * 腾讯地图：根据坐标规划，在浏览器中打开
     */
    public void setUpTencentWebByLoca(View view) {
        // Skips the install check and always opens the web form of the coordinate route.
        String type = "drive";
        String fromName = originName;
        String from = tencentStartLat;
        String fromCoord = tencentStartLng;
        String toName = stationName;
        String to = tencentEndLat;
        String toCoord = tencentEndLng;

        String url = NaviUtils.buildTencentWebRouteWithCoords(type, fromName, from, fromCoord, toName, to, toCoord);
        openInBrowser(url);
    }

    /**
     * 腾讯地图：根据我的位置规划，在浏览器中打开
     */
    public void setUpTencentWebByMine(View view) {
        String type = "drive";
        String toName = stationName;
        String to = tencentEndLat;
        String toCoord = tencentEndLng;

        String uri = NaviUtils.buildTencentWebRouteFromMyLocation(type, toName, to, toCoord);
        openInBrowser(uri);
    }

    /**
     * 腾讯地图：根据名称规划，在浏览器中打开
     */
    public void setUpTencentWebByName(View view) {
        String type = "drive";
        String from = originName;
        String toName = stationName;

        // Only place names are sent here, with no coordinates for either end.
        String uri = NaviUtils.buildTencentWebRouteByName(type, from, toName);
        openInBrowser(uri);
    }
}
