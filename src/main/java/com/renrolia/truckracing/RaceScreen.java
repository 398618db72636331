/*
 * Runs one race: the constructor loads physics, builds the track and four trucks (the player's
 * follower truck in slot 0 and three AI trucks), places them on the start grid from the level
 * text, builds the HUD sprites and starts a countdown model and music. Each update then re-ranks
 * the shared static trucks array leader first, retunes the trucks' target speeds, counts laps,
 * steps the physics, turns touch and key state into steering and braking, and builds the finish
 * box when the player completes the last lap. Touch and key handlers only set flags or pause
 * state, which update reads on the next frame. The static fields raceStarted, raceFinished,
 * totalLaps, trucks and carPhysics carry the race state across these calls. Inside update,
 * contacts with coin bodies are handled only after the world update and the physics settle.
 */
package com.renrolia.truckracing;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.CompositingMode;

import unnamed.AppUtil;
import unnamed.BitmapFont;
import unnamed.Behavior;
import unnamed.BorderedImageView;
import unnamed.Clock;
import unnamed.Component;
import unnamed.Contact;
import unnamed.Director;
import unnamed.RotateBy;
import unnamed.EnableAction;
import unnamed.ForeverAction;
import unnamed.ImageLoader;
import unnamed.KeyManager;
import unnamed.LightNode;
import unnamed.MathUtil;
import unnamed.Matrix4;
import unnamed.MenuGroup;
import unnamed.LabelButton;
import unnamed.MeshNode;
import unnamed.Model3DCache;
import unnamed.PerspectiveScene;
import unnamed.PhysicsBody;
import unnamed.Point;
import unnamed.Hit;
import unnamed.Sprite2D;
import unnamed.RoundRect;
import unnamed.Control;
import unnamed.SequenceAction;
import unnamed.SlideAction;
import unnamed.SoundManager;
import unnamed.Sprite;
import unnamed.TtfLabel;
import unnamed.TextureCache;
import unnamed.TouchDispatcher;
import unnamed.WaitAction;
import unnamed.InvokeAction;
import unnamed.DisableAction;
import unnamed.GameUtils;
import unnamed.Vector3;
import unnamed.WorldHolder;
import unnamed.WorldRenderer;

/**
 * The game screen.
 */
public final class RaceScreen extends WorldHolder {

    // reused to avoid allocations
    private static Vector3 tempVector = new Vector3();
    /**
     * Start grid slots for the four trucks, filled in loadTrackObjects from the grid object's
     * transform and kept as fields so the Vector3 objects are reused.
     */
    private Vector3 frontLeftOffset = new Vector3();
    private Vector3 frontRightOffset = new Vector3(); 
    private Vector3 rearLeftOffset = new Vector3();
    private Vector3 rearRightOffset = new Vector3();
    
    /**
     * Loaded once per race in the constructor, stepped and settled in update, and read for contact
     * pairs in removeCollidingObjects.
     */
    static ResourceNode carPhysics;
    /**
     * Reassigned for each AI truck the constructor creates, so afterwards it refers only to the
     * last one (trucks[3]); the others are reached through the trucks array.
     */
    private AiTruck aiTruck;
    /**
     * The truck that touch and key input steers and brakes, and whose laps drive the HUD and the
     * finish box.
     */
    private TruckFollower playerTruck;
    private RoadTrack sceneWorld;
    /**
     * One twentieth of Clock.toTicks(1), using integer division, handed to the physics as its
     * step.
     */
    private static int TIMER_STEP = Clock.toTicks(1) / 20;
    
    /** Sorted every frame, the leader comes first */
    public static Truck[] trucks = new Truck[4];
    
    /**
     * Despite its name, update writes a speed reading here, created with "000" so it is sized for
     * three digits.
     */
    private BitmapFont timerText;
    /**
     * Shows one frame per race place, chosen by cropping a horizontal band of the image.
     */
    private Sprite positionsSprite;
    private Sprite lapCounterSprite;
    private Sprite pauseButton;
    
    static Sprite leftArrowSprite;
    static Sprite compassSprite;
    
    /**
     * Set by update once the countdown timer passes 4 and the player is at lap checkpoint 0 or -1;
     * cleared at the finish and whenever the race is left.
     */
    public static boolean raceStarted = false;
    private int lastLap;
    public static int totalLaps = 3;
    
    /**
     * Accumulates delta up to just past 4. After the start it is reset to 0 on the frame after it
     * passes 4, so the speed retuning in update runs once per cycle.
     */
    private float raceTimer;
    /**
     * Best stored time for the current level, read in the constructor and compared at the finish.
     */
    private long bestTotalTime;
    /**
     * Smallest of the player's lap times, worked out while the finish box lists them.
     */
    private long bestLapTime;
    private Image shadeImage;
    public static boolean raceFinished = false;
    public static boolean hasSelectorImage = true;
    
    /**
     * Bodies found in the contact loop are queued here and removed only after the loop has
     * finished reading the contact array.
     */
    private Stack pendingRemovals;
    /**
     * While true, update returns right after ranking and speed retuning, so physics, input and the
     * HUD counters stop.
     */
    private boolean isPaused;
    
    private Component pauseMenu;
    private Component finishBox;
    
    /**
     * Counts down by Director.smoothedDelta. It is checked only when trafficTimer fires, so the
     * place sprite and speed readout refresh at most once every 250 and at least 500 apart.
     */
    private int positionUpdateTimer;
    /**
     * Counts down by Director.smoothedDelta and is reset to 250 when it goes negative; each reset
     * rechecks which level objects are near enough to draw.
     */
    private int trafficTimer;
    /**
     * Set by the touch handlers and read by update; onTouchEnded clears all three.
     */
    private boolean turningLeft;
    private boolean turningRight;
    private boolean braking;
    /**
     * Holds every mesh loaded from the level text, not only traffic, so distance culling in update
     * covers buildings too.
     */
    private MeshNode[] trafficCars;
    /**
     * Parent node of the renderer; the speed readout, the pause menu and the finish box are added
     * here rather than to the 3D scene.
     */
    private Component hudLayer;

