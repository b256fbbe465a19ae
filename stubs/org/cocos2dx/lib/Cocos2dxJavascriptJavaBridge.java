// Stand-in for the Cocos engine's Java-to-JavaScript bridge: there is no JavaScript engine here,
// so it prints the script it was given, showing what the script layer gets.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String value) {
        System.out.println("evalString " + value);
    }
}
