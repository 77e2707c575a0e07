package com.mopub.mobileads;

/**
 * Stand-in for the MoPub SDK's error codes (the SDK is not served by any registry): the codes the
 * app and its custom events use.
 */
public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_NO_FILL,
    INTERNAL_ERROR,
    UNSPECIFIED,
    NETWORK_TIMEOUT
}
