/*
 * Stand-in for the Umeng share SDK (not served by any registry reachable here): only what the app calls.
 */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    public String mKeyword;
}
