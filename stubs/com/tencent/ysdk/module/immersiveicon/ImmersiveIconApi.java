package com.tencent.ysdk.module.immersiveicon;

/** Stand-in for Tencent's YSDK (a sign-in, payment and share service, not rebuilt): only the members the adapter calls. */
public class ImmersiveIconApi {
    private static final ImmersiveIconApi INSTANCE = new ImmersiveIconApi();
    /** The last feature asked for. */
    public String lastFeature;

    public static ImmersiveIconApi getInstance() {
        return INSTANCE;
    }

    public void performFeature(String feature) {
        lastFeature = feature;
    }
}
