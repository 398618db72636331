/*
 * Builds and animates the pre-race garage: a 3D set of garage, objects, turntable and truck under
 * sceneRoot, a hidden track preview mesh, and a 2D overlay of stat bars, a color carousel, money
 * and map labels, track arrows and a best-lap readout. The constructor builds the 3D part and
 * buildHud the 2D part. buildHud must run before enterMap, exitMap, openSetup, closeSetup, update
 * or refreshLabels, since they dereference its widgets. openSetup shows the color panel; from then
 * on update compares the renderer's size with the screen to slide the renderer, HUD and panel
 * between setup, part and map layouts. onItemSelected sets the camera target and the cameraEnabled
 * and browsingMaps flags that update reacts to, and update eases the camera toward that target
 * each frame.
 */
package com.renrolia.truckracing;

import javax.microedition.lcdui.Font;

import unnamed.AppUtil;
import unnamed.Behavior;
import unnamed.BitmapFont;
import unnamed.Component;
import unnamed.DisableAction;
import unnamed.InvokeAction;
import unnamed.MathUtil;
import unnamed.MeshNode;
import unnamed.Model3DCache;
import unnamed.RotateTo;
import unnamed.MoveToAction;
import unnamed.MoveTween;
import unnamed.NodeGroup;
import unnamed.Point;
import unnamed.Scene;
import unnamed.SequenceAction;
import unnamed.SlideAction;
import unnamed.Sprite;
import unnamed.Sprite2D;
import unnamed.SpriteButton;
import unnamed.TtfLabel;
import unnamed.Vector3;
import unnamed.WorldHolder;
import unnamed.WorldRenderer;

/**
 * Garage scene for pre-race Setup
 */
public final class GarageScene extends WorldHolder {

    ProgressBar accelerationValue;
    ProgressBar topSpeedValue;
    ProgressBar corneringValue;
    BitmapFont moneyText;
    BitmapFont mapLabel;
    private BitmapFont lapsText;
    BitmapFont bestLapLabel;
    BitmapFont bestLapTime;
    private TtfLabel topSpeedText;
    private TtfLabel corneringText;
    private TtfLabel accelerationText;
    Truck truck;
    /**
     * Forty percent of the screen height, truncated: 96 on a 240-pixel screen. buildHud derives
     * the row gap from it, and update uses it as the renderer height of the half-way layout.
     */
    private int hiddenPanelY = (int) (AppUtil.screenHeight * 0.4f);
    private PartCarousel colorPanel;
    /**
     * When true, update spins sceneRoot and the track map, and slides a narrowed renderer back to
     * full width. When false, update holds sceneRoot at zero orientation and can shrink the
     * renderer to half width.
     */
    boolean cameraEnabled = true;
    /**
     * When set, update slides the renderer to full screen and lifts the color panel. When cleared
     * with the renderer at full height, update returns to the setup layout and, if the map is
     * showing, commits it as GameData.currentLevel.
     */
    boolean browsingMaps = false;
    /**
     * Initial visibility that buildHud gives the arrows, arrow button and best-lap texts;
     * enableArrows sets it and update clears it.
     */
    boolean arrowsVisible = false;
    /**
     * Set only by openSetup, which also creates the camera vectors, so onItemSelected can use them
     * whenever this is true.
     */
    boolean setupOpen = false;
    private Component hud;
    TrackPreviewMesh trackMap;
    /**
     * Root of the garage set. enterMap and exitMap hide and show it as a whole, and its
     * renderingEnabled flag tells which of the two views is up.
     */
    private NodeGroup sceneRoot = new NodeGroup();
    private MeshNode turntable;
    WorldRenderer gameCanvas;
    private Component leftArrow;
    private Component rightArrow;
    /**
     * Passed to the renderer's setPosition at the end of each update that runs with the color
     * panel visible; onItemSelected sets it next to each camera target.
     */
    private Vector3 cameraLookAt = new Vector3();
    /**
     * Eased toward cameraTargetPosition by update and passed to the renderer's moveBy; both
     * vectors are null until openSetup.
     */
    private Vector3 currentCameraPosition;
    private Vector3 cameraTargetPosition;
    private SpriteButton arrowButton;
    private Scene overlay;

