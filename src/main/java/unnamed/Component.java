/*
 * Scene-graph node: each Component holds child nodes kept sorted by zOrder and a list of Behavior
 * actions. visit ticks the actions, draws the node and then visits each child in list order, so
 * children with a higher zOrder draw later. Removal is deferred: removeChild marks a child and
 * pushes it on a stack, and the parent's visit empties that stack after visiting its children.
 * onEnter runs down the subtree when a node joins the Director's current scene, onExit when a
 * child is removed, and pause and resume stop and restart actions. getWorldPosition sums locations
 * up the parent chain, stopping below the current scene.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Component {
	/**
	 * Kept in ascending zOrder by addChild; addChild may swap in a new list, so a reference to the
	 * old one goes stale.
	 */
	public Vector children;
	/**
	 * ARGB value; the default is 0xFF000000. In this class only zero matters: visit then draws
	 * neither this node nor its subtree.
	 */
	public int color;
	/**
	 * Children removed since the last purge; they stay in children until visit pops them after its
	 * child loop.
	 */
	private Stack removedChildren;
	/**
	 * Set by removeChild until the purge; while set the node is not drawn and a second removeChild
	 * is ignored.
	 */
	private boolean removed;
	boolean paused;
	/**
	 * Final scratch point that Sprite2D.draw fills through getWorldPosition on each draw.
	 */
	public final Point screenPosition;
	public int tag;
	public int width;
	public int height;
	/**
	 * When set, getWorldPosition also subtracts each ancestor's anchor offset.
	 */
	public boolean useAnchor;
	/**
	 * When set, Sprite2D.draw subtracts the node's own anchor offset from its position.
	 */
	public boolean ignoreAnchor;
	public int zOrder;
	int rotation;
	public FloatPoint scaleFactor;
	public Point location;
	public boolean renderingEnabled;
	public boolean savedIgnoreAnchor;
	/**
	 * Percent of width and height; the default 50,50 is the centre.
	 */
	public Point anchorPoint;
	public Component parentNode;
	/**
	 * Behaviors ticked by visit in list order and dropped once finished or failing.
	 */
	private Vector actions;
	public boolean touchEnabled = true;

	public Component() {
		this.children = new Vector(1, 5);
		this.color = -16777216;
		this.removedChildren = new Stack();
		this.removed = false;
		this.paused = false;
		this.screenPosition = new Point();
		this.tag = -1;
		this.useAnchor = false;
		this.ignoreAnchor = true;
		this.zOrder = -1;
		this.rotation = 0;
		this.scaleFactor = FloatPoint.of(1.0f, 1.0f);
		this.location = new Point();
		this.renderingEnabled = true;
		this.savedIgnoreAnchor = true;
		this.anchorPoint = Point.of(50, 50);
		this.parentNode = null;
		this.actions = new Vector(2, 1);
	}

	public void resume(final boolean b) {
		// paused holds the node: while set, visit ticks no action and the controls take no input.
		this.paused = false;
		// Actions restart from last to first; with b set, every descendant resumes the same way.
		int i = this.actions.size();
		while (i-- != 0) {
			((Behavior) this.actions.elementAt(i)).start();
		}
		if (b) {
			int j = this.children.size();
			while (j-- != 0) {
				((Component) this.children.elementAt(j)).resume(b);
			}
		}
	}

	public void pause(final boolean b) {
		this.paused = true;
		// Mirror of resume: actions stop and, with b set, the whole subtree is paused.
		int i = this.actions.size();
		while (i-- != 0) {
			((Behavior) this.actions.elementAt(i)).stop();
		}
		if (b) {
			int j = this.children.size();
			while (j-- != 0) {
				((Component) this.children.elementAt(j)).pause(b);
			}
		}
	}

	public void setRenderingEnabled(final boolean renderingEnabled) {
		this.renderingEnabled = renderingEnabled;
	}

	/**
	 * Refuses null, this node itself and any node that already has a parent, logging each case;
	 * otherwise it attaches the node, may run its onEnter, and re-sorts the children.
	 */
	public void addChild(final Component component) {
		if (component != null && component != this) {
			if (component.parentNode == null) {
				// Clearing the flag and taking the node off the pending stack stops a child that
				// was removed and re-added before the purge from being dropped; contains stops it
				// being listed twice.
				component.removed = false;
				this.removedChildren.removeElement(component);
				if (!this.children.contains(component)) {
					this.children.addElement(component);
				}
				component.parentNode = this;
				// The walk starts at this node, so onEnter runs once, and only when this node or
				// one of its ancestors is the current scene.
				for (Component component2 = component.parentNode; component2 != null; component2 = component2.parentNode) {
					if (Director.getInstance().currentScene.equals(component2)) {
						component.onEnter();
						break;
					}
				}
				Vector vector;
				// Lists of fewer than two need no sort and are kept as they are.
				if (this.children.size() < 2) {
					vector = this.children;
				} else {
					// The children are sorted into a fresh array that becomes a new ChildList. The
					// merge is stable, so a child whose zOrder equals others goes after them. E.g.
					// zOrders -1, 3 plus a new 0 give -1, 0, 3.
					final Vector children = this.children;
					final Component[] sorted = new Component[children.size()];
					children.copyInto(sorted);
					final Component[] buffer = new Component[sorted.length];
					System.arraycopy(sorted, 0, buffer, 0, buffer.length);
					mergeSortByZ(buffer, sorted, 0, sorted.length, 0);
					vector = new ChildList(0, sorted);
				}
				this.children = vector;
				return;
			}
			// Throws and catches at once only to print a stack trace beside the message.
			try {
				throw new Exception();
			} catch (Exception ex) {
				ex.printStackTrace();
				AppUtil.logMessage("addChild: the CCNode already has a parent");
				return;
			}
		}
		if (component == null) {
			AppUtil.logMessage("addChild: the CCNode is null");
		} else {
			AppUtil.logMessage("addChild: cannot add a node to itself");
		}
	}

	public void addChildAt(final Component component, final int zOrder) {
		if (component != null) {
			// zOrder is set before addChild so the sort places the node; it stays set even if
			// addChild refuses the node.
			component.zOrder = zOrder;
			this.addChild(component);
			return;
		}
		AppUtil.logMessage("addChild: the CCNode is null");
	}

	public final void removeFromParent(final boolean b) {
		// With a parent, removal always drops the node's actions; with no parent, only the actions
		// are cleared.
		if (this.parentNode != null) {
			this.parentNode.removeChild(this, true);
			return;
		}
		this.actions.removeAllElements();
	}

	public void removeChild(final Component component, final boolean b) {
		// Only a current child that is not already being removed is handled. The child gets onExit
		// and loses its parent at once, but stays listed until the parent's next visit purges it.
		if (component == null || component.parentNode != this || component.removed) {
			return;
		}
		component.onExit();
		if (b) {
			component.actions.removeAllElements();
		}
		this.removedChildren.push(component);
		component.parentNode = null;
		component.removed = true;
	}

	public final Component getChildByTag(final int n) {
		// Searched from last to first, so with duplicate tags the child with the highest zOrder
		// wins, or the latest added among equal zOrders.
		int size = this.children.size();
		while (size-- != 0) {
			final Component component;
			if ((component = (Component) this.children.elementAt(size)).tag == n) {
				return component;
			}
		}
		AppUtil.logMessage(new StringBuffer("getChildByTag cannot find a child with tag ").append(n).toString());
		return null;
	}

	public final void removeAllChildren(final boolean b) {
		// Children leave from last to first; each gets onExit and loses its actions.
		int size = this.children.size();
		while (size-- != 0) {
			// removeChild marks the child removed for the deferred purge. The flag is reset at
			// once because the list is cleared directly and the stack is emptied below.
			this.removeChild((Component) this.children.elementAt(size), true);
			((Component) this.children.elementAt(size)).removed = false;
		}
		this.children.removeAllElements();
		this.removedChildren.removeAllElements();
	}

	public final void setAnchorPoint(final Point point) {
		this.setAnchorPoint(point.x, point.y);
	}

	public void setAnchorPoint(final int x, final int y) {
		this.anchorPoint.x = x;
		this.anchorPoint.y = y;
	}

	/**
	 * Replaces the whole colour: the alpha comes from the low byte of n and the RGB is zero.
	 * setAlpha(128) gives 0x80000000; setAlpha(0) gives 0, which hides the node and its subtree in
	 * visit.
	 */
	public void setAlpha(final int n) {
		this.color = n << 24;
	}

	public final void setPosition(final Point point) {
		this.setPosition(point.x, point.y);
	}

	public void setPosition(final int x, final int y) {
		this.location.x = x;
		this.location.y = y;
	}

	public void setRotation(final int rotation) {
		this.rotation = rotation;
	}

	public final int getActionCount() {
		return this.actions.size();
	}

	public final void runAction(final Behavior behavior) {
		if (this.paused) {
			behavior.start();
		}
		// Appended, so actions tick in the order they were run.
		this.actions.addElement(behavior);
	}

	public final void stopAllActions() {
		this.actions.removeAllElements();
	}

	public void draw(final Graphics graphics) {
	}

	/**
	 * n is passed to each action's update. b says whether the parent may draw, and b2 whether this
	 * node draws itself; children always get b2 true and this node's drawable state as b.
	 */
	public void visit(final Graphics graphics, final long n, final boolean b, final boolean b2) {
		if (!this.paused) {
			for (int i = 0; i < this.actions.size(); ++i) {
				Behavior behavior = null;
				try {
					if ((behavior = (Behavior) this.actions.elementAt(i)) != null) {
						behavior.update(this, n);
						if (behavior.finished) {
							this.actions.removeElement(behavior);
						}
					}
				} catch (Exception ex) {
					// A failing action is logged and dropped so it is not updated again; on
					// OutOfMemoryError the action is dropped and a collection is requested.
					if (behavior != null) {
						AppUtil.logMessage(new StringBuffer().append("CCNode: Action update failed ").append(behavior.toString()).append("(").append(ex.toString()).append(")").toString());
					}
					this.actions.removeElement(behavior);
				} catch (OutOfMemoryError outOfMemoryError) {
					if (behavior != null) {
						AppUtil.logMessage(new StringBuffer("Out of memory (f:").append(Runtime.getRuntime().freeMemory()).append(" t:").append(Runtime.getRuntime().totalMemory()).append(") ").append(behavior.toString()).toString());
						this.actions.removeElement(behavior);
					}
					System.gc();
				}
			}
		}
		// The node is drawable only if rendering is on, its colour is nonzero, its parent was
		// drawable and no removal is pending. Children inherit this flag, though their actions
		// still tick.
		final boolean b3 = (this.renderingEnabled && this.color != 0 && b) && !this.removed;
		if (b3 && b2) {
			try {
				this.draw(graphics);
			} catch (Exception ex2) {
				AppUtil.logMessage(new StringBuffer("CCNode: Draw self (").append(this.toString()).append(") failed: ").append(ex2.toString()).toString());
			}
		}
		final int size;
		// size is read once; if the children shrink during the loop, elementAt throws and the loop
		// ends.
		if ((size = this.children.size()) > 0) {
			for (int j = 0; j < size; ++j) {
				Component component = null;
				try {
					(component = (Component) this.children.elementAt(j)).visit(graphics, n, b3, true);
				} catch (ArrayIndexOutOfBoundsException ex3) {
					break;
				} catch (Exception ex4) {
					if (component != null) {
						AppUtil.logMessage(new StringBuffer("CCNode: Drawing child(").append(component.toString()).append(") failed: ").append(ex4.toString()).toString());
					}
				}
			}
			// Pending removals are purged only after all children have been visited, and their
			// flag is cleared so they can be added again.
			while (!this.removedChildren.empty()) {
				final Component component2 = (Component) this.removedChildren.pop();
				this.children.removeElement(component2);
				component2.removed = false;
			}
		}
	}

	public final void getWorldPosition(final Point point) {
		// Adds this node's location to every ancestor's, stopping below the current scene, whose
		// own location is left out.
		if (this.useAnchor) {
			point.x = this.location.x;
			point.y = this.location.y;
			final Scene currentScene = Director.getInstance().currentScene;
			for (Component node = this; node.parentNode != null && node.parentNode != currentScene; node = node.parentNode) {
				point.x += node.parentNode.location.x;
				point.y += node.parentNode.location.y;
				// Each ancestor with a nonzero anchor subtracts size / (100 / anchor). Width 60
				// with anchor 50 gives 60 / 2 = 30; anchor 30 gives 60 / 3 = 20, not 18, because
				// of integer division.
				if (node.parentNode.anchorPoint.x != 0 || node.parentNode.anchorPoint.y != 0) {
					if (node.parentNode.width > 0) {
						point.x -= ((node.parentNode.anchorPoint.x == 0) ? 0 : (node.parentNode.width / (100 / node.parentNode.anchorPoint.x)));
					}
					if (node.parentNode.height > 0) {
						point.y -= ((node.parentNode.anchorPoint.y == 0) ? 0 : (node.parentNode.height / (100 / node.parentNode.anchorPoint.y)));
					}
				}
			}
			return;
		}
		point.x = this.location.x;
		point.y = this.location.y;
		final Scene currentScene = Director.getInstance().currentScene;
		for (Component node = this; node.parentNode != null && node.parentNode != currentScene; node = node.parentNode) {
			point.x += node.parentNode.location.x;
			point.y += node.parentNode.location.y;
		}
	}

	static final void adjustYForFlag(final Point point) {
		// Adds one to y when settings bit 0x20 is set; Sprite2D.draw calls it after setting the
		// clip.
		if ((AppUtil.settings & 0x20L) != 0x0L) {
			++point.y;
		}
	}

	public boolean onTouchBegan(final Hit hit) {
		return false;
	}

	public void onTouchMoved(final Hit hit) {
	}

	public void onTouchEnded(final Hit hit) {
	}

	public boolean onKeyPressed(final int n) {
		return false;
	}

	public void onEnter() {
		// Children are copied first, because an onEnter that adds a child replaces this.children.
		// Entering runs from first to last, and onExit runs from last to first.
		final Component[] array = new Component[this.children.size()];
		this.children.copyInto(array);
		for (final Component component : array) {
			component.onEnter();
		}
	}

	public void onExit() {
		final Component[] array = new Component[this.children.size()];
		this.children.copyInto(array);
		int i = array.length;
		while (i-- != 0) {
			array[i].onExit();
		}
	}

	public void onItemSelected(final Component component) {
	}

	/**
	 * Frees what the subtree holds; Director calls it on a scene it discards.
	 */
	public void release() {
		// Children are released from last to first; the base node frees nothing of its own.
		int i = this.children.size();
		while (i-- != 0) {
			((Component) this.children.elementAt(i)).release();
		}
	}

	// Stable merge sort by zOrder on dest[low, high); source is the scratch copy shifted by offset.
	private static final void mergeSortByZ(final Component[] source, final Component[] dest, final int low, final int high, final int offset) {
		final int length = high - low;
		// Short ranges are insertion sorted in place in dest; the strict comparison never swaps
		// equal zOrders, which keeps the sort stable.
		if (length < 10) {
			for (int i = low; i < high; ++i) {
				for (int j = i; j > low && dest[j - 1].zOrder - dest[j].zOrder > 0; --j) {
					final Component component = dest[j];
					dest[j] = dest[j - 1];
					dest[j - 1] = component;
				}
			}
			return;
		}
		// Each half is sorted into source with the roles of the arrays swapped and the offset
		// negated; addChild passes offset 0, so both arrays use the same indices.
		final int sourceLow = low + offset;
		final int sourceHigh = high + offset;
		final int mid = sourceLow + sourceHigh >>> 1;
		mergeSortByZ(dest, source, sourceLow, mid, -offset);
		mergeSortByZ(dest, source, mid, sourceHigh, -offset);
		// If the left half's last zOrder is not above the right half's first, the halves are
		// already in order and are copied across whole.
		if (source[mid - 1].zOrder - source[mid].zOrder <= 0) {
			System.arraycopy(source, sourceLow, dest, low, length);
			return;
		}
		int left = sourceLow;
		int right = mid;
		for (int i = low; i < high; ++i) {
			// The right element is taken only when strictly smaller, so ties keep the order of the
			// left half.
			if (right < sourceHigh && (left >= mid || source[left].zOrder - source[right].zOrder > 0)) {
				dest[i] = source[right++];
			} else {
				dest[i] = source[left++];
			}
		}
	}

	/**
	 * The base node cannot be copied: it prints a message and returns null.
	 */
	public Component copy() {
		System.out.println("not implemented for this node yet");
		return null;
	}
}