    /**
     * Order matters here: the four trucks must exist in trucks[0..3] before loadTrackObjects moves
     * them onto the grid, and every truck must be bound to carPhysics before buildCollision runs.
     */
    public RaceScreen(WorldRenderer renderer) {
        // reset all relevant variables
        lastLap = 0;
        raceTimer = 0;
        pendingRemovals = new Stack();
        isPaused = false;
        positionUpdateTimer = 0;
        trafficTimer = 0;
        turningLeft = false;
        turningRight = false;
        braking = false;
        trafficCars = new MeshNode[0];
        hudLayer = renderer.parentNode;
        
        Image selector = TextureCache.getInstance().loadTexture("selector.png").image;
        // Besides the pause menu style, this flag decides in loadTrackObjects whether all level
        // objects are created or only the start grid object.
        hasSelectorImage = selector != null;
        
        // drop the selector texture from the cache
        TextureCache.getInstance().removeTexture("selector.png");

        bestTotalTime = GameData.loadMapTime(GameData.currentLevel);
        
        raceTimer = 0.0f;
        raceStarted = false;
        // The physics world is loaded before any truck binds its body mesh to it, and its step is
        // set before it is ever stepped.
        carPhysics = ResourceNode.loadFromResource("car.phy");
        renderer.loadImage("sky01.png");
        
        carPhysics.setStep(TIMER_STEP);
        GameData.loadLevel();

        sceneWorld = new RoadTrack();
        // The track gets depth -10009 and each truck gets -10010.
        addChildAt(sceneWorld, -10009);
        sceneWorld.createBorders();
        
        playerTruck = new TruckFollower("truck.m3g", 1, 0.12f, GameData.carSetup, sceneWorld);
        // Body mesh indices 1 to 4 go to trucks 0 to 3 in creation order, so the player's body is
        // index 1.
        playerTruck.bindBodyMesh(1, carPhysics);
        trucks[0] = playerTruck;
        trucks[0].racePosition = 0;
        addChildAt(playerTruck, -10010);
        // Only the player's truck is set to follow; the AI trucks instead get a target from
        // initTarget.
        playerTruck.setFollowing(true);
        playerTruck.totalTime = 0;
        
        aiTruck = new AiTruck("truck.m3g", 1, 0.12f, sceneWorld);
        aiTruck.bindBodyMesh(2, carPhysics);
        trucks[1] = aiTruck;
        trucks[1].racePosition = 1;
        addChildAt(aiTruck, -10010);
        aiTruck.initTarget();
        
        playerTruck.totalTime = 0;
        // Each new AI truck starts at segment 0, offset 0 and node 0, so all four begin the
        // ranking at the same node.
        aiTruck.segment = 0;
        aiTruck.segmentOffset = 0;
        aiTruck.nodeIndex = 0;

        aiTruck = new AiTruck("truck.m3g", 1, 0.12f, sceneWorld);
        aiTruck.bindBodyMesh(3, carPhysics);
        trucks[2] = aiTruck;
        trucks[2].racePosition = 2;
        addChildAt(aiTruck, -10010);
        aiTruck.initTarget();
        
        playerTruck.totalTime = 0;
        aiTruck.segment = 0;
        aiTruck.segmentOffset = 0;
        aiTruck.nodeIndex = 0;
        
        aiTruck = new AiTruck("truck.m3g", 1, 0.12f, sceneWorld);
        aiTruck.bindBodyMesh(4, carPhysics);
        trucks[3] = aiTruck;
        trucks[3].racePosition = 3;
        addChildAt(aiTruck, -10010);
        aiTruck.initTarget();
        
        playerTruck.totalTime = 0;
        aiTruck.segment = 0;
        aiTruck.segmentOffset = 0;
        aiTruck.nodeIndex = 0;
        
        // Built after all four trucks are bound, from the segments the physics world reports.
        sceneWorld.buildCollision(carPhysics.getSegments());

        // load all the track objects and resources
        loadTrackObjects();

        // create some useful visual objects
        leftArrowSprite = Sprite.load("left_arrow.png");
        // A zero-sized crop, so the arrow draws nothing until something sets a real crop.
        leftArrowSprite.setCrop(0, 0, 0, 0);
    
        compassSprite = Sprite.load("180.png");
        positionsSprite = Sprite.load("positions.png");
        pauseButton = Sprite.load("pause.png");

        // single lap
        if (totalLaps == 1) {
            lapCounterSprite = Sprite.load("1of1.png");
        } else {
            lapCounterSprite = Sprite.load("1of3.png");
        }

        // position image
        positionsSprite.setCrop(0, (playerTruck.positionFrame - 1) * (positionsSprite.sizeHolder.size.height / 4), positionsSprite.sizeHolder.size.width, positionsSprite.sizeHolder.size.height / 4);
        positionsSprite.setAnchorPoint(0, 100);
        positionsSprite.setPosition(5,  AppUtil.screenHeight - 5);
        lapCounterSprite.setAnchorPoint(100, 100);
        // Shares the position sprite's y, so both counters sit on the same bottom line at opposite
        // edges.
        lapCounterSprite.setPosition(AppUtil.screenWidth, (int)positionsSprite.position.y);

        // other controls / hud
        leftArrowSprite.setPosition(AppUtil.screenWidth >> 1, AppUtil.screenHeight - (leftArrowSprite.sizeHolder.size.height >> 1));
        // The compass starts hidden.
        compassSprite.setPosition(AppUtil.screenWidth >> 1, AppUtil.screenHeight - (compassSprite.height >> 1));
        compassSprite.setRenderingEnabled(false);
        
        // the HUD bar behind the controls
        Sprite theBar = Sprite.load("gameplay_hud.png");
        // The HUD bar is optional and is skipped if its image does not load.
        if(theBar != null) {
            theBar.setPosition(AppUtil.screenWidth - (theBar.width / 2), theBar.height / 2);
            renderer.scene.addChild(theBar);
        }
        
        timerText = BitmapFont.create("000", "radio_land.fnt");
        // Right-aligned using the width of the "000" text.
        timerText.setPosition(AppUtil.screenWidth - timerText.width, 3);
        timerText.setAnchorPoint(0, 0);
        hudLayer.addChild(timerText);
        
        pauseButton.setPosition(5 + (pauseButton.width / 2), (pauseButton.height / 2) + 5);
        renderer.scene.addChild(leftArrowSprite);
        renderer.scene.addChild(compassSprite);
        renderer.scene.addChild(positionsSprite);
        renderer.scene.addChild(pauseButton);
        renderer.scene.addChild(lapCounterSprite);

        // build the countdown intro and play the music
        MeshNode t = MeshNode.create("countdown.m3g", 1);
        // With depth test and depth write off, and layer 61 on both appearances, the countdown
        // draws over the track whatever its depth.
        CompositingMode cm = new CompositingMode();
        cm.setDepthTestEnable(false);
        cm.setDepthWriteEnable(false);
        t.getAppearance(0).setLayer(61);
        t.getAppearance(1).setLayer(61);
        t.getAppearance(0).setCompositingMode(cm);
        t.getAppearance(1).setCompositingMode(cm);
        renderer.scene.addChild(t);
        
        LightNode light = LightNode.create(1.0f, 0xFFFFFF);
        renderer.scene.addChild(light);
        
        // Starts turned 90 degrees, waits 500, turns a further 270 over 4000, waits 500, then runs
        // DismissAction with the screen, the model and the light, 5000 in total.
        t.rotate(90.0f, 0, 1, 0);
        t.runAction(SequenceAction.create(new Behavior[] {            
                        WaitAction.create(500),
                        RotateBy.create(new Vector3(0.0f, 270.0f, 0.0f), 4000),
                        WaitAction.create(500),
                        InvokeAction.create(new DismissAction(this, t, light))
        }));

        // Picks a track name by number from AppUtil.randomInt(1, 4).
        SoundManager.getInstance().playMusic("music" + AppUtil.randomInt(1, 4) + ".mid");

        // If this load fails, shadeImage stays null and draw uses it only after the race is
        // finished.
        try {
            shadeImage = Image.createImage("/shade.png");
        } catch (Exception ex) {
            // nothing
        }
    }
    
