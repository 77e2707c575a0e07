package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK (not served by any registry): properties of a loaded ad. The stand-in never loads one.
 */
public class AdProperties {
}