    public GarageScene(WorldRenderer gameCanvas) {

        this.gameCanvas = gameCanvas;
        MeshNode model;

        // add garage
        model = MeshNode.create("garage.m3g", 1);
        model.scaleBy(0.12f, 0.12f, 0.12f);
        model.setPosition(0, 0.1f, 0);
        sceneRoot.addChild(model);

        // add objects
        model = MeshNode.create("objects.m3g", 1);
        model.scaleBy(0.12f, 0.12f, 0.12f);
        model.setPosition(0, 0.1f, 0);
        sceneRoot.addChild(model);

        // add turntable
        turntable = MeshNode.create("objects.m3g", 2);
        turntable.scaleBy(0.12f, 0.12f, 0.12f);
        turntable.setPosition(0, -0.3f, 0);
        // Here model is the objects mesh, so the turntable's first appearance reuses that mesh's
        // first texture.
        turntable.getAppearance(0).setTexture(0, model.getAppearance(0).getTexture(0));
        sceneRoot.addChild(turntable);

        // evict models from cache (no longer needed)
        Model3DCache.evictPrefix("garage.m3g");
        Model3DCache.evictPrefix("objects.m3g");

        // add truck
        truck = new Truck("truck.m3g", 1, 0.12f, GameData.carSetup);

        // Perspective correction is turned on for the first appearance of the chassis and the
        // front right wheel only, before releaseTextures.
        truck.chassis.getAppearance(0).getPolygonMode().setPerspectiveCorrectionEnable(true);
        truck.frontRightWheel.getAppearance(0).getPolygonMode().setPerspectiveCorrectionEnable(true);
        truck.releaseTextures();
        sceneRoot.addChild(truck);

        addChild(sceneRoot);

        gameCanvas.scene.setFieldOfView(80);

        // Hidden until enterMap. It sits at y 0.3, the height raiseTurntable moves the turntable
        // to, and is added beside sceneRoot rather than under it, so hiding the garage set leaves
        // it alone.
        trackMap = new TrackPreviewMesh(64, 64, 4, GameData.currentLevel);
        trackMap.setRenderingEnabled(false);
        trackMap.setPosition(0, 0.3f, 0);
        addChild(trackMap);

    }

    public final void raiseTurntable() {
        // Stopping running actions first keeps a raise and a lower from both moving the turntable;
        // each tween runs for 2500 to reach its y.
        turntable.stopAllActions();
        turntable.runAction(MoveTween.create(new Vector3(0, 0.3f, 0), 2500));
    }

    public final void lowerTurntable() {
        turntable.stopAllActions();
        turntable.runAction(MoveTween.create(new Vector3(0, -0.3f, 0), 2500));
    }


    public final void enterMap() {
        // Acts only while the garage set is showing, so a second call changes nothing.
        if (sceneRoot.renderingEnabled) {
            // The label is the preview's frame index plus one, before translation: frame 0 gives
            // Map 1.
            mapLabel.setText(Translations.translate("Map " + (trackMap.frameIndex + 1), false));
            sceneRoot.setRenderingEnabled(false);
            moneyText.setRenderingEnabled(false);

            trackMap.setRenderingEnabled(true);
            // Both map texts follow the preview's visibility, here true.
            mapLabel.setRenderingEnabled(trackMap.renderingEnabled);
            lapsText.setRenderingEnabled(trackMap.renderingEnabled);
        }
    }

    /**
     * browsingMaps is cleared even when the map is not showing.
     */
    public final void exitMap() {
        browsingMaps = false;
        // Only undoes enterMap; when the garage set is already showing, nothing else changes.
        if (!sceneRoot.renderingEnabled) {
            sceneRoot.setRenderingEnabled(true);

            moneyText.setRenderingEnabled(true);
            trackMap.setRenderingEnabled(false);
            mapLabel.setRenderingEnabled(trackMap.renderingEnabled);
            lapsText.setRenderingEnabled(trackMap.renderingEnabled);
        }
    }