    public void onEnter() {
        // Listeners are registered before super.onEnter and removed after super.onExit.
        KeyManager.getInstance().addListener(this);
        TouchDispatcher.getInstance().addListener(this);
        super.onEnter();
    }

    public void onExit() {
        super.onExit();

        // trucks is static and outlives this screen, so its slots are nulled here to drop the
        // truck references.
        trucks[0] = trucks[1] = trucks[2] = trucks[3] = null;
        KeyManager.getInstance().removeListener(this);
        TouchDispatcher.getInstance().removeListener(this);
    }

    /**
     * Handles only contacts involving the player's body. When the other body is a CoinPickup, it
     * collects the coin, resolves the contact and queues the body for removal.
     */
    private void removeCollidingObjects() {
        Contact[] pairs = carPhysics.getContactPairs();
        int contactCount = carPhysics.getContactCount();
        
        for (int i = 0; i < contactCount; i++) {
            Contact contact = pairs[i];
            if (contact.involves(playerTruck.body)) {
                // These two lines together yield the body that is not the player's. If the player
                // is first, line one picks first and line two flips to second; if the player is
                // second, line one picks second and line two flips to first.
                PhysicsBody otherBody = contact.getFirstBody() == playerTruck.body ? contact.getFirstBody() : contact.getSecondBody();
                otherBody = otherBody == contact.getFirstBody() ? contact.getSecondBody() : contact.getFirstBody();
                if (otherBody instanceof CoinPickup) {
                    CoinPickup coin = (CoinPickup)otherBody;
                    coin.collect();
                    pendingRemovals.addElement(otherBody);
                    contact.resolve();
                }
            }
        }
        
        // Removal waits until the contact loop is done so the pairs array is not changed while it
        // is read.
        while (!pendingRemovals.empty()) {
            PhysicsBody body = (PhysicsBody)pendingRemovals.pop();
            carPhysics.removeBody(body);
        }
    }

    public boolean onKeyPressed(int keyCode) {
        // The right menu key pauses at any time; setPaused ignores the call before the start or
        // when already paused.
        if (keyCode == KeyManager.keyMenuRight) {
            setPaused(true);
            return true;
        } else if (raceFinished && (keyCode == KeyManager.keyDigit5 || keyCode == KeyManager.keyClear)) { 
            MenuScreen.startMenu();
            raceStarted = false;
            raceFinished = false;
        }

        return super.onKeyPressed(keyCode);
    }

