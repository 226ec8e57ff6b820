package com.ironsource.mediationsdk;

/**
 * Stand-in for the IronSource SDK: the banner size the app asks for.
 */
public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();

    /**
     * Private here, so no custom size can be made as with the SDK's width and height constructor.
     */
    private ISBannerSize() {
    }
}
