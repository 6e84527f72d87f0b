/*
 * Keeps per-device firmware version and auto-check settings in preferences, fetches version
 * strings over HTTP, and decides whether an app or firmware update exists. App versions are
 * compared numerically, segment by segment, while firmware strings are parsed into ImgVersion and
 * compared by their leading date. checkVersionUpdate runs these steps on a new thread. The app
 * check comes first and falls back to the firmware check when it fails or finds nothing newer. Any
 * update found is posted to the caller's Handler.
 */
package com.selmemex.smart_movement.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.selmemex.smart_movement.bean.ImgVersion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.Calendar;

public class VersionHelper {

    public static final String KEY_VERSION_WATCH = "KEY_VERSION_WATCH";
    public static final String DEF_VERSION_CODE_WATCH = "--";
    /**
     * 自动检查固件更新
     */
    public static final String KEY_AUTO_CHECK_VERSION = "KEY_AUTO_CHECK_VERSION";
    public static final boolean DEF_AUTO_CHECK_VERSION = false;
    /**
     * The update server (app and firmware versions, APK, firmware zip, FAQ pages).
     */
    public static final String KEY_UPDATE_SERVER = "KEY_UPDATE_SERVER";
    public static final String DEF_UPDATE_SERVER = "http://203.0.113.10";

    /**
     * Read from preferences on every call, so a stored value takes over from the default without
     * restarting.
     */
    public static String getUpdateServer() {
        return SpHelper.getString(KEY_UPDATE_SERVER, DEF_UPDATE_SERVER);
    }