    private void setPaused(boolean isPaused) {
        // Before the start, or when already in that state, a call is ignored. This covers a device
        // pause during the countdown, and a second press of the pause key.
        if(raceStarted && this.isPaused != isPaused) {
            this.isPaused = isPaused;
            pauseButton.setRenderingEnabled(!this.isPaused);
            
            if(isPaused) {
                if(!SoundManager.getInstance().isPaused()) {
                    SoundManager.getInstance().setPaused(true);
                }

                // create our themed menu elements
                int maxHeight = AppUtil.screenHeight >> 1;
                // Built on the first pause only and reused on later pauses.
                if(pauseMenu == null) {
                    ImageLoader img = TextureCache.getInstance().loadTexture("selector.png");
                    // Without the selector texture, a rounded rectangle of full screen width and
                    // half height stands in for the bordered box.
                    if(img.image == null) {
                        pauseMenu = RoundRect.create(AppUtil.screenWidth, AppUtil.screenHeight >> 1, 0xF0CCCCCC, 8);
                        pauseMenu.setAnchorPoint(50, 50);
                    } else {
                        // the image is already loaded
                        pauseMenu = BorderedImageView.createUncached("selector.png", 5, 5, false);
                    }

                    pauseMenu.setPosition(AppUtil.screenWidth >> 1, AppUtil.screenHeight >> 1);
                    
                    // add the "resume" menu item
                    int offset = maxHeight / 5;
                    LabelButton resume = LabelButton.create(BitmapFont.create("Resume", "menu_big.fnt"), this);
                    resume.setPosition(0, (maxHeight >> 1) - offset);
                    // The tags 1000 to 1003 are the cases onItemSelected switches on.
                    resume.tag = 1000;
                    
                    LabelButton restart = LabelButton.create(BitmapFont.create("Restart", "menu_big.fnt"), this);
                    restart.setPosition(0, (resume.location.y) - offset);
                    restart.tag = 1003;
                    
                    LabelButton soundPref = LabelButton.create(BitmapFont.create(GameData.soundLabel(), "menu_big.fnt"), this);
                    soundPref.setPosition(0, restart.location.y - offset);
                    soundPref.tag = 1002;
                    
                    LabelButton leave = LabelButton.create(BitmapFont.create("Leave Race", "menu_big.fnt"), this);
                    leave.setPosition(0, soundPref.location.y - offset);
                    leave.tag = 1001;
                    
                    MenuGroup menu = MenuGroup.create(new Control[] { resume, restart, soundPref, leave });
                    
                    // disable all menu items by default on touch-enable device
                    menu.enabled = !AppUtil.pointerEvents;
                    pauseMenu.addChild(menu);
                }

                // Translated on every pause, so a changed sound label or language is picked up.
                Translations.translateTree(pauseMenu, false);
                hudLayer.addChild(pauseMenu);
                
                // the pause box menu
                Component menu = (Component)pauseMenu.children.elementAt(0);
                if(pauseMenu instanceof BorderedImageView) {
                    // hide the menu until the box has slid in
                    menu.setRenderingEnabled(false);
                    
                    // show it after a delay
                    menu.runAction(SequenceAction.create(new Behavior[] { 
                            WaitAction.create(500), 
                            new EnableAction() 
                    }));
                    
                    // set the pause menu bounds
                    pauseMenu.width = 12;
                    pauseMenu.height = 12;
                    
                    // slide the menu in
                    pauseMenu.runAction(SlideAction.create(Point.of(AppUtil.screenWidth, maxHeight), 500));
                } else {
                    menu.setRenderingEnabled(true);
                }
            } else {
                // Resuming always unpauses the sound and removes the box, which stays cached in
                // pauseMenu for the next pause.
                SoundManager.getInstance().setPaused(false);
                pauseMenu.removeFromParent(true);
            }
            
            // store the timings so we can resume the lap timer right
            for (int i = 0; i < trucks.length; i++) {
                if (trucks[i].lapCheckpoint >= 0 && trucks[i].lapCheckpoint < totalLaps) {
                    trucks[i].lapTimes[trucks[i].lapCheckpoint] = System.currentTimeMillis() - trucks[i].lapTimes[trucks[i].lapCheckpoint]; 
                }
            }
        }
    }

    public boolean onTouchBegan(Hit point) {
        // The top third of the screen brakes, except over the pause button's width; the lower part
        // steers left or right by screen half. It always returns true.
        if( point.origin.y < AppUtil.screenHeight / 3) {
            if( point.origin.x > pauseButton.width) {
                braking = true;
            }
        } else {
            if(point.origin.x < AppUtil.screenWidth >> 1) {
                turningLeft = true;
            } else {
                turningRight = true;
            }
        }

        return true;
    }

    public void onTouchMoved(Hit point) {
        // Moving keeps one action at a time; a move in the top third over the pause button's width
        // leaves the flags unchanged.
        if( point.origin.y < AppUtil.screenHeight / 3) {
            if( point.origin.x > pauseButton.width) {
                braking = true;
                turningLeft = false;
                turningRight = false;
            }
        } else {
            if(point.origin.x < AppUtil.screenWidth >> 1) {
                braking = false;
                turningLeft = true;
                turningRight = false;
            } else {
               braking = false;
               turningLeft = false;
               turningRight = true;
            }
        }
    }
    
    public void onTouchEnded(Hit point) {
        braking = false;
        turningLeft = false;
        turningRight = false;
        
        // A release within 1.5 times the pause button's size from the top-left corner pauses.
        // After the finish, any release returns to the menu.
        if (!raceFinished && !isPaused && point.origin.x < pauseButton.width*1.5 && point.origin.y < pauseButton.height*1.5) {
            setPaused(true);
        } else if(raceFinished) {
            MenuScreen.startMenu();
            raceStarted = false;
            raceFinished = false;
        }
        
        super.onTouchEnded(point);
    }

