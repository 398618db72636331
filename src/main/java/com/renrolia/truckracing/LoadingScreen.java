/*
 * Builds a red bar as wide as the screen and 35 high, anchored at its centre in the middle of the
 * screen, carrying a white translated "loading..." label at its origin.
 */
package com.renrolia.truckracing;

import unnamed.AppUtil;
import unnamed.ColorBox;
import unnamed.TtfLabel;

public final class LoadingScreen extends ColorBox {
    private long duration;

    public LoadingScreen() {

        super(AppUtil.screenWidth, 35, 0xFF0000);
        setPosition(AppUtil.screenWidth / 2, AppUtil.screenHeight / 2);
        setAnchorPoint(50, 50);


        TtfLabel loading =TtfLabel.create(Translations.translate("loading...", false));
        loading.color = 0xFFFFFF;
        loading.alignment = 1;
        loading.setPosition(0, 0);
        addChild(loading);
        duration = 99999;
    }
}