    public static void setVersionWatch(String versionCode) {
        // The key is the constant plus the current default device's entry in ARRAY_DEVICE, so each
        // device keeps its own firmware version and auto-check flag.
        SpHelper.putString(KEY_VERSION_WATCH + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], versionCode);
    }

    public static String getVersionWatch() {
        return SpHelper.getString(KEY_VERSION_WATCH + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()],
                DEF_VERSION_CODE_WATCH);
    }

    /**
     * 保存 <是否自动检查固件更新.配置></>
     */
    public static void setAutoCheckVersion(boolean auto) {
        SpHelper.putBoolean(KEY_AUTO_CHECK_VERSION + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()], auto);
    }

    /**
     * 获取 <是否自动检查固件更新.配置></>
     */
    public static boolean getAutoCheckVersion() {
        return SpHelper.getBoolean(KEY_AUTO_CHECK_VERSION + DeviceHelper.ARRAY_DEVICE[DeviceHelper.getDefaultDevice()],
                DEF_AUTO_CHECK_VERSION);
    }

    /**
     * 获取版本号名称
     *
     * @param context 上下文 ,如 this.
     * @return 当前应用的版本号名称
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            // Flag 0 asks for no extra package data; only versionName is read afterwards.
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }

    /**
     * 检索版本号
     * @param path 版本查询地址
     */
    public static String getVersionFromServer(String path) {
        // This is a blocking call that returns only the first line of the response body. It
        // returns null on any exception or on an empty body, and a 5-second connect timeout
        // applies. Within this class it is called only from the worker thread in
        // checkVersionUpdate.
        String version = null;
        HttpURLConnection conn = null;
        BufferedReader bufferedReader = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url
                    .openConnection();
            conn.setConnectTimeout(5000);
            InputStream is = conn.getInputStream();
            bufferedReader = new BufferedReader(
                    new InputStreamReader(is));
            version = bufferedReader.readLine();
            if (version == null) {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader and the connection are closed on every path, including after an
            // exception.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return version;
    }

    /**
     * 查看是否是新版本，最多比较前三段版本号
     * @param currentversion
     * @param serviceversion
     * @return
     */
    public static boolean isNewVersion(String currentversion, String serviceversion) {
        boolean result = false;
        // Every "v" is removed before splitting on dots, so "v1.2.3" and "1.2.3" compare the same.
        String tempcurrent = currentversion.replace("v", "");
        String tempservice = serviceversion.replace("v", "");
        String[] currentCode = tempcurrent.split("\\.");
        String[] serviceCode = tempservice.split("\\.");
        int maxLength = serviceCode.length;
        // Versions with different segment counts are never reported as newer, e.g. "1.2" against
        // "1.2.1" gives false.
        if (currentCode.length != maxLength) {
            return result;
        }
        // At most three segments are compared as integers, left to right, and the first unequal
        // one decides. For example, current "1.2.9" against server "1.3.0" gives true at the
        // second segment. Equal versions fall through to false, and a non-numeric segment throws
        // NumberFormatException.
        for (int cursor = 0; cursor < maxLength && cursor < 3; cursor++) {
            if (cursor == 0) {
                if (Integer.parseInt(serviceCode[cursor]) > Integer.parseInt(currentCode[cursor])) {
                    return true;
                } else if (Integer.parseInt(serviceCode[cursor]) == Integer.parseInt(currentCode[cursor])) {
                    continue;
                } else if (Integer.parseInt(serviceCode[cursor]) < Integer.parseInt(currentCode[cursor])) {
                    return false;
                }
            } else {
                if (Integer.parseInt(serviceCode[cursor]) > Integer.parseInt(currentCode[cursor])) {
                    return true;
                } else if (Integer.parseInt(serviceCode[cursor]) == Integer.parseInt(currentCode[cursor])) {
                    continue;
                } else if (Integer.parseInt(serviceCode[cursor]) < Integer.parseInt(currentCode[cursor])) {
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * 解析出固件版本
     * @param version 以"."分隔的3段或4段版本字符串
     * @return ImgVersion，格式不符时返回 null
     */
    public static ImgVersion parserImgVersion(String version) {
        // Expects "yyyyMMdd.type.number[.version]". For example, "20141219.H03.1.2" gives type
        // H03, number 1 and version 2. An unparsable date gives null.
        ImgVersion imgVersion = new ImgVersion();
        if (version == null) return null;
        String[] temp = version.split("\\.");
        // Three segments leave the version field unset; a fourth segment fills it. Both branches
        // use the same yyyyMMdd parse for the date.
        if(temp.length == 3) {
            Calendar str_date = Calendar.getInstance();
            try {
                str_date.setTime(FormatHelper.sdf_yyyyMMdd.parse(temp[0]));
            } catch (ParseException e) { e.printStackTrace(); return null; }
            imgVersion.setDate(str_date);  // 日期，固件发行日期，如"20141219"
            imgVersion.setType(temp[1]);  // 型号
            imgVersion.setNumber(temp[2]); // 型号数字
        } else if(temp.length == 4) {
            Calendar str_date = Calendar.getInstance();
            try {
                str_date.setTime(FormatHelper.sdf_yyyyMMdd.parse(temp[0]));
            } catch (ParseException e) { e.printStackTrace(); return null; }
            imgVersion.setDate(str_date);  // 日期，固件发行日期，如"20141219"
            imgVersion.setType(temp[1]);  // 型号
            imgVersion.setNumber(temp[2]); // 型号数字
            imgVersion.setVersion(temp[3]);
        } else {
            return null;
        }
        return imgVersion;
    }

    /** 本地app固件版本/type */
    public static final String TYPE_VERSION_H03 = "H03";
    /**
     * Of these type constants, only H03 is matched by checkVersionUpdate in this class.
     */
    public static final String TYPE_VERSION_SH06 = "SH06";
    public static final String TYPE_VERSION_SH08 = "SH08";
    public static final String TYPE_VERSION_SH09 = "SH09";
    public static final String TYPE_VERSION_SH09U = "SH09U";
    public static final String ACTION_CLICK_UPDATE_IMG_VERSION = "com.yundong.trasense_movement..action_click_update_img_version";

    /**
     * 升级版本
     * @param handler
     * @param app_or_img 0为apk，1为固件
     */
    public static void checkVersionUpdate(final Context context, final Handler handler, final int app_or_img) {
        // Nothing runs unless auto-check is on for the current device and the network is
        // reachable; each fallback call checks both conditions again.
        boolean isAutoCheckVersion = getAutoCheckVersion();
        // 自动选择检查固件更新时,并连接网络
        if (isAutoCheckVersion && ShareHelper.isConnectingToInternet(context)) {
            // 开启线程检索版本号
            Thread t = new Thread() {
                public void run() {
                    String currentVersion = null;
                    String serviceVersion = null;
                    // On the firmware path these device types return at once, and only a stored
                    // H03 firmware string triggers a server query.
                    if(app_or_img == 1) {
                        if(DeviceHelper.isSH05orSH09() || DeviceHelper.isSH09u()) {
                            return; // 无固件更新功能，无需下载更新
                        }
                        currentVersion = getVersionWatch();
                        if(currentVersion != DEF_VERSION_CODE_WATCH) {
                            ImgVersion imgVersion = parserImgVersion(currentVersion);
                            if(imgVersion == null) return;
                            String type = imgVersion.getType();
                            if(type == null) return;
                            if(type.equalsIgnoreCase(TYPE_VERSION_H03)) { // h03
                                serviceVersion = getVersionFromServer(getUpdateServer() + "/GPSManager/servlet/GetVersions?flag=50");
                            } else {
                                return;
                            }
                            ImgVersion imgVersionCurrent = parserImgVersion(currentVersion);
                            ImgVersion imgVersionService = parserImgVersion(serviceVersion);
                            boolean isNew = false;
                            // Firmware counts as newer only when the server's date is after the
                            // stored one; a server string that fails to parse gives no message.
                            if(imgVersionCurrent != null && imgVersionService != null) {
                                isNew = CalendarHelper.isDate1AfterDate2(imgVersionService.getDate(),
                                        imgVersionCurrent.getDate());
                                if(isNew) {
                                    Message msg = new Message();
                                    msg.what = 1111;
                                    msg.obj = serviceVersion;
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    } else if (app_or_img == 0){ // app本身
                        try {
                            currentVersion = getVersionName(context);
                            serviceVersion = getVersionFromServer(getUpdateServer() + "/GPSManager/servlet/GetVersions?flag=1");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(currentVersion == null || serviceVersion == null) {
                            // 失败的话检查固件版本
                            checkVersionUpdate(context, handler, 1);
                            return;
                        }
                        boolean isNewVerion = false;
                        try {
                            isNewVerion = isNewVersion(currentVersion, serviceVersion);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if(isNewVerion) {
                            Message msg = new Message();
                            // what 111 marks an app update and 1111 a firmware update; both carry
                            // the server's version string in obj.
                            msg.what = 111;
                            msg.obj = serviceVersion;
                            handler.sendMessage(msg);
                        } else {
                            // 无新版本时检查固件版本
                            checkVersionUpdate(context, handler, 1);
                        }
                                     }
                    super.run();
                }
            };
            t.start();
        }
    }
}