    public void onItemSelected(Component item) {
        switch(item.tag) {
            // resume
            case 1000: 
                setPaused(false); break;

            // leave race
            case 1001: 
                // Sound is unpaused on leaving unless the volume is 0, which is the muted setting.
                if(SoundManager.getInstance().getVolume() != 0) {
                    SoundManager.getInstance().setPaused(false);
                }

                MenuScreen.startMenu(); 
                break;

            // change sound level
            case 1002: 
                // Cycles 33 to 66 to 100 to muted (volume 0 and paused), and any other volume,
                // including 0, goes to 33, each with its own priority.
                switch (SoundManager.getInstance().getVolume()) {
                    case 33: SoundManager.getInstance().setVolume(66); SoundManager.getInstance().setPriority(61); break; 
                    case 66: SoundManager.getInstance().setVolume(100); SoundManager.getInstance().setPriority(95); break; 
                    case 100: {
                        // mute all the sound
                        SoundManager.getInstance().setPaused(true);
                        SoundManager.getInstance().setVolume(0);
                        break;
                    } default: {
                        SoundManager.getInstance().setVolume(33);
                        SoundManager.getInstance().setPriority(28);
                        break;
                    }
                }

                GameData.saveSettings();
                // After saving, a non-zero volume unpauses the sound and starts a random track if
                // none is playing; the button text is then refreshed.
                if(SoundManager.getInstance().getVolume() != 0) {
                    SoundManager.getInstance().setPaused(false);
                    if(!SoundManager.getInstance().hasMusic()) {
                        SoundManager.getInstance().playMusic("music" + AppUtil.randomInt(1, 4) + ".mid");
                    }
                }
                ((LabelButton)item).setText(GameData.soundLabel());
            break;
            
            // restart the race
            case 1003: {
                if(SoundManager.getInstance().getVolume() != 0) {
                    SoundManager.getInstance().setPaused(false);
                }
                
                // Restart unpauses the sound unless muted, then starts a new race through
                // RaceScene.
                RaceScene.startRace();
                break;
            }
        }
        
        super.onItemSelected(item);
    }

