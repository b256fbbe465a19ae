// Stand-in for AppsFlyer's mediation network names (the served AppsFlyer lacks the ad revenue API).
package com.appsflyer;

public enum MediationNetwork {
    TOPON
}
