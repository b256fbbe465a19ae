package org.cocos2dx.javascript;

/**
 * The game's analytics wrapper. No analytics SDK is linked, so each event goes to the log.
 */
public class TDSDK {
    static TDSDK s_self = null;
    public static TDSDK getInstance()
    {
        if (s_self == null) {
            s_self = new TDSDK();
        }
        return s_self;
    }

    public void onEvent(String eventId, String key, String value) {
        System.out.println("log TDSDK onEvent " + eventId + " " + key + " " + value);
    }

    public void onVideo(String name, String revenue) {
        System.out.println("log TDSDK onVideo " + name + " " + revenue);
    }
}
