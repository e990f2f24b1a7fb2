package com.galdatro.ejiga.config;

import com.galdatro.domain.Market;

/**
 * Build-wide settings of the app.
 */
public class AppSetting {
    /**
     * The store this build is published in; rating, other apps, share links and the new-version
     * dialog follow it.
     */
    public static final Market MARKET_TYPE = Market.Bazar;

    /**
     * Narrowest grid column in dp; screens under twice this width get one column fewer.
     */
    public static final Integer MinColumnWidth = 200;
}
