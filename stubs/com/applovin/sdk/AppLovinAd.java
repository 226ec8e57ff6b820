package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK: a loaded ad. The stand-in never loads one.
 */
public interface AppLovinAd {
}
