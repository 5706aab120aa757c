// Stand-in for the AdMob SDK's AdSize (ad services are not rebuilt here): a named banner size.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize("SMART_BANNER");

    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
