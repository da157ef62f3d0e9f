package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest and its Builder. No ad service is rebuilt: the calls are
 * accepted and nothing is ever sent.
 */
public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * The device id is ignored here; the Mobile Ads SDK would mark that device to receive test
         * ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
