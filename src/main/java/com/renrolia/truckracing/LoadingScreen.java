package com.renrolia.truckracing;

import unnamed.AppUtil;
import unnamed.ColorBox;
import unnamed.TextLabel;

/**
 * A full-width red bar, 35 pixels tall, centered on screen, with a translated loading caption.
 */
public final class LoadingScreen extends ColorBox {

    public LoadingScreen() {

        super(AppUtil.width, 35, 0xFF0000);
        setPosition(AppUtil.width / 2, AppUtil.height / 2);
        setAnchor(50, 50);


        TextLabel loading =TextLabel.create(Translations.translate("loading...", false));
        loading.color = 0xFFFFFF;
        loading.setCentered(true);
        loading.setPosition(0, 0);
        addChild(loading);
        // A very long duration so the bar stays up until it is removed.
        duration = 99999;
    }
}