    public final void openSetup() {
        setupOpen = true;
        // update reads these two vectors with no null check, so openSetup must run before update
        // draws with the color panel enabled.
        currentCameraPosition = gameCanvas.scene.position.duplicate();
        cameraTargetPosition = currentCameraPosition.duplicate();
        // The visible panel is what turns on update's layout logic, and the HUD stays hidden until
        // update moves it in.
        colorPanel.setRenderingEnabled(true);
        hud.setRenderingEnabled(false);
        // A zero-length move puts the panel at y 0 at once, keeping its x.
        colorPanel.runAction(MoveToAction.create(Point.of(colorPanel.location.x, 0), 0));
        // Renderer set to full width and half screen height with no animation, a layout update
        // leaves alone while cameraEnabled stays true and browsingMaps false.
        gameCanvas.runAction(SlideAction.create(Point.of(AppUtil.screenWidth, AppUtil.screenHeight / 2), 0));

        // The money text shows in the garage view, and the map texts in the map view.
        moneyText.setRenderingEnabled(!trackMap.renderingEnabled);
        mapLabel.setRenderingEnabled(trackMap.renderingEnabled);
        lapsText.setRenderingEnabled(trackMap.renderingEnabled);
    }

    public final void closeSetup() {
        setupOpen = false;
        // Turns the garage set back to zero rotation at once, undoing update's spin.
        sceneRoot.runAction(RotateTo.create(new Vector3(), 0));

        // reset car selected color
        colorPanel.selectColor(colorPanel.icons[0].color);
        // Renderer back to the full screen with no animation.
        gameCanvas.runAction(SlideAction.create(Point.of(AppUtil.screenWidth, AppUtil.screenHeight), 0));
        // Y is reset to 0 first, so the zero-length move to minus the panel height starts from the
        // shown position; DisableAction then runs.
        colorPanel.location.y = 0;
        colorPanel.runAction(SequenceAction.create(new Behavior[]{
            MoveToAction.create(Point.of(colorPanel.location.x, -colorPanel.height), 0), new DisableAction()}));
        hud.setRenderingEnabled(false);

        // Every overlay text and the HUD end hidden, as after buildHud.
        moneyText.setRenderingEnabled(false);
        mapLabel.setRenderingEnabled(false);
        lapsText.setRenderingEnabled(false);
    }

