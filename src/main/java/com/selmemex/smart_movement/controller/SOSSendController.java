/*
 * Sends an SOS text with the phone's street address to each emergency contact of one profile.
 * sendMessage reads the last known fix on the calling thread. A new thread then asks Baidu's
 * reverse geocoder for an address: in China the fix is first converted to Baidu coordinates, and
 * elsewhere a language code taken from the device locale is added. A non-empty address goes to
 * send, which asks SOSController for the profile's contacts and texts each one from that query's
 * thread. With no fix, no HTTP 200 reply, an exception or no address, nothing is sent.
 */
package com.selmemex.smart_movement.controller;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsManager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.selmemex.smart_movement.bean.EmergencyContact;
import com.selmemex.smart_movement.helper.JudgeCountryHelper;
import com.selmemex.smart_movement.helper.SosHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SOSSendController {
    /**
     * Holds the provider tried last by getCurrentLocation, and stays null until that method gets
     * past the permission check with GPS or network enabled.
     */
    private String locationProvider;
    private Context context;
    /**
     * The geocoder URL is locationPath plus "lat,lng", then languageAdd and a code (outside China
     * only), then sensorAdd.
     */
    private static final String sensorAdd = "&output=json&pois=0";
    private static final String languageAdd = "&language=";
    private static final String locationPath = "https://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&callback=renderReverse&location=";
    /**
     * Identifies the profile whose contacts receive the message.
     */
    private int profileID;

    public SOSSendController(Context context, int profileID) {
        this.context = context;
        this.profileID = profileID;
    }

    public String getLocationProvider() {
        return locationProvider;
    }

    /**
     * Returns a cached fix, not a fresh one: GPS first, then network. It returns null when neither
     * has a fix, neither is enabled, or, on API 23 and later, both fine and coarse location are
     * denied. Only enabled providers are checked, because getProviders is called with true.
     */
    public Location getCurrentLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location location = null;
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }
        // locationProvider is set even when that provider's fix is null, so after a null return it
        // names the last provider tried.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
            location = locationManager.getLastKnownLocation(locationProvider);
            if (location != null) {
                return location;
            }
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
            location = locationManager.getLastKnownLocation(locationProvider);
            if (location != null) {
                return location;
            }
        }
        return location;
    }

    /**
     * Converts a GPS-system fix into Baidu's coordinate system with the Baidu SDK, for requests
     * made in China.
     */
    private LatLng getBaiDuLocation(Location location) {
        LatLng sourceLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(sourceLatLng);
        return converter.convert();
    }

    public void sendMessage() {
        // The fix is read on the caller's thread, while the network and parsing work runs on a new
        // thread, so this method returns at once.
        final Location location = getCurrentLocation();
        if (location != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String latitude, longitude, language = "zh-CN";
                    latitude = String.valueOf(location.getLatitude());
                    longitude = String.valueOf(location.getLongitude());
                    Locale locale = context.getResources().getConfiguration().locale;
                    // Maps SosHelper's locale index to a geocoder language code; any index outside
                    // 0 to 10 keeps the initial zh-CN.
                    int languageType = SosHelper.getLanguageType(locale);
                    switch (languageType) {

                        case 0:
                            language = "zh-CN";
                            break;
                        case 1:
                            language = "zh-TW";
                            break;
                        case 2:
                            language = "en";
                            break;
                        case 3:
                            language = "sv";
                            break;
                        case 4:
                            language = "fr";
                            break;
                        case 5:
                            language = "de";
                            break;
                        case 6:
                            language = "nl";
                            break;
                        case 7:
                            language = "it";
                            break;
                        case 8:
                            language = "es";
                            break;
                        case 9:
                            language = "ja";
                            break;
                        case 10:
                            language = "ru";
                            break;
                        default:
                            break;
                    }
                    String path;
                    boolean isCN = JudgeCountryHelper.isCN(context);
                    // Example: outside China with index 2 and a fix at 59.33,18.06, the path ends
                    // in location=59.33,18.06&language=en&output=json&pois=0. In China the
                    // coordinates are converted first and no language is added.
                    if (isCN) {
                        LatLng baiduLatLng = getBaiDuLocation(location);
                        path = locationPath + baiduLatLng.latitude + "," + baiduLatLng.longitude + sensorAdd;
                    } else {
                        path = locationPath + latitude + "," + longitude + languageAdd+language + sensorAdd;
                    }
                    InputStream is = null;
                    HttpURLConnection conn;
                    try {
                        conn = (HttpURLConnection) new URL(path).openConnection();
                        // Only the connection attempt is limited to 5000 ms; an IOException while
                        // connecting or reading ends the attempt without sending.
                        conn.setConnectTimeout(5000);
                        is = conn.getInputStream();
                        if (conn.getResponseCode() == 200) {
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
                            StringBuilder sb = new StringBuilder();
                            String line;
                            // Each line gets its newline back, and getAddressBaiDu later cuts at
                            // the last ')', which drops the trailing newline.
                            while ((line = bufferedReader.readLine()) != null) {
                                line += "\n";
                                sb.append(line);
                            }
                            if (!sb.toString().equals("")) {
                                // Both requests go to the same callback URL, so both replies
                                // are parsed alike.
                                send(getAddressBaiDu(sb.toString()));
                            }
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // is stays null when getInputStream throws, and in that case the close is
                        // skipped.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * A null or empty address sends nothing. The contact query and the SMS loop run on
     * SOSController's thread after this method has returned.
     */
    private void send(final String address) {
        if (address != null && !address.equals("")) {
            SOSController sosController = new SOSController(context);
            SOSController.OnQueryContact queryContact = new SOSController.OnQueryContact() {
                @Override
                public void onQuery(List<EmergencyContact> emergencyContacts) {
                    if (emergencyContacts != null && emergencyContacts.size() > 0) {
                        String msg = SosHelper.getSosMessage();
                        msg += "\n我在" + address;
                        SmsManager smsManager = SmsManager.getDefault();
                        // divideMessage splits the text into SMS-sized parts. Every contact gets
                        // all parts in order, with no sent or delivery intents, so failures are
                        // not reported.
                        ArrayList<String> SMSlist = smsManager.divideMessage(msg);
                        for (EmergencyContact contact : emergencyContacts) {
                            for (String text : SMSlist) {
                                smsManager.sendTextMessage(contact.getPhone(), null, text, null, null);
                            }
                        }
                    }
                }
            };
            sosController.QueryContact(queryContact, profileID);
        }
    }

    /**
     * Returns the first result's formatted_address when status is OK (in any letter case), and
     * returns null otherwise or on malformed JSON.
     */
    private String getAddressGoogle(String allMessage) {
        try {
            JSONObject jsonObject = new JSONObject(allMessage);
            String status = jsonObject.getString("status");
            if("OK".equalsIgnoreCase(status)) {
                return jsonObject.getJSONArray("results").getJSONObject(0).getString("formatted_address");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the wrapper is missing or status is non-zero. If parsing throws, both
     * parts stay empty and the result is "", which send ignores. Otherwise the two fields are
     * joined with no separator, e.g. "A Road 1" and "near B" give "A Road 1near B".
     */
    private String getAddressBaiDu(String allMessage) {
        String address = null;
        if (allMessage.contains("renderReverse&&renderReverse")) {
            // strip the JSONP callback wrapper around the JSON body
            String json = allMessage.replace("renderReverse&&renderReverse(", "");
            // Without a ')', lastIndexOf gives -1 and substring would throw, so the cut happens
            // only when one is found.
            if (json.lastIndexOf(')') >= 0) {
                json = json.substring(0, json.lastIndexOf(')'));
            }
            String format_address = "", sematic_description = "";
            try {
                JSONObject jsonObject = new JSONObject(json);
                int status = jsonObject.getInt("status");
                if (status != 0) {
                    return address;
                }
                JSONObject result = jsonObject.getJSONObject("result");
                format_address = result.getString("formatted_address");
                sematic_description = result.getString("sematic_description");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            address = format_address + sematic_description;
        }
        return address;
    }
}