    public void update(float delta, WorldRenderer renderer) {
        // true only on the frame the race starts
        boolean raceJustStarted = false;
        boolean applyBonus = false;
        
        // update race timing
        if(raceTimer > 4) {
            if(raceStarted) {
                raceTimer = 0.0f;
            } else {
                if(playerTruck.lapCheckpoint == 0 || playerTruck.lapCheckpoint == -1) {
                    raceStarted = true;
                    raceJustStarted = true;
                }
            }
        } else {
            raceTimer += delta;
        }
        
        // sort the trucks, leader first
        for(int j = 0; j < trucks.length; j++) {
            for (int i = j + 1; i < trucks.length; i++) {
                if(trucks[j].lapCheckpoint < trucks[i].lapCheckpoint) {
                    Truck temp = trucks[j];
                    trucks[j] = trucks[i];
                    trucks[i] = temp;
                } else if (trucks[j].nodeIndex < trucks[i].nodeIndex && trucks[j].lapCheckpoint == trucks[i].lapCheckpoint) {
                    Truck temp = trucks[j];
                    trucks[j] = trucks[i];
                    trucks[i] = temp;
                } else if((float)Math.sqrt(MathUtil.squaredLength(trucks[j].currentNode.x - trucks[j].position.x, trucks[j].currentNode.z - trucks[j].position.z)) > 
                (float)Math.sqrt(MathUtil.squaredLength(trucks[i].currentNode.x - trucks[i].position.x, trucks[i].currentNode.z - trucks[i].position.z)) &&
                trucks[j].nodeIndex == trucks[i].nodeIndex && trucks[j].lapCheckpoint == trucks[i].lapCheckpoint) {
                    Truck temp = trucks[j];
                    trucks[j] = trucks[i];
                    trucks[i] = temp;
                }
            }
            
            // the distance to the next truck
            float distance = 0;
            if(j < trucks.length - 1) {
                distance = (float)Math.sqrt(MathUtil.squaredLength(trucks[j].position.x - trucks[j + 1].position.x, trucks[j].position.z - trucks[j + 1].position.z));
            }

            // raceProgress is the 1-based rank. With totalLaps 3, checkpoint 1 gives 1 lap left.
            trucks[j].raceProgress = j + 1;
            int lapsLeft = totalLaps - (trucks[j].lapCheckpoint + 1);

            // adjust the target speeds by laps left and place
            if(raceTimer > 4) {
                if(raceStarted) {
                    int speedAdder;
                    // applyBonus is set by the player's branch in some cases and changes the AI
                    // trucks ranked after the player in the same frame. For example, with 2 laps
                    // left and the player at j 0, an AI truck at j 1 gets 5500000 plus a random
                    // amount up to 200000.
                    switch (lapsLeft) {
                        case 1:
                            if (trucks[j] instanceof TruckFollower) {
                                speedAdder = 5600000;
                                applyBonus = true;
                            } else {
                                if(j < 2) {
                                    if(distance < 5.0f || applyBonus) {
                                        speedAdder = 5650000;
                                    } else {
                                        speedAdder = 5550000;
                                    }
                                } else {
                                    speedAdder = 5600000;
                                }
                            }
                        break;
                        
                        case 2:
                            if (trucks[j] instanceof TruckFollower) {
                                speedAdder = 5500000;
                                applyBonus = true;
                            } else {
                                if(distance < 5.0f || applyBonus) {
                                    speedAdder = 5500000 + AppUtil.randomInt(0, 100000 * (j + 1));
                                } else {
                                    speedAdder = 5500000;
                                }
                            }
                        break;
                        
                        default:
                            if(j == 0) {
                                speedAdder = 5600000;
                                if(trucks[j] instanceof TruckFollower) {
                                    if(distance > 2.0f) {
                                        applyBonus = true;
                                    }
                                }
                            } else if(j == 1) {
                                if(!applyBonus && AppUtil.randomInt(0, 10) <= 8) {
                                    speedAdder = 5650000;
                                } else {
                                    speedAdder = 5750000;
                                }
                            } else {
                                if(trucks[j] instanceof TruckFollower) {
                                    speedAdder = 5800000;
                                    applyBonus = true;
                                } else {
                                    speedAdder = 5650000;
                                }
                            }
                        break;
                    }

                    // The player's value is its maxSpeed; an AI truck gets speedRating, 200000
                    // above the same value.
                    if(trucks[j] instanceof TruckFollower) {
                        trucks[j].maxSpeed = speedAdder;
                    } else {
                        ((AiTruck)trucks[j]).speedRating = speedAdder + 200000;
                    }
                }
            }

            // stop trucks that finished
            if(trucks[j].lapCheckpoint == totalLaps) { 
                if(trucks[j] instanceof TruckFollower) {
                    trucks[j].maxSpeed = 0;
                } else {
                    ((AiTruck)trucks[j]).speedRating = 0;
                }
            }

            // start the lap timers
            if(raceJustStarted && trucks[j].lapCheckpoint >= 0) {
                trucks[j].lapTimes[trucks[j].lapCheckpoint] = System.currentTimeMillis();
            }
        }

        // Pause stops everything below but still keeps the ranking current.
        if(isPaused) {
            return;
        }
        
        positionUpdateTimer -= Director.smoothedDelta;
        trafficTimer -= Director.smoothedDelta;
        
        // hide distant track objects
        if(trafficTimer < 0) {
            // Objects within squared x/z distance 2500 of the player, which is distance 50, are
            // drawn; the rest are hidden until the next check.
            trafficTimer = 250;

            // Walks indices from length-1 down to 0.
            for (int i = trafficCars.length; i --  != 0;) {
                trafficCars[i].setRenderingEnabled(MathUtil.squaredLength(
                        playerTruck.position.x - trafficCars[i].position.x,
                        playerTruck.position.z - trafficCars[i].position.z
                ) < 2500.0f);
            }

            if(positionUpdateTimer < 0) {
                // update race position
                positionUpdateTimer = 500;

                // With four trucks, the leader (raceProgress 1) gets frame 4 and the last one gets
                // frame 1.
                playerTruck.positionFrame = trucks.length + 1 - playerTruck.raceProgress;
                if(!raceFinished) {
                    // The crop is frozen once the race is finished.
                    positionsSprite.setCrop(0, (playerTruck.positionFrame - 1) * positionsSprite.height, positionsSprite.width, positionsSprite.height);
                }
                
                // Derived from the car's saved durability and the ratio of maxSpeed to
                // engineSpeed, then rounded and written with width 3 to match the "000" label.
                float kph = (200 + GameData.carSetup.savedDurability - 50) / ((float)playerTruck.maxSpeed / playerTruck.engineSpeed);

                // set the speedometer
                int kphScale = (int)MathUtil.round(kph);
                timerText.setText(GameUtils.zeroPad(kphScale, 3));
            }
        }
                
        // Reacts only when the player's checkpoint changes. Checkpoint 1 shows 2 of 3, checkpoints
        // 2 to 4 show 3 of 3, and anything else shows 1 of 3.
        if(playerTruck.lapCheckpoint != lastLap) {
            lastLap = playerTruck.lapCheckpoint;
            if(lastLap < totalLaps) {
                Sprite newCounter = null;
                switch (playerTruck.lapCheckpoint) {
                    case 1:
                        newCounter = Sprite.load("2of3.png");
                        break;
    
                    case 2:
                    case 3:
                    case 4:
                        newCounter = new Sprite("3of3.png", 62);
                        break;
    
                    default:
                        newCounter = new Sprite("1of3.png", 62);
                    break;
                }
                
                // The new counter copies the old one's position and anchor before the old one is
                // removed.
                newCounter.setPositionFrom(lapCounterSprite.position);
                newCounter.setAnchorPoint(lapCounterSprite.anchorPoint);
                lapCounterSprite.removeFromParent(true);
                lapCounterSprite = newCounter;
                
                renderer.scene.addChild(lapCounterSprite);
            }
        }
        
        // Runs once, since raceStarted is cleared. isPaused is set so later frames return right
        // after ranking.
        if(playerTruck.lapCheckpoint == totalLaps && raceStarted) {
            // the race is over for me
            raceStarted = false;
            raceFinished = true;
            
            // the finish line menu
            boolean wonRace = playerTruck.raceProgress == 1;
            Truck truck = playerTruck;
            
            pauseButton.setRenderingEnabled(false);
            isPaused = true;

            // create our themed menu elements
            ImageLoader img = TextureCache.getInstance().loadTexture("finish_box.png");
            // Without the finish texture, a rounded rectangle 10 tall is used; its height is
            // recomputed below either way.
            if(img.image == null) {
                finishBox = RoundRect.create(AppUtil.screenWidth, 10, 0xF0CCCCCC, 8);
            } else {
                finishBox = BorderedImageView.createUncached("finish_box.png", 5, 5, false);
                finishBox.width = AppUtil.screenWidth;
            }

            // the finish box
            finishBox.setAnchorPoint(50, 100);
            hudLayer.addChild(finishBox);

            // shows that we won or lost
            Sprite2D banner;
            if(wonRace) {
                banner = Sprite2D.fromUrl("you_win.png");
            } else {
                banner = Sprite2D.fromUrl("you_luse.png");
            }

            // The rows are children of the box and are stacked from the banner, each placed one
            // label height from the previous row.
            banner.setPosition(0, -(banner.height / 2) - 5);
            finishBox.addChild(banner);
            
            // List the lap times
            TtfLabel label = TtfLabel.create("TIME");
            label.setPosition(0, banner.location.y - (label.height + (label.height >> 1)));
            finishBox.addChild(label);

            int labelY = label.location.y;
            for (int i = 0; i < totalLaps; i++) {
                label = TtfLabel.create(" " + Translations.translate("Lap", false) + " " + (i+1) + "    ");
                label.renderingEnabled = true;
                label.setPosition(0, labelY - label.height);
                finishBox.addChild(label);

                TtfLabel rightTimes = TtfLabel.create(GameData.formatLapTime(truck.lapTimes[i]));
                rightTimes.renderingEnabled = true;
                // For Arabic the anchors swap, so labels and times mirror around the box centre at
                // x 0.
                if("ar".equals(Translations.language)) {
                    label.setAnchorPoint(0, 50);
                    rightTimes.setAnchorPoint(100, 50);
                } else {
                    label.setAnchorPoint(100, 50);
                    rightTimes.setAnchorPoint(0, 50);
                }
                rightTimes.setPosition(0, label.location.y);
                finishBox.addChild(rightTimes);
                
                labelY = label.location.y;
                if(truck instanceof TruckFollower) {
                    // The first lap sets the minimum and later laps replace it only when smaller.
                    if(i == 0 || truck.lapTimes[i] < bestLapTime) {
                        bestLapTime = truck.lapTimes[i];
                    }
                }
            }

            // store the best time
            if(bestLapTime < bestTotalTime) {
                GameData.saveMapTime(GameData.currentLevel, bestLapTime);
            }

            // total
            label = TtfLabel.create(" " + Translations.translate("Total", false) + "    ");
            label.setPosition(0, labelY - label.height);
            label.renderingEnabled = true;
            finishBox.addChild(label);
            
            TtfLabel rightTimes = TtfLabel.create(GameData.formatLapTime(truck.totalTime));
            rightTimes.renderingEnabled = true;
            if("ar".equals(Translations.language)) {
                label.setAnchorPoint(0, 50);
                rightTimes.setAnchorPoint(100, 50);
            } else {
                label.setAnchorPoint(100, 50);
                rightTimes.setAnchorPoint(0, 50);
            }
            rightTimes.setPosition(0, label.location.y);
            finishBox.addChild(rightTimes);
            
            // continue bar
            labelY = label.location.y;
            if(AppUtil.pointerEvents) {
                label = TtfLabel.create(Translations.translate("click to continue", false));
            } else {
                label = TtfLabel.create(Translations.translate("click 5 to continue", false));
            }
                
            label.color = 0xffffff;
            label.setPosition(0, labelY - (label.height + (label.height >> 1)));
            // Blinks forever, shown for 500 and hidden for 500.
            SequenceAction fadeOut = SequenceAction.create(new Behavior[] { 
                new EnableAction(), WaitAction.create(500), 
                new DisableAction(), 
                WaitAction.create(500) 
            });
            label.runAction(new ForeverAction(fadeOut));
            finishBox.addChild(label);
            
            // Scale the finish box to fit all the items
            finishBox.height = banner.location.y + banner.height - (label.location.y - label.height);
            
            // place the box
            finishBox.setPosition(AppUtil.screenWidth >> 1, AppUtil.screenHeight + finishBox.height >> 1);
            
            // give cash by finishing place
            switch (playerTruck.raceProgress) {
                case 1: GameData.cash += 500; break;
                case 2: GameData.cash += 300; break;
                case 3: GameData.cash += 100; break;
            }
        }

        // let the track follow the player truck
        sceneWorld.updateVisibleSegments(playerTruck);

        // step the physics
        carPhysics.step(Clock.toTicks(Director.smoothedDelta) >> 10);

        // steering and braking from touch or keys
        if(raceStarted) {
            // Left steering (touch left, fire or digit 4) wins over right (touch right, alt or
            // digit 6). With neither pressed, steer is not called.
            if (!turningLeft && !KeyManager.getInstance().isPressed(KeyManager.keyFire) && !KeyManager.getInstance().isPressed(KeyManager.keyDigit4)) {
                if(!turningRight && !KeyManager.getInstance().isPressed(KeyManager.keyAlt)) {
                    if (KeyManager.getInstance().isPressed(KeyManager.keyDigit6)) {
                        playerTruck.steer((int)playerTruck.maxSteer, delta);
                    }
                } else {
                    playerTruck.steer((int)playerTruck.maxSteer, delta);
                }
            } else {
                playerTruck.steer(-(int)playerTruck.maxSteer, delta); 
            }
            
            // Braking (touch top, right soft key or digit 8) applies twice the torque in reverse
            // and lights the brake lights; otherwise the truck is driven forward by delta times
            // maxTorque.
            if(!braking && !KeyManager.getInstance().isPressed(KeyManager.keyRightSoft)) {
                if(!KeyManager.getInstance().isPressed(KeyManager.keyDigit8)) {
                    playerTruck.setBrakeLights(false);
                    playerTruck.setPendingScale(delta * playerTruck.maxTorque);
                } else {
                    playerTruck.setPendingScale(-delta * (playerTruck.maxTorque + playerTruck.maxTorque));
                    playerTruck.setBrakeLights(true);
                }
            } else {
                playerTruck.setPendingScale(-delta * (playerTruck.maxTorque + playerTruck.maxTorque));
                playerTruck.setBrakeLights(true);
            }
        }
       
        // leave the finish screen on input
        if (raceFinished) {            
            // While finished, holding the key with code 1 also returns to the menu.
            if (KeyManager.getInstance().isPressed(1)) {
                MenuScreen.startMenu();
                raceStarted = false;
                raceFinished = false;
            }
        }

        // pan the sky based on the camera rotation
        if(renderer.hasImage()) {
            renderer.setCrop(
                -(int)(((PerspectiveScene)renderer.scene).orientation.y / 360.0f * renderer.getImageWidth() * 3.0f), 
                0, AppUtil.screenWidth, AppUtil.screenHeight
            );
        }
        
        super.update(delta, renderer);
        // The world updates before the physics settle, and coin contacts are read only after that.
        carPhysics.settle();
        removeCollidingObjects();
    }