    public final void buildHud(Scene scene) {
        // Kept for refreshLabels and for adding the arrow button and best-lap texts below.
        overlay = scene;

        Component accel;

        // calculate available space
        Font font;
        // Also the bar height; on a 320 by 240 screen it drops to 8, with a small monospace font.
        int downShift = 10;
        // Row pitch of a third of hiddenPanelY, e.g. 96 / 3 = 32 on a 240-pixel screen, less 2 on
        // 320 by 240, giving 30.
        int lineGap = (hiddenPanelY / 3);
        if (AppUtil.screenHeight == 240 && AppUtil.screenWidth == 320) {
            font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            downShift = 8;
            lineGap -= 2;
        } else {
            font = Font.getDefaultFont();
        }

        // this is the vertical space available for each bar
        // (without taking into account rounding errors)
        accelerationText = TtfLabel.create("Acceleration", font);
        accelerationText.color = 0xFFFFFF;
        // Integer division truncates: with a 12-pixel label on 320 by 240, (30 - 12 - 8) / 9 = 1.
        int barSpace = (lineGap - accelerationText.height - downShift) / 9;

        // add a panel to provide places for the bars
        hud = new Component();
        // Unary minus binds before the shift, so x is -screenWidth / 2, e.g. -160 on a 320-wide
        // screen, the same x update moves the HUD to when hiding it.
        hud.setPosition( -AppUtil.screenWidth >> 1, 0);
        scene.addChild(hud);

        // add acceleration
        accel = accelerationText;
        // The acceleration label's y is barSpace short of the screen height, its bar a label
        // height plus barSpace less, and each later row lineGap less again.
        accel.setPosition(5, AppUtil.screenHeight - barSpace);
        accel.setAnchorPoint(0, 100);
        hud.addChild(accel);

        // Each bar is half the screen wide minus 10, and downShift tall.
        ProgressBar bar = accelerationValue = new ProgressBar(AppUtil.screenWidth / 2 - 10, downShift);
        bar.setAnchorPoint(0, 100);

        accelerationValue.setPosition(5, accel.location.y - barSpace - accelerationText.height);
        // Each bar starts full, current equal to max. The top speed bar reads savedDurability and
        // the cornering bar savedGrip.
        accelerationValue.currentValue = GameData.carSetup.savedPower;
        accelerationValue.maxValue = GameData.carSetup.savedPower;
        hud.addChild(accelerationValue);

        // add top speed
        bar = topSpeedValue = new ProgressBar(AppUtil.screenWidth / 2 - 10, downShift);
        bar.setAnchorPoint(0, 100);

        topSpeedValue.setPosition(5, accelerationValue.location.y - lineGap);
        topSpeedValue.currentValue = GameData.carSetup.savedDurability;
        topSpeedValue.maxValue = GameData.carSetup.savedDurability;
        hud.addChild(topSpeedValue);

        topSpeedText = TtfLabel.create("Top Speed", font);
        topSpeedText.color = 0xFFFFFF;
        topSpeedText.setPosition(5, accel.location.y - lineGap);
        topSpeedText.setAnchorPoint(0, 100);
        hud.addChild(topSpeedText);

        // add cornering
        bar = corneringValue = new ProgressBar(AppUtil.screenWidth / 2 - 10, downShift);
        bar.setAnchorPoint(0, 100);

        corneringValue.setPosition(5, topSpeedValue.location.y - lineGap);
        corneringValue.currentValue = GameData.carSetup.savedGrip;
        corneringValue.maxValue = GameData.carSetup.savedGrip;
        hud.addChild(corneringValue);

        corneringText = TtfLabel.create("Cornering", font);
        corneringText.color = 0xFFFFFF;
        corneringText.setPosition(5, topSpeedText.location.y - lineGap);
        corneringText.setAnchorPoint(0, 100);
        hud.addChild(corneringText);

        // add color selection panel
        int panelHeight = (AppUtil.screenHeight >> 1) + Sprite2D.fromCache("icon_color.png").height;
        colorPanel = new PartCarousel(this, panelHeight);
        scene.addChild(colorPanel);


        // add money display
        moneyText = BitmapFont.create("$" + GameData.cash, "anonymous.fnt");
        moneyText.setAnchorPoint(100, 100);
        moneyText.setPosition(AppUtil.screenWidth - 5, AppUtil.screenHeight - 5);
        scene.addChild(moneyText);

        // add the map label
        mapLabel = BitmapFont.create("", "anonymous.fnt");
        mapLabel.setAnchorPoint(50, 100);
        mapLabel.setPosition(AppUtil.screenWidth / 2, AppUtil.screenHeight - 5);
        scene.addChild(mapLabel);

        lapsText = BitmapFont.create("( 3 Laps )", "anonymous.fnt");
        lapsText.setAnchorPoint(50, 100);
        lapsText.setPosition(AppUtil.screenWidth / 2, mapLabel.location.y - mapLabel.height);
        scene.addChild(lapsText);

        // Every widget built here starts hidden, until openSetup or enterMap shows it.
        colorPanel.setRenderingEnabled(false);
        hud.setRenderingEnabled(false);
        moneyText.setRenderingEnabled(false);

        mapLabel.setRenderingEnabled(false);
        lapsText.setRenderingEnabled(false);

        // add navigation arrows for tracks
        leftArrow = Sprite.load("arrow_left.png");
        // Both arrows load the left image; the right one is that sprite flipped.
        rightArrow = Sprite.load("arrow_left.png");
        ((Sprite) rightArrow).flipped = true;
        // The arrows go into the renderer's scene, unlike the other widgets, which go into the
        // overlay.
        gameCanvas.scene.addChild(leftArrow);
        gameCanvas.scene.addChild(rightArrow);

        leftArrow.setAnchorPoint(0, 50);
        leftArrow.setPosition(0, AppUtil.screenHeight / 2);

        rightArrow.setAnchorPoint(100, 50);
        rightArrow.setPosition(AppUtil.screenWidth, AppUtil.screenHeight / 2);

        // create options arrow
        Sprite2D pic = Sprite2D.fromUrl("arrow.png");
        // One image serves every button state, with this scene as the listener; tag 1000 is the
        // code onItemSelected handles as case 1000.
        arrowButton = SpriteButton.create(pic, pic, pic, this);         
        arrowButton.tag = 1000;
        arrowButton.setAnchorPoint(100, 0);
        arrowButton.setPosition(AppUtil.screenWidth - 10, 0);
        
        
                
        bestLapLabel= BitmapFont.create(Translations.translate("Best lap", false)+":  ", "anonymous.fnt");
        // Shows the saved best time for the preview's current frame.
        bestLapTime = BitmapFont.create(GameData.formatLapTime(GameData.loadMapTime((trackMap.frameIndex))), "anonymous.fnt");
        // The layout reads arrowButton.height, so it must follow the button's creation.
        layoutBestLap();
        
        overlay.addChild(arrowButton);
        overlay.addChild(bestLapLabel);
        overlay.addChild(bestLapTime);
        // All five take arrowsVisible, false unless it was set before this call.
        leftArrow.setRenderingEnabled(arrowsVisible);
        rightArrow.setRenderingEnabled(arrowsVisible);
        bestLapLabel.setRenderingEnabled(arrowsVisible);
        bestLapTime.setRenderingEnabled(arrowsVisible);
        arrowButton.setRenderingEnabled(arrowsVisible);
    }

