/*
 * Builds the race scene: a full-screen WorldRenderer placed at the bottom of the screen that shows
 * a RaceScreen world. startRace adds a loading screen, saves settings, and schedules RaceStarter
 * to swap in a new RaceScene.
 */
package com.renrolia.truckracing;

import unnamed.AppUtil;
import unnamed.Director;
import unnamed.Scene;
import unnamed.WorldHolder;
import unnamed.WorldRenderer;

public final class RaceScene extends Scene {

    private WorldRenderer stage;
    private WorldHolder stageLayer;

    public RaceScene() {

        stage = WorldRenderer.create(AppUtil.screenWidth, AppUtil.screenHeight, 394760);
        stage.setAnchorPoint(0, 100);
        stage.setPosition(0, AppUtil.screenHeight);
        addChild(stage);

        stageLayer = new RaceScreen(stage);
        stage.setWorld(stageLayer);
    }

    static void startRace() {

        // In effect, a smoothed menu frame time above 135 turns off the selector image for the
        // race.
        if (MenuScreen.smoothedFrameTime > 120F && MenuScreen.smoothedFrameTime > 135F)
            RaceScreen.hasSelectorImage = false;

        Director.getInstance().currentScene.addChild(new LoadingScreen());
        GameData.saveSettings();
        Director.getInstance().schedule(new RaceStarter(), 100, false);
    }
}
