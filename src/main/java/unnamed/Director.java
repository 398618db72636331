/*
 * Drives the frame loop of a singleton that owns the current Scene and the drawing surface. resize
 * stores the screen size and orientation in AppUtil, chooses between drawing straight to the
 * screen Graphics or into a back buffer, and moves the origin to the bottom-left corner. Each
 * frame, mainLoop updates the timing values, fires due scheduled tasks, lets the scene take input,
 * update and draw (or shows the debug log), then copies any back buffer to the screen.
 * runWithScene must come first and only once; replaceScene and end later swap or tear down the
 * scene together with the shared caches and input state.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Director
{
    private static boolean isHandlingInput = false;

    /**
     * Whether the screen can be drawn to directly, rather than needing to be drawn to an
     * intermediate Image buffer.
     */
    private static boolean drawToScreen = true;

    /**
     * -1 until runWithScene succeeds, then 0 after it or resume and 1 after pause; runWithScene
     * refuses to run again once this is not -1.
     */
    int runState;

    public Scene currentScene;
    
    /**
     * Set once at construction from detectPlatform; KeyManager.initKeyMappings matches it against
     * BlackBerry, Samsung, LG, Moto and iden to pick key codes.
     */
    public final String platform;
    /**
     * Set by resize; mainLoop draws to it directly or, with a back buffer, copies the buffer onto
     * it.
     */
    private Graphics screenGraphics;

    /** The real time at which the last frame was drawn. */
    public static long lastUpdateTime;

    /**
     * The millisecond difference between the current and last frame draws, at least 1ms.
     */
    private static int deltaMillis = 0;

    /** The moving average of the deltaTime, each sample capped to 100ms (damps spikes). */
    public static int smoothedDelta = 50;

    private static int nextTaskId = 0;
    /**
     * Tasks waiting to fire; mainLoop walks it from the end and removes one-shot tasks after they
     * run.
     */
    private static final Vector scheduledTasks = new Vector(2);

    private int spareCounterA;
    private int spareCounterB;
    
    private long startTime;
    
    /**
     * Off-screen target used when drawToScreen is false; resize recreates it only when its
     * required size changes.
     */
    private Image backBuffer;
    private Graphics backGraphics;

    /**
     * How many of the oldest debugLog entries getDebugLogText skips; clamped to 0..5 when used.
     */
    private static int logOffset = 0;
    /**
     * Lines shown when no running scene exists, stored oldest first; getDebugLogText prints them
     * newest first.
     */
    public static final Vector debugLog = new Vector(6, 6);
    private static final StringBuffer sb = new StringBuffer();

    /**
     * Size of the current backBuffer; starting at 1x1 means the first buffered resize on any
     * screen other than 1x1 creates the buffer.
     */
    private final Point backBufferSize = Point.of(1, 1);

    /**
     * Created on first use in mainLoop, and only once the debug log has an entry.
     */
    private BitmapFont debugFont;

    /**
     * Runs during class initialization through the instance field, so sceneStack, declared after
     * instance, is still null here and must not be used.
     */
    private Director()
    {
        this.runState = -1;
        this.backBuffer = null;
        this.backGraphics = null;
        this.spareCounterA = 0;
        this.spareCounterB = 0;
        this.screenGraphics = null;
        this.currentScene = null;
        this.startTime = System.currentTimeMillis();
        this.platform = detectPlatform();

        // A placeholder scene never entered (running false) makes mainLoop clear the screen and
        // show the debug log until a real scene is set.
        this.currentScene = new Scene();
        ((Scene)this.currentScene).paused = false;
    }

    /**
     * When the orientation's flag is set the back buffer is forced; otherwise drawToScreen copies
     * AppUtil.bufferedDrawing once AppUtil.instance exists, and is true before then.
     */
    private static void updateDrawTarget(boolean originalZoomerApp)
    {
        drawToScreen = originalZoomerApp ? false : (AppUtil.instance != null) ?
            AppUtil.bufferedDrawing : true;
    }

    /**
     * Queues the routine under the next id (0, 1, 2, ...) with a first fire time 100 ms after the
     * last frame, an interval of 100 ms and repeat off, so mainLoop runs it once and then drops
     * it; the id is returned.
     */
    public final int schedule(Routine task, int intervalMillis, boolean singleShot)
    {
        ScheduledTask sa = new ScheduledTask(this, task, nextTaskId++);
        sa.nextFireTime = lastUpdateTime + 100L;
        sa.interval = 100;
        sa.repeat = false;

        scheduledTasks.addElement(sa);
        return sa.id;
    }

    final void resize(Graphics g, int width, int height)
    {
        this.screenGraphics = g;
        
        boolean isLandscapeModified = false;
        
        AppUtil.baseHeight = height;
        displayWidth = width;
        displayHeight = height;
        AppUtil.screenWidth = width;
        AppUtil.screenHeight = height;

        // Orientation 1 means wider than tall and 0 otherwise; each orientation has its own
        // settings flag (0x80 for 1, 0x100 for 0) that forces the back buffer.
        if (AppUtil.screenWidth > AppUtil.screenHeight)
        {
            int oldOrientation = AppUtil.orientation;
            AppUtil.orientation = 1;

            if (AppUtil.orientation != oldOrientation)
            {
                isLandscapeModified = true;
            }

            updateDrawTarget((AppUtil.settings & 0x80L) != 0L);
        }
        else
        {
            int oldOrientation = AppUtil.orientation;
            AppUtil.orientation = 0;

            if (AppUtil.orientation != oldOrientation)
            {
                isLandscapeModified = true;
            }

            updateDrawTarget((AppUtil.settings & 0x100L) != 0L);
        }

        if (!drawToScreen)
        {
            // True exactly when the flag for the current orientation forced the back buffer; the
            // AppUtil sizes are then swapped and mainLoop rotates the buffer onto the screen, e.g.
            // a 320x240 screen with 0x80 set gives AppUtil sizes 240x320 and a 240x320 buffer.
            boolean rotateBackBuffer =
                ((AppUtil.settings & 0x80L) != 0L &&
                AppUtil.orientation == 1) ||
                ((AppUtil.settings & 0x100L) != 0L &&
                AppUtil.orientation == 0);

            if (rotateBackBuffer)
            {
                int i = AppUtil.screenHeight;
                AppUtil.screenHeight = AppUtil.screenWidth;
                AppUtil.screenWidth = i;
            }
            
            // Reallocating only on a size change keeps the buffer across resizes to the same size;
            // the gc call lets the old buffer's memory be reclaimed.
            if (backBufferSize.x != AppUtil.screenWidth ||
                backBufferSize.y != AppUtil.screenHeight)
            {
                backBuffer = Image.createImage(AppUtil.screenWidth, AppUtil.screenHeight);
                backBufferSize.x = AppUtil.screenWidth;
                backBufferSize.y = AppUtil.screenHeight;

                backGraphics = backBuffer.getGraphics();
                System.gc();
            }

            // translate is relative, so subtracting the current translation sets the absolute y
            // offset to screenHeight; scene drawing then uses y from -screenHeight up to 0,
            // matching the clips set in mainLoop.
            backGraphics.translate(0, AppUtil.screenHeight - backGraphics.getTranslateY());

            if (isLandscapeModified)
            {
                // the orientation change is not passed on to the scene
                Scene scene = instance.currentScene;
                int orientation = AppUtil.orientation;
            }
        }
        else if (isLandscapeModified)
        {
            Scene scene = instance.currentScene;
            int orientation = AppUtil.orientation;
        }

        if (g != null)
        {
            // Gives the screen Graphics the same bottom-left origin, an absolute y offset equal to
            // the height.
            if (height > width)
            {
                g.translate(0, AppUtil.baseHeight - g.getTranslateY());
            }
            else
            {
                g.translate(0, height - g.getTranslateY());
            }
        }
    }

    /**
     * Raw sizes from the last resize, never swapped, unlike AppUtil.screenWidth and screenHeight.
     */
    private static int displayWidth = 0;
    private static int displayHeight = 0;

    public final void pause()
    {
        this.runState = 1;
    }

    public final void resume()
    {
        this.runState = 0;
    }

    /**
     * Only the first call starts anything; later calls log and return. Pending touches and keys
     * are cleared before the scene is entered, and the game thread running AppUtil.instance is
     * started last.
     */
    public final void runWithScene(Scene scene)
    {
        if (this.runState != -1)
        {
            AppUtil.logMessage("CCDirector: runWithScene should be called only once.");
            return;
        }

        this.runState = 0;
        TouchDispatcher.getInstance().reset();
        KeyManager.getInstance().clearEvents();
        this.currentScene = scene;
        this.currentScene.onEnter();
        AppUtil.gameThread = new Thread(AppUtil.instance);
        AppUtil.gameThread.start();
    }

    public final void replaceScene(Scene scene)
    {
        // Passing the scene that is already current does nothing.
        if (scene != this.currentScene)
        {
            TouchDispatcher.getInstance().reset();
            KeyManager.getInstance().clearEvents();
            if (this.currentScene != null)
            {
                // The old scene is exited, stopped and released before the new one is entered, so
                // both are never entered together.
                this.currentScene.onExit();
                this.currentScene.stopAllActions();
                this.currentScene.release();
                this.currentScene = null;
                System.gc();
            }
            this.currentScene = scene;
            this.currentScene.onEnter();
            // Resetting lastUpdateTime keeps the time spent in onEnter out of the next frame's
            // delta.
            lastUpdateTime = System.currentTimeMillis();
            System.gc();
        }
    }

    /**
     * Tears down the current scene and every stacked scene, then clears textures, sprite frames,
     * sounds, key and touch listeners, pending input and the font cache.
     */
    public final void end()
    {
        if (this.currentScene != null)
        {
            this.currentScene.onExit();
            this.currentScene.stopAllActions();
            this.currentScene = null;
            System.gc();
        }
        // A fresh placeholder keeps currentScene non-null, so mainLoop falls back to the black
        // screen and debug log.
        this.currentScene = new Scene();

        while (!sceneStack.isEmpty())
        {
            Scene scene = (Scene) sceneStack.pop();
            scene.onExit();
            scene.stopAllActions();
        }

        // The getInstance calls only make sure each singleton exists; the clearing calls
        // themselves are static.
        TextureCache.getInstance();
        TextureCache.clearTextures();

        SpriteFrameCache.getInstance();
        SpriteFrameCache.removeAll();

        SoundManager.getInstance().dispose();

        KeyManager.getInstance();
        KeyManager.removeAllListeners();

        TouchDispatcher.getInstance();
        TouchDispatcher.clearListeners();
        TouchDispatcher.getInstance().reset();

        KeyManager.getInstance().clearEvents();
        BMFont.clearCache();
        System.gc();
    }

    /**
     * Renders one frame in a fixed order: timing, scheduled tasks, input, scene update, visit and
     * draw, then the back-buffer copy.
     */
    final void mainLoop()
    {
        // True exactly when resize swapped the buffer dimensions; it selects the rotated copy
        // below and is passed to the key and touch handlers.
        boolean originalZoomerApp = (AppUtil.settings & 0x80L) != 0L &&
                                    AppUtil.orientation == 1 ||
                                    (AppUtil.settings & 0x100L) != 0L &&
                                    AppUtil.orientation == 0;
        Graphics g = drawToScreen ? screenGraphics : backGraphics;

        long currentTime = System.currentTimeMillis();
        deltaMillis = Math.max(1, (int)(currentTime - lastUpdateTime));
        // The average moves halfway toward the gap capped at 100, e.g. smoothed 50 with a 300 ms
        // gap becomes 50 + ((100 - 50) >> 1) = 75, and with a 17 ms gap 50 + (-33 >> 1) = 33.
        smoothedDelta += (Math.min(deltaMillis, 100) - smoothedDelta >> 1);
        lastUpdateTime = currentTime;

        // Walking from the end lets removeElementAt(i) leave unvisited indices intact; tasks added
        // while this loop runs sit above the start index and first fire next frame.
        for (int i = scheduledTasks.size(); i-- != 0; )
        {
            ScheduledTask task = (ScheduledTask)scheduledTasks.elementAt(i);
            if (lastUpdateTime >= task.nextFireTime)
            {
                // A failing task is logged and then treated like a normal run, so a one-shot task
                // is still removed.
                try
                {
                    task.target.run();
                }
                catch (Exception e)
                {
                    AppUtil.logMessage(new StringBuffer().append("CCDirector: scheduledAction: ").append(e.toString()).toString());
                }
                catch (OutOfMemoryError e)
                {
                    AppUtil.logMessage(new StringBuffer().append(new StringBuffer().append("Out of memory (f:").append(Runtime.getRuntime().freeMemory()).append(" t:").append(Runtime.getRuntime().totalMemory()).append(") ").append(task.toString()).toString()).toString());
                    System.gc();
                }

                if (task.repeat)
                {
                    // The next time counts from this frame rather than from the due time, so a
                    // late frame shifts every later firing.
                    task.nextFireTime = lastUpdateTime + task.interval;
                    continue;
                }

                scheduledTasks.removeElementAt(i);
            }
        }

        // With no running scene the frame is cleared to black and the debug log, if any, is drawn
        // from the top-left.
        if (this.currentScene == null || !((Scene)this.currentScene).running)
        {
            g.setColor(0);
            g.setClip(0, -AppUtil.screenHeight, AppUtil.screenWidth, AppUtil.screenHeight);
            g.fillRect(0, -AppUtil.screenHeight, AppUtil.screenWidth, AppUtil.screenHeight);

            if (!debugLog.isEmpty())
            {
                if (debugFont == null)
                {
                    debugFont = BitmapFont.create("", "debugFont.fnt");
                    debugFont.alignment = 0;
                    debugFont.setPosition(0, 0);
                    debugFont.setAnchorPoint(0, 0);
                }

                debugFont.setMaxWidth(AppUtil.screenWidth);
                debugFont.setText(getDebugLogText());
                debugFont.draw(g);
            }
        }
        else
        {
            // With settings value 8 set, the frame is cleared to white (0xFFFFFF) before the scene
            // draws.
            if ((AppUtil.settings & 8L) != 0L)
            {
                g.setColor(16777215);
                g.setClip(0, -AppUtil.screenHeight, AppUtil.screenWidth, AppUtil.screenHeight);
                g.fillRect(0, -AppUtil.screenHeight, AppUtil.screenWidth, AppUtil.screenHeight);
            }

            // Input is processed before update so the scene sees this frame's key and touch
            // events; both receive the rotation flag.
            KeyManager.getInstance().processEvents(originalZoomerApp);
            TouchDispatcher.getInstance().dispatchTouches(originalZoomerApp);

            try
            {
                ((Scene)this.currentScene).width = AppUtil.screenWidth;
                ((Scene)this.currentScene).height = AppUtil.screenHeight;

                this.currentScene.update((long)smoothedDelta);

                this.currentScene.visit(g, smoothedDelta, true, false);

                // The clip is reset after visit, so draw gets the full frame whatever clip visit
                // left behind.
                g.setClip(0, -AppUtil.screenHeight, AppUtil.screenWidth, AppUtil.screenHeight);
                this.currentScene.draw(g);
            }
            catch (Exception e)
            {
                System.gc();
                AppUtil.logMessage(new StringBuffer().append("CCDirector: update(): ").append(e.toString()).toString());
            }
        }

        if (!drawToScreen)
        {
            if (originalZoomerApp)
            {
                // For a rotated buffer the screen translation is reset to 0, the clip uses the
                // unswapped size, and drawRegion with transform 6 (Sprite.TRANS_ROT270) and anchor
                // TOP|LEFT turns the buffer onto the screen.
                int orientationOffset = AppUtil.baseHeight - displayHeight;
                screenGraphics.translate(0, -screenGraphics.getTranslateY());
                screenGraphics.setClip(0, orientationOffset, AppUtil.screenHeight, AppUtil.screenWidth);
                screenGraphics.drawRegion(backBuffer, 0, 0, AppUtil.screenWidth, AppUtil.screenHeight, 6, 0, orientationOffset, 20);
            }
            else
            {
                // Anchor 36 is BOTTOM|LEFT, matching the bottom-left origin resize gave
                // screenGraphics.
                screenGraphics.drawImage(backBuffer, 0, 0, 36);
            }
        }
    }

    /**
     * Lists entries from the newest down to index logOffset, each as "> " plus the entry and a
     * newline; e.g. 8 entries with offset 2 give entries 7 down to 2.
     */
    private String getDebugLogText()
    {
        // sb is shared, but toString returns a new String, so the next call's reset does not
        // change a returned value.
        sb.setLength(0);

        if (logOffset < 0)
        {
            logOffset = 0;
        }
        else if (logOffset >= 6)
        {
            logOffset = 5;
        }

        for (int i = debugLog.size(); i-- > logOffset; )
        {
            sb.append("> ").append(debugLog.elementAt(i)).append('\n');
        }

        return sb.toString();
    }

    /**
     * Starts from microedition.platform and lets later checks override earlier ones: Samsung
     * classes, then iDEN classes, then the j2me and Moto handling, then LG classes, then a
     * BlackBerry or RIM match; e.g. a device exposing both Samsung and LG classes ends as "LG".
     */
    private static final String detectPlatform()
    {
        String platform = System.getProperty("microedition.platform");
        String sonyPlatform;
        if ((sonyPlatform = System.getProperty("com.sonyericsson.java.platform")) != null)
        {
            platform = new StringBuffer().append(platform).append("/").append(sonyPlatform).toString();
        }
        String model = System.getProperty("device.model");
        String deviceSoftwareVersion = System.getProperty("device.software.version");
        // A successful Class.forName shows the vendor class exists; ClassNotFoundException just
        // moves on to the next probe.
        try
        {
            Class.forName("com.samsung.util.AudioClip");
            platform = "Samsung-generic";
        }
        catch (ClassNotFoundException e)
        {
            try
            {
                Class.forName("com.samsung.util.Vibration");
                platform = "Samsung-generic";
            }
            catch (ClassNotFoundException e2)
            {
            }
        }
        try
        {
            Class.forName("com.mot.iden.customercare.CustomerCare");
            platform = "iden";
        }
        catch (ClassNotFoundException e)
        {
            try
            {
                Class.forName("com.mot.iden.util.Base64");
                platform = "iden";
            }
            catch (ClassNotFoundException e2)
            {
            }
        }

        // With no platform property and no vendor class found, the name defaults to "Motorola",
        // which the Moto branch below then extends.
        if (platform == null)
        {
            platform = "Motorola";
        }

        if (platform.startsWith("j2me"))
        {
            // Emulator models are returned unchanged, skipping every later check.
            if (model != null && model.startsWith("wtk-emulator"))
            {
                String emuModel = model;
                return model;
            }

            if (model != null && deviceSoftwareVersion != null)
            {
                platform = "Motorola";
            }
            else
            {
                String fullHostName;
                // The EZX name returns early, so the LG and BlackBerry checks never apply to it,
                // yet it still contains Moto for KeyManager; the host name, or the model when
                // present, is appended unless it contains "(none)".
                if ((fullHostName = System.getProperty("microedition.hostname")) != null)
                {
                    String ezxPlatform = "Motorola-EZX";
                    if (model != null)
                    {
                        fullHostName = model;
                    }
                    if (fullHostName.indexOf("(none)") < 0)
                    {
                        ezxPlatform = new StringBuffer().append(ezxPlatform).append("/").append(fullHostName).toString();
                    }
                    return ezxPlatform;
                }
            }
        }
        // Builds "Motorola-" plus the model and "//" plus the software version, taking the model
        // from funlights.product when device.model is missing; each part is skipped when its
        // property is absent.
        if (platform.startsWith("Moto"))
        {
            if (model == null)
            {
                model = System.getProperty("funlights.product");
            }
            if (model != null)
            {
                platform = new StringBuffer().append("Motorola-").append(model).toString();
            }
            String softwareVersion;
            if ((softwareVersion = System.getProperty("device.software.version")) != null)
            {
                platform = new StringBuffer().append(platform).append("//").append(softwareVersion).toString();
            }
        }
        try
        {
            Class.forName("mmpp.media.MediaPlayer");
            platform = "LG";
        }
        catch (ClassNotFoundException e)
        {
            try
            {
                Class.forName("mmpp.phone.Phone");
                platform = "LG";
            }
            catch (ClassNotFoundException e2)
            {
                try
                {
                    Class.forName("mmpp.lang.MathFP");
                    platform = "LG";
                }
                catch (ClassNotFoundException e3)
                {
                    try
                    {
                        Class.forName("mmpp.media.BackLight");
                        platform = "LG";
                    }
                    catch (ClassNotFoundException e4)
                    {
                    }
                }
            }
        }
        // Any name containing BlackBerry or RIM Wireless becomes exactly "BlackBerry", the value
        // KeyManager compares with equals.
        if (platform.indexOf("BlackBerry") != -1 || platform.indexOf("RIM Wireless") != -1)
        {
            platform = "BlackBerry";
        }
        return platform;
    }

    /**
     * Created during class initialization, after every static field declared above it.
     */
    private static final Director instance = new Director();

    private static final Stack sceneStack = new Stack();

    public static final Director getInstance()
    {
        return instance;
    }
}