    public final void layoutBestLap() {
        // Both texts sit at y equal to the arrow button's height; for Arabic the layout is
        // mirrored, with left-edge anchors.
        if ("ar".equals(Translations.language)) {
            bestLapLabel.setAnchorPoint(0, 0);
            bestLapTime.setAnchorPoint(0, 0);
            // A label wider than half the screen is placed by its own width instead of at the
            // centre, e.g. a 200-wide label on a 320 screen goes to x 120 here.
            if (bestLapLabel.width > AppUtil.screenWidth >> 1) {
                bestLapLabel.setPosition(AppUtil.screenWidth - bestLapLabel.width, arrowButton.height);
            } else {
                bestLapLabel.setPosition(AppUtil.screenWidth / 2, arrowButton.height);
            }            
            // The time sits at the left edge in this branch and at the right edge in the other.
            bestLapTime.setPosition(0, arrowButton.height);
        } else {
            bestLapLabel.setAnchorPoint(100, 0);
            bestLapTime.setAnchorPoint(100, 0);
            // Same width test: a 200-wide label on a 320 screen goes to x 200 instead of 160.
            if (bestLapLabel.width > AppUtil.screenWidth >> 1) {
                bestLapLabel.setPosition(bestLapLabel.width, arrowButton.height);
            } else {
                bestLapLabel.setPosition(AppUtil.screenWidth / 2, arrowButton.height);
            }            
            bestLapTime.setPosition(AppUtil.screenWidth, arrowButton.height);
        }                
    }
    
    /**
     * Rebuilds text after a language or cash change. The color panel is recreated because its
     * height may change, and closeSetup then resets the state of the new panel.
     */
    public final void refreshLabels() {
        moneyText.setText("$" + GameData.cash);
        topSpeedText.setText(Translations.translate("Top Speed", false));
        corneringText.setText(Translations.translate("Cornering", false));
        accelerationText.setText(Translations.translate("Acceleration", false));
        lapsText.setText(Translations.translate("( 3 Laps )", false));
        bestLapLabel.setText(Translations.translate("Best lap", false)+":  ");
        bestLapTime.setText("  "+GameData.formatLapTime((GameData.loadMapTime(trackMap.frameIndex))));
        layoutBestLap();
        // recalc panel size
        colorPanel.removeFromParent(true);
        colorPanel = new PartCarousel(this, (AppUtil.screenHeight >> 1) + Sprite2D.fromCache("icon_color.png").height);
        overlay.addChild(colorPanel);
        colorPanel.setRenderingEnabled(false);
        closeSetup();        
    }

