/*
 * Holds Control children as a menu driven by touch and keys. A touch goes to the first child whose
 * onTouchBegan accepts it, kept as activeChild so the release reaches only that child. When
 * wrapAround is set from the settings bit with value 4, keys move selectedIndex cyclically past
 * hidden or disabled children or activate the selected one, and visit highlights that child before
 * drawing. onEnter and onExit register and unregister with both TouchDispatcher and KeyManager.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuGroup extends Component{
	private Component activeChild=null;
	private int selectedIndex=0;
	public boolean wrapAround=(AppUtil.settings&4L)!=0;
	// Written by RaceScreen (false on touch devices); nothing reads it.
	public boolean enabled=true;
	public static final MenuGroup create(Control[] controls){
		return new MenuGroup(controls);
	}
	public MenuGroup(Control[] controls){
		for(int i=0;i<controls.length;i++){
			addChild(controls[i]);
		}
		// If the first child is disabled, the search steps forward cyclically to the next shown
		// and enabled child, stopping back at the start when none qualifies; with three children
		// and the first two disabled it lands on index 2.
		if(!((Control)children.elementAt(selectedIndex)).enabled){
			int start=selectedIndex;
			do{
				selectedIndex++;
				if(selectedIndex>=children.size()){
					selectedIndex=0;
				}
				if(selectedIndex<0){
					selectedIndex=children.size()-1;
				}
			}while((!((Component)children.elementAt(selectedIndex)).renderingEnabled||
					!((Control)children.elementAt(selectedIndex)).enabled)&&selectedIndex!=start);
		}
		
		
	}
	public MenuGroup(){}
	
	public final boolean onTouchBegan(Hit d) {
		activeChild=null;
		// Every child's highlight is cleared first; children that are not Controls are skipped
		// through the caught ClassCastException, and only the first accepting child becomes
		// active.
		if(renderingEnabled)for(int i=0;i<children.size();i++){
			try{
				Control c=(Control)children.elementAt(i);
				c.highlighted=false;
				if(activeChild==null&&c.onTouchBegan(d)){
					activeChild=c;
				}
			}catch(ClassCastException e){}
		}
		return activeChild!=null?true:false;
	}

	public final void onTouchEnded(Hit d) {
		if(activeChild!=null){
			activeChild.onTouchEnded(d);
		}
		activeChild=null;
	}

	public final void onTouchMoved(Hit d) {
		activeChild=null;
		// Moves re-run onTouchBegan on every child, so the highlight follows the finger: with
		// LabelButton or SpriteButton children, a touch that starts on one and lifts on another
		// fires the second.
		if(renderingEnabled)for(int i=0;i<children.size();i++){
			try{
				Control c=(Control)children.elementAt(i);
				c.highlighted=false;
				if(activeChild==null&&c.onTouchBegan(d)){
					activeChild=c;
				}
			}catch(ClassCastException e){}
		}
	}
	
	public final void onEnter() {
		TouchDispatcher.getInstance();
		TouchDispatcher.addListener(this);
		KeyManager.getInstance();
		KeyManager.addListener(this);
		
	}

	public final void onExit() {
		TouchDispatcher.getInstance();
		TouchDispatcher.removeListener(this);
		KeyManager.getInstance();
		KeyManager.removeListener(this);
		
	}
	
	public final boolean onKeyPressed(int key) {
		
		// Keys are ignored while paused or hidden.
		if(paused||!renderingEnabled){
			return false;
		}
		if(wrapAround){
			int start=selectedIndex;
			// Both directions stop once they come back to start, so with nothing selectable the
			// selection stays put.
			if((key==KeyManager.keyRightSoft||key==KeyManager.keyAlt
						||key==KeyManager.keyDigit8||key==KeyManager.keyDigit6)){
				do{
					selectedIndex++;
					if(selectedIndex>=children.size()){
						selectedIndex=0;
					}
					if(selectedIndex<0){
						selectedIndex=children.size()-1;
					}
				}while((!((Component)children.elementAt(selectedIndex)).renderingEnabled||
						!((Control)children.elementAt(selectedIndex)).enabled)&&selectedIndex!=start);
				return true;
				}else if((key==KeyManager.keyLeftSoft||key==KeyManager.keyFire
						||key==KeyManager.keyDigit2||key==KeyManager.keyDigit4)){
				
					do{
						selectedIndex--;
						if(selectedIndex>=children.size()){
							selectedIndex=0;
						}
						if(selectedIndex<0){
							selectedIndex=children.size()-1;
						}
					}while((!((Component)children.elementAt(selectedIndex)).renderingEnabled||
							!((Control)children.elementAt(selectedIndex)).enabled)&&selectedIndex!=start);
						return true;
					}else if(key==KeyManager.keyClear||key==KeyManager.keyDigit5||
							key==KeyManager.keyMenuLeft){
						((Control)children.elementAt(selectedIndex)).notifyTarget();
						return true;
					}
					
		}
		return false;
	}
	
	public final void visit(Graphics p,long currentTime,boolean checkTouch,boolean drawLater){
			int size=children.size();
			for(int i=size;i-->0;){
				((Component)children.elementAt(i)).savedIgnoreAnchor=savedIgnoreAnchor;
			}
		// Keyboard highlighting applies only when no touch is active; the index is pulled back
		// into range, a disabled selection steps forward one place only, and the child is
		// highlighted only if it is enabled.
		if(activeChild==null&&checkTouch&&renderingEnabled&&wrapAround&&size>0){
			if(selectedIndex>=size){
				selectedIndex=0;
			}
			if(selectedIndex<0){
				selectedIndex=size-1;
			}
			if(!((Control)children.elementAt(selectedIndex)).enabled){
				selectedIndex++;
				if(selectedIndex>=size){
					selectedIndex=0;
				}
			}
			for(int i=size;i-->0;){
				((Control)children.elementAt(i)).highlighted=false;
			}
			if(((Control)children.elementAt(selectedIndex)).enabled){
				((Control)children.elementAt(selectedIndex)).highlighted=true;
			}
		}
		super.visit(p, currentTime, checkTouch, drawLater);
	}
	

}
