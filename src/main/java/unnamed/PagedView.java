/*
 * Clipped scrolling container whose children move as the view's own location shifts by a content
 * offset. Touch drags and held keys change contentOffset; each draw clamps it, moves location by
 * the change since the last applied offset kept in scrollOffset, and derives the current page. In
 * paged mode goToPage animates to a page boundary, then PageSnapCallback hands that position back
 * to contentOffset. visit clips children to the view's rectangle and, when paged horizontally,
 * draws page indicator dots.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PagedView extends Component
{
    private PageListener listener;

    /**
     * Overwritten in the constructor with a twentieth of the screen width, e.g. 12 pixels on a 240
     * pixel wide screen.
     */
    private int dragThreshold = 15;
    private boolean paged = false;
    private boolean autoScrolling = true;
    public boolean verticalScroll = false;
    public boolean horizontalScroll = true;
    private boolean dragging = false;
    private boolean pendingSnap = true;
    private int pageCount = 1;
    /**
     * Pages are numbered from 1; the value stays 0 until the first draw computes it.
     */
    private int currentPage = 0;

    private Point indicatorPosition = Point.of(AppUtil.screenWidth / 2,
                                               AppUtil.screenHeight - 20);
    /**
     * contentSize is the full scrollable extent, contentOffset the wanted offset, and scrollOffset
     * the offset draw has already added to location.
     */
    public final Point contentSize = new Point();
    public final Point contentOffset = new Point();
    protected final Point scrollOffset = new Point();

    /**
     * Last touch point whose movement was applied; moves below the drag threshold accumulate
     * against it.
     */
    private Point lastPoint = Point.of(-1, -1);
    /**
     * -1 marks that no frame has been timed yet, so the first auto-scroll step uses a delta of 1.
     */
    private long lastFrameTime = -1L;
    /**
     * Set by key presses on BlackBerry and cleared by the next draw after one scroll step.
     */
    private boolean downHeld = false;
    private boolean upHeld = false;
    private boolean rightHeld = false;
    private boolean leftHeld = false;

    public PagedView(int width, int height, boolean paged,
                     PageListener listener)
    {
        setPosition(0, 0);

        this.width = width;
        this.height = height;

        this.paged = false;
        this.listener = null;
        dragThreshold = AppUtil.screenWidth / 20;
    }

    public final void setPaged(boolean paged)
    {
        this.paged = paged;
    }

    /**
     * Tests the point against the view's scaled rectangle, edges included; false whenever touch is
     * disabled.
     */
    private boolean isPointerOnPage(Point point)
    {
        if (touchEnabled)
        {
            int width = (int) (this.width * scaleFactor.x);
            int height = (int) (this.height * scaleFactor.y);

            getWorldPosition(screenPosition);

            // Alignment is a percentage: 50 subtracts width / 2, 30 subtracts width * 30 / 100.
            screenPosition.x -= anchorPoint.x == 0 ? 0 : width * anchorPoint.x / 100;
            screenPosition.y -= anchorPoint.y == 0 ? 0 : height * anchorPoint.y / 100;

            // draw has already moved location by scrollOffset, so subtracting it tests against the
            // view's unscrolled frame.
            screenPosition.x -= scrollOffset.x;
            screenPosition.y -= scrollOffset.y;

            if (screenPosition.x > point.x)
            {
                return false;
            }

            if (screenPosition.y > point.y)
            {
                return false;
            }

            if (screenPosition.y + height < point.y)
            {
                return false;
            }

            if (screenPosition.x + width < point.x)
            {
                return false;
            }

            return true;
        }

        return false;
    }

    public final boolean onKeyPressed(int keyCode)
    {
        if (listener != null)
        {
            if (keyCode == KeyManager.keyDigit5
                    || keyCode == KeyManager.keyClear)
            {
                return true;
            }
        }

        // On BlackBerry the soft, fire and alt keys and digits 2, 8, 4 and 6 also set held flags,
        // which draw turns into one scroll step.
        if (Director.getInstance().platform.equals("BlackBerry"))
        {
            if (keyCode == KeyManager.keyLeftSoft
                    || keyCode == KeyManager.keyDigit2)
            {
                upHeld = true;
            }
            else if (keyCode == KeyManager.keyRightSoft
                    || keyCode == KeyManager.keyDigit8)
            {
                downHeld = true;
            }
            else if (keyCode == KeyManager.keyFire
                    || keyCode == KeyManager.keyDigit4)
            {
                rightHeld = true;
            }
            else if (keyCode == KeyManager.keyAlt
                    || keyCode == KeyManager.keyDigit6)
            {
                leftHeld = true;
            }
        }

        // With auto-scrolling the soft keys are consumed here because draw polls them itself.
        if (autoScrolling && (keyCode == KeyManager.keyLeftSoft
                || keyCode == KeyManager.keyRightSoft))
        {
            return true;
        }

        // Fire or 4 goes back a page and alt or 6 forward when paged; goToPage ignores a target
        // outside 1..pageCount.
        if (keyCode == KeyManager.keyFire || keyCode == KeyManager.keyDigit4)
        {
            if (paged)
            {
                goToPage(currentPage - 1);
            }

            if (paged || autoScrolling)
            {
                return true;
            }
        }
        else if (keyCode == KeyManager.keyAlt
                || keyCode == KeyManager.keyDigit6)
        {
            if (paged)
            {
                goToPage(currentPage + 1);
            }

            if (paged || autoScrolling)
            {
                return true;
            }
        }

        return super.onKeyPressed(keyCode);
    }

    public final boolean onTouchBegan(Hit touch)
    {
        if (isPointerOnPage(touch.origin))
        {
            pendingSnap = true;
            lastPoint.copy(touch.origin);
            return true;
        }

        return false;
    }

    /**
     * Each axis delta is scaled by 1.5 as delta plus delta >> 1, e.g. 10 gives 15 and -3 gives -5
     * since the shift rounds down; a drag starts once either exceeds dragThreshold.
     */
    public final void onTouchMoved(Hit touch)
    {
        int line1 = touch.origin.x - lastPoint.x;
        int line2 = line1 >> 1;
        int x = line1 + line2;

        line1 = touch.origin.y - lastPoint.y;
        line2 = line1 >> 1;
        int y = line1 + line2;

        if (isPointerOnPage(touch.origin)
                && (dragging || Math.abs(x) > dragThreshold
                        || Math.abs(y) > dragThreshold))
        {
            dragging = true;

            if (horizontalScroll)
            {
                contentOffset.x += x;
            }

            if (verticalScroll)
            {
                contentOffset.y += y;
            }

            lastPoint.copy(touch.origin);
        }
    }

    public final void onTouchEnded(Hit touch)
    {
        // The last movement counts only if a drag was under way and the release lies inside the
        // view.
        if (dragging && isPointerOnPage(touch.origin))
        {
            int line1 = touch.origin.x - lastPoint.x;
            int line2 = line1 >> 1;
            int x = line1 + line2;

            line1 = touch.origin.y - lastPoint.y;
            line2 = line1 >> 1;
            int y = line1 + line2;

            if (horizontalScroll)
            {
                contentOffset.x += x;
            }

            if (verticalScroll)
            {
                contentOffset.y += y;
            }
        }

        // Snaps to the page nearest the centre of the view; this uses the same formula as draw.
        if (paged)
        {
            // Example: width 240, three pages and contentSize.x 720 give a half page of 120;
            // scrollOffset.x -240 yields (240 + 120) / 120 / 2 + 1 = 2.
            goToPage(contentSize.x < pageCount << 1 ? 1 : (-scrollOffset.x + width / 2) / (contentSize.x / (pageCount << 1)) / 2 + 1);
        }

        dragging = false;
    }

    public final void onEnter()
    {
        TouchDispatcher.getInstance();
        TouchDispatcher.addListener(this);

        KeyManager.getInstance();
        KeyManager.addListener(this);
        super.onEnter();
    }

    public final void onExit()
    {
        TouchDispatcher.getInstance();
        TouchDispatcher.removeListener(this);

        KeyManager.getInstance();
        KeyManager.removeListener(this);
        super.onExit();
    }

    /**
     * Page n sits at contentOffset.x = -(n - 1) * width, e.g. page 3 at width 240 is -480.
     * Out-of-range targets and a page already at that offset start no animation; otherwise running
     * actions stop and a 200 move to that x is followed by PageSnapCallback.
     */
    private void goToPage(int targetPage)
    {
        if (targetPage <= 0 || targetPage > pageCount)
        {
            return;
        }

        currentPage = targetPage;
        int newX = (targetPage - 1) * width;

        if (contentOffset.x != -newX)
        {
            stopAllActions();

            PageSnapCallback callback = new PageSnapCallback(this);
            runAction(SequenceAction.create(new Behavior[] {
                    MoveToAction.create(Point.of(-newX, 0), 200L),
                    CallbackAction.create(callback,
                                          Point.of(-newX, 0))
            }));
        }
    }

    /**
     * Builds the clip from the scaled, anchored and unscrolled position, flipping y and
     * subtracting the height to reach the top edge Graphics expects, so children draw only inside
     * the view.
     */
    public final void visit(Graphics g, long deltaTime, boolean isChild, boolean isTop)
    {
        int width = (int) (this.width * scaleFactor.x);
        int height = (int) (this.height * scaleFactor.y);

        getWorldPosition(screenPosition);

        screenPosition.x -= anchorPoint.x == 0 ? 0 : width * anchorPoint.x / 100;
        screenPosition.y -= anchorPoint.y == 0 ? 0 : height * anchorPoint.y / 100;
        screenPosition.x -= scrollOffset.x;
        screenPosition.y -= scrollOffset.y;
        screenPosition.y = -screenPosition.y;
        screenPosition.y -= this.height;

        AppUtil.applyClip(g, screenPosition.x, screenPosition.y, width, height);
        AppUtil.saveClip();

        super.visit(g, deltaTime, isChild, isTop);

        AppUtil.disableClip();

        // Dots are 16 pixels apart around screen centre, e.g. three pages on a 240 pixel screen
        // give outlines at x 100, 116 and 132, and page 2 fills the one at 116.
        if (paged && horizontalScroll)
        {
            int indY = -indicatorPosition.y;
            int indX = indicatorPosition.x;
            AppUtil.applyClip(g, 0, -AppUtil.screenHeight,
                            AppUtil.screenWidth, AppUtil.screenHeight);
            g.setColor(0xffffff);
            g.fillRoundRect(indX - (pageCount / 2 << 4) + (currentPage - 1)
                    * 16 - 4, indY, 8, 8, 8, 8);
            g.setColor(0);

            for (int i = 0; i < pageCount; ++i)
            {
                int dx = AppUtil.screenWidth / 2 - (pageCount / 2 << 4)
                        + i * 16 - 4;
                g.drawRoundRect(dx, indY, 8, 8, 8, 8);
            }

            g.drawString(" ", 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Runs each frame; each step builds on the scrollOffset left by the previous one.
     */
    public final void draw(Graphics g)
    {
        if (autoScrolling)
        {
            int frameDelta = 1;

            if (lastFrameTime != -1L)
            {
                // Time since the previous frame in Director.lastUpdateTime's units; the offset
                // moves frameDelta / 10 per frame, e.g. 50 gives 5.
                frameDelta = (int) (Director.lastUpdateTime - lastFrameTime);
            }

            lastFrameTime = Director.lastUpdateTime;

            if (lastFrameTime < 10L)
            {
                lastFrameTime = 10L;
            }

            if (KeyManager.getInstance().isPressed(KeyManager.keyLeftSoft)
                    || upHeld)
            {
                contentOffset.y -= frameDelta / 10;
            }
            else if (KeyManager.getInstance().isPressed(KeyManager.keyRightSoft)
                    || downHeld)
            {
                contentOffset.y += frameDelta / 10;
            }

            if (!paged)
            {
                if (KeyManager.getInstance().isPressed(KeyManager.keyFire)
                        || rightHeld)
                {
                    contentOffset.x += frameDelta / 10;
                }
                else if (KeyManager.getInstance().isPressed(KeyManager.keyAlt)
                        || leftHeld)
                {
                    contentOffset.x -= frameDelta / 10;
                }
            }

            leftHeld = false;
            rightHeld = false;
            upHeld = false;
            downHeld = false;
        }

        // test x bound
        if (contentOffset.x > 0 || contentSize.x <= width)
        {
            // left bound
            contentOffset.x = 0;
        }
        else
        {
            // x ranges from -(contentSize.x - width) to 0, e.g. -480..0 for content 720 wide in a
            // 240 view; content no wider than the view stays at 0.
            if (contentOffset.x < -(contentSize.x - width))
            {
                // right bound
                contentOffset.x = -(contentSize.x - width);
            }
        }

        // y runs the other way, from 0 up to contentSize.y - height.
        if (contentOffset.y < 0 || contentSize.y <= height)
        {
            // lower limit
            contentOffset.y = 0;
        }
        else
        {
            if (contentOffset.y > contentSize.y - height)
            {
                // upper limit
                contentOffset.y = contentSize.y - height;
            }
        }

        // Only the change since the last applied offset is added, so location is not shifted again
        // each frame; e.g. scrollOffset.x -100 and contentOffset.x -130 move location.x by -30.
        location.x += -scrollOffset.x + contentOffset.x;
        location.y += -scrollOffset.y + contentOffset.y;
        scrollOffset.copy(contentOffset);
        // Content narrower than 2 * pageCount has a zero half page width and stays on page 1; the
        // result is clamped to 1..pageCount.
        currentPage = contentSize.x < pageCount << 1 ? 1 : (-scrollOffset.x + width / 2) / (contentSize.x / (pageCount << 1)) / 2 + 1;

        if (currentPage > pageCount)
        {
            currentPage = pageCount;
        }

        if (currentPage <= 0)
        {
            currentPage = 1;
        }
    }
}