    public final void update(float time, WorldRenderer gc) {
        // With the panel hidden, only the base update runs, so the camera vectors, which may still
        // be null, are not read.
        if (!colorPanel.renderingEnabled) {
            super.update(time, gc);
            return;
        }

        // if camera changed and no slide runs (preserve colorPanel behavior)
        if (cameraEnabled && gc.width != AppUtil.screenWidth && gc.getActionCount() == 0) {

            // move right
            gc.runAction(SlideAction.create(Point.of(AppUtil.screenWidth, AppUtil.screenHeight >> 1), 500));
            // The HUD moves back to x -screenWidth / 2 over 500, then DisableAction runs.
            hud.runAction(SequenceAction.create(new Behavior[]{
                        MoveToAction.create(Point.of( -AppUtil.screenWidth >> 1, 0), 500),
                        new DisableAction()
                    }));

        // if camera changed back
        } else if (!cameraEnabled && gc.width == AppUtil.screenWidth && gc.getActionCount() == 0) {

            // move up top
            if (browsingMaps) {
                // While browsing maps, the panel rises to minus its height and the renderer
                // becomes half width, full height. Otherwise the panel returns to 0 and the
                // renderer becomes half width by hiddenPanelY, e.g. 160 by 96 on 320 by 240.
                colorPanel.runAction(MoveToAction.create(Point.of(colorPanel.location.x, -colorPanel.height), 500));

                // move left fully
                gc.runAction(SlideAction.create(Point.of(AppUtil.screenWidth >> 1, AppUtil.screenHeight), 500));
            } else {
                // move color panel into hidden pos
                colorPanel.runAction(MoveToAction.create(Point.of(colorPanel.location.x, 0), 500));

                // move left half-way
                gc.runAction(SlideAction.create(Point.of(AppUtil.screenWidth >> 1, hiddenPanelY), 500));
            }

            // move HUD back to view
            hud.runAction(MoveToAction.create(Point.of(0, 0), 500));
            // The HUD is shown again after openSetup or closeSetup hid it.
            hud.setRenderingEnabled(true);
        }
        // A slide starts only while the renderer runs no action, so a layout change is not
        // retriggered mid-slide. In map view the arrows appear only once the slide ends, through
        // EnableArrowsAction.
        if (browsingMaps && gc.height != AppUtil.screenHeight && gc.getActionCount() == 0) {
            colorPanel.runAction(MoveToAction.create(Point.of(colorPanel.location.x, -colorPanel.height), 500));
            if (trackMap.renderingEnabled) {
                gc.runAction(SequenceAction.create(new Behavior[]{
                            SlideAction.create(Point.of(AppUtil.screenWidth, AppUtil.screenHeight), 500),
                            InvokeAction.create(new EnableArrowsAction(this))}));
            } else {
                gc.runAction(SlideAction.create(Point.of(AppUtil.screenWidth, AppUtil.screenHeight), 500));
            }
        } else if (!browsingMaps && gc.height == AppUtil.screenHeight && gc.getActionCount() == 0) {
            // move up top
            colorPanel.runAction(MoveToAction.create(Point.of(colorPanel.location.x, 0), 500));
            // Leaving the map view hides the arrows and best-lap texts and makes the shown map the
            // current level.
            if (trackMap.renderingEnabled) {
                leftArrow.setRenderingEnabled(false);
                rightArrow.setRenderingEnabled(false);
                arrowButton.setRenderingEnabled(false);
                bestLapLabel.setRenderingEnabled(false);
                bestLapTime.setRenderingEnabled(false);                    
                arrowsVisible = false;
                browsingMaps = false;
                GameData.currentLevel = trackMap.frameIndex;
            }
            // The renderer returns to full width and half height, the layout openSetup sets.
            gc.runAction(SlideAction.create(Point.of(AppUtil.screenWidth, AppUtil.screenHeight >> 1), 500));
        } 
        if (cameraEnabled) {
            // The spin about the y axis scales with the frame time, and the track map turns three
            // times as fast as the garage.
            sceneRoot.rotate(25 * time, 0, 1, 0);
            trackMap.rotate(75 * time, 0, 1, 0);
        } else {
            // While rotation is off, the garage is held at zero orientation, the same state
            // closeSetup restores.
            sceneRoot.setOrientation(0, 0, 0);
        }

        super.update(time, gc);

        // Easing toward the target: within 1e-5 on every axis, the position snaps to it; otherwise
        // it is lerped with factor 3 × time, e.g. 0.3 when time is 0.1.
        if (!currentCameraPosition.isEqualTo(cameraTargetPosition)) {
            if (Math.abs(currentCameraPosition.x - cameraTargetPosition.x) <= 1e-5
                    && Math.abs(currentCameraPosition.y - cameraTargetPosition.y) <= 1e-5
                    && Math.abs(currentCameraPosition.z - cameraTargetPosition.z) <= 1e-5) {
                currentCameraPosition.copyFrom(cameraTargetPosition);
            } else {
                MathUtil.lerpVector(currentCameraPosition, cameraTargetPosition, 3.0f * time);
            }
        } else {
            currentCameraPosition.copyFrom(cameraTargetPosition);
        }

        gc.moveBy(currentCameraPosition);
        gc.setPosition(cameraLookAt);


    }
    
