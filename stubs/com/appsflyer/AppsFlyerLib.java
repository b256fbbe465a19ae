// Stand-in for AppsFlyer's SDK (the served AppsFlyer lacks the ad revenue API): it sends nothing
// and prints each ad revenue it is given.
package com.appsflyer;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> additionalParameters) {
        System.out.println("AppsFlyer logAdRevenue " + adRevenueData + " " + additionalParameters);
    }
}