    public void draw(Graphics g) {
        // fade it
        if(raceFinished) {
            g.setClip(0, -AppUtil.screenHeight, AppUtil.screenWidth, AppUtil.screenHeight);

            // Only after the finish. The shade image is tiled in 64-pixel steps over the area from
            // y -64 down to about -screenHeight, inside the clip set above.
            for (int i = 64; i < AppUtil.screenHeight + 64; i += 64) {
                for (int j = 0; j < AppUtil.screenWidth; j += 64) {
                    g.drawImage(shadeImage, j, -i, 0);
                }
            }
            
            g.setColor(0xffffff);
        }
    }

    private void loadTrackObjects() {
        // load the track objects i.e. traffic, buildings, etc
        String[] objects = AppUtil.split(GameData.levelText, "CC3Mesh");
        Stack trafficStack = new Stack();
        
        int lastMesh = -1;
        for (int i = 0; i < objects.length; i++) {
            if(objects[i].length() > 1) {
                String[] meshData = AppUtil.split(objects[i], ":");
                String meshName = meshData[4];
                int meshVariant = Integer.parseInt(meshData[5], 10);
                
                // push all traffic to the stack
                if(hasSelectorImage || (meshName.endsWith("environment.m3g") && meshVariant == 10)) {
                    if(meshName.equals("/buildings.m3g")) {
                        // A building's variant is redrawn while it equals the previous building's
                        // variant or is -1, so two buildings in a row never share one.
                        while(meshVariant == lastMesh || meshVariant == -1) {
                            meshVariant = AppUtil.randomInt(1, 5);
                        }
                        
                        lastMesh = meshVariant;
                    }
                    
                    MeshNode trafficItem = MeshNode.create(meshName, meshVariant);
                    trafficItem.depth = 2.0f;
                    
                    trafficItem.position.setFromString(meshData[1]);
                    trafficItem.setPosition(trafficItem.position.x, trafficItem.position.y, trafficItem.position.z);
    
                    trafficItem.forward.setFromString(meshData[2]);
                    // The forward field is applied as an extra move after the position is set.
                    trafficItem.moveBy(trafficItem.forward.x, trafficItem.forward.y, trafficItem.forward.z);
    
                    trafficItem.orientation.setFromString(meshData[3]);
                    trafficItem.setOrientation(trafficItem.orientation.x, trafficItem.orientation.y, trafficItem.orientation.z);
                    addChild(trafficItem);
                    trafficStack.push(trafficItem);
    
                    // place the trucks on the starting grid
                    if (meshName.endsWith("environment.m3g") && meshVariant == 10) {
                        trafficItem.setPosition(trafficItem.position.x, trafficItem.position.y, trafficItem.position.z);
                        tempVector.copyFrom(trafficItem.position);

                        // All four trucks share one target, the grid orientation turned 180
                        // degrees in y.
                        Vector3 fwd = new Vector3(trafficItem.orientation);
                        fwd.y += 180;
                        final Vector3 lookAt = fwd;

                        Matrix4 mtx = new Matrix4();
                        mtx.set(trafficItem.transform);
                        // Each slot is an offset in the grid object's local frame: (-8, 19) for
                        // trucks[2], (6, 25) for trucks[1], (-8, 35) for the player in trucks[0]
                        // and (6, 41) for trucks[3]. The x and z come from elements 3 and 11 of
                        // the matrix; y is the grid object's.
                        mtx.translate(-8, 0, 19);
                        frontLeftOffset.set(mtx.elements[3], tempVector.y, mtx.elements[11]);
                        trucks[2].setPositionFrom(frontLeftOffset);
                        trucks[2].setTarget(lookAt);

                        mtx.set(trafficItem.transform);
                        mtx.translate(6, 0, 25);
                        frontRightOffset.set(mtx.elements[3], tempVector.y, mtx.elements[11]);
                        trucks[1].setPositionFrom(frontRightOffset);
                        trucks[1].setTarget(lookAt);

                        mtx.set(trafficItem.transform);
                        mtx.translate(-8, 0, 35);
                        rearLeftOffset.set(mtx.elements[3], tempVector.y, mtx.elements[11]);
                        trucks[0].setPositionFrom(rearLeftOffset);
                        trucks[0].setTarget(lookAt);

                        mtx.set(trafficItem.transform);
                        mtx.translate(6, 0, 41);
                        rearRightOffset.set(mtx.elements[3], tempVector.y, mtx.elements[11]);
                        trucks[3].setPositionFrom(rearRightOffset);
                        trucks[3].setTarget(lookAt);
                    }
                }
            }
        }
        
        // The collected meshes become the array update culls. The level text and model cache are
        // released only after every object is created.
        trafficCars = new MeshNode[trafficStack.size()];
        trafficStack.copyInto(trafficCars);
        GameData.levelText = null;
        Model3DCache.clearAll();
    }

    /**
     * Whatever b is, setPaused(true) is called, so a device resume does not unpause the race;
     * setPaused ignores it before the start.
     */
    public void pause(boolean b) {
        super.pause(b);
        // A device pause pauses the race, but only once the race has started.
        setPaused(true);
    }
}