    /**
     * Run by EnableArrowsAction at the end of the slide into map view. Setting browsingMaps keeps
     * update from starting the return slide.
     */
    public final void enableArrows() {
        leftArrow.setRenderingEnabled(true);
        rightArrow.setRenderingEnabled(true);
        arrowButton.setRenderingEnabled(true);
        bestLapLabel.setRenderingEnabled(true);
        bestLapTime.setRenderingEnabled(true);        
        arrowsVisible = true;
        browsingMaps = true;
    }

    /**
     * Input is ignored until openSetup. Every code except 100, 108 to 110 and 1000 while no slide runs
     * leaves camera rotation off.
     */
    public final void onItemSelected(Component event) {
        // setupOpen is set only by openSetup, which creates cameraTargetPosition, so the set calls
        // below never meet a null vector.
        if (setupOpen) {
            cameraEnabled = false;
            switch (event.tag) {
                case 100:
                    // Corner view of the truck, 0.7 out along x and z and 0.5 up, with rotation
                    // left on.
                    cameraTargetPosition.set(truck.position.x + 0.7f, truck.position.y + 0.5f, truck.position.z + 0.7f);
                    cameraLookAt.set(truck.position.x + 0.2f, truck.position.y + 0.3f, truck.position.z + 0.2f);
                    cameraEnabled = true;
                    break;
                case 101:
                case 104:
                    // Shared by 101 and 104: 0.9 along z at 0.3 up, looking back along z at the
                    // truck.
                    cameraTargetPosition.set(truck.position.x, truck.position.y + 0.3f, truck.position.z + 0.9f);
                    cameraLookAt.set(truck.position.x, truck.position.y + 0.3f, truck.position.z + 0.2f);
                    break;
                case 102:
                    // 102, 103 and 105 all use this side view, 0.8 along x, with rotation off.
                    cameraTargetPosition.set(truck.position.x + 0.8f, truck.position.y + 0.25f, truck.position.z);
                    cameraLookAt.set(truck.position.x + 0.2f, truck.position.y + 0.3f, truck.position.z);
                    break;
                case 103:
                case 105:
                    cameraTargetPosition.set(truck.position.x + 0.8f, truck.position.y + 0.25f, truck.position.z);
                    cameraLookAt.set(truck.position.x + 0.2f, truck.position.y + 0.3f, truck.position.z);
                    break;
                case 107:
                    // High view, 5.4 above the truck and 0.5 along z.
                    cameraTargetPosition.set(truck.position.x, truck.position.y + 5.4f, truck.position.z + 0.5f);
                    cameraLookAt.set(truck.position.x, truck.position.y + 0.3f, truck.position.z);
                    break;
                case 108:
                    // logs the truck position, then falls through to the default view
                    System.out.println(truck.position);                    
                case 109:
                case 110:
                    // Same view as 100, with rotation left on.
                    cameraTargetPosition.set(truck.position.x + 0.7f, truck.position.y + 0.5f, truck.position.z + 0.7f);
                    cameraLookAt.set(truck.position.x + 0.2f, truck.position.y + 0.3f, truck.position.z + 0.2f);
                    cameraEnabled = true;
                    break;
                // Only while no slide runs; otherwise this code has no effect beyond turning rotation
                // off.
                case 1000:
                    if (gameCanvas.getActionCount() == 0) {
                        cameraEnabled = true;
                        browsingMaps = false;
                    }
            }
        }
    }

}
