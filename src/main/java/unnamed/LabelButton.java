/*
 * Wraps a BitmapFont, added as its child, as a touch button. A touch that begins inside the
 * label's scaled bounds highlights it, moves re-test the hit, and a release still inside while
 * highlighted calls notifyTarget. draw paints nothing itself; it syncs anchor settings and size
 * into the label and sets its case and color from the state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelButton extends Control{
	private BitmapFont label=null;
	private boolean uppercase=true;
	private int upperColor=0xFFFFFF66;
	private int lowerColor=0xFFFFFFFF;
	public static LabelButton create(BitmapFont label,Component target){
		return new LabelButton(label,target);
	}
	private LabelButton(BitmapFont label,Component target){
		this.label=label;
		this.target=target;
		this.label.ignoreAnchor=ignoreAnchor;
		this.label.useAnchor=useAnchor;
		height=label.height;
		width=label.width;
		this.label.setAnchorPoint(anchorPoint);
		addChild(label);
	}
	private boolean hitTest(Point d){
		int w2=(int)(label.width*scaleFactor.x);
		int h2=(int)(label.height*scaleFactor.y);
		getWorldPosition(screenPosition);
		// Anchor is a percent applied as a divisor and the box is inclusive on every edge: anchor
		// 50 on a 100 px label shifts it 50.
		screenPosition.x-=anchorPoint.x==0?0:w2/(100/anchorPoint.x);
		screenPosition.y-=anchorPoint.y==0?0:h2/(100/anchorPoint.y);
		if(screenPosition.x<=d.x&&screenPosition.y<=d.y&&
					screenPosition.y+h2>=d.y&&screenPosition.x+w2>=d.x){
				return true;
		}
		return false;
	}
	
	public final boolean onTouchBegan(Hit d) {
		if(paused){
			return false;
		}
		if(enabled&&renderingEnabled&&hitTest(d.origin)){
			highlighted=true;
			return true;
		}
		return false;
	}

	public final void onTouchEnded(Hit d) {
		if(!paused&&enabled&&renderingEnabled&&hitTest(d.origin)&&highlighted){
			notifyTarget();
		}
		highlighted=false;
		
	}

	public final void onTouchMoved(Hit d) {
		if(!paused){
			highlighted=(enabled&&renderingEnabled&&hitTest(d.origin));
		}
		
	}
	

	public final void draw(Graphics p) {
		label.ignoreAnchor=ignoreAnchor;
		label.useAnchor=useAnchor;
		width=label.width;
		height=label.height;
		
		label.setAnchorPoint(anchorPoint);
		if(!enabled){
			// With uppercase set, disabled and highlighted states show upper-case text in
			// upperColor and the normal state lower case in lowerColor; the label relayouts only
			// when the case actually changes.
			label.setText(uppercase?label.text.toUpperCase():label.text);
			label.textColor=uppercase?upperColor:lowerColor;
		}else if(!highlighted){
			label.setText(uppercase?label.text.toLowerCase():label.text);
			label.textColor=uppercase?lowerColor:upperColor;
		}else{
			label.setText(uppercase?label.text.toUpperCase():label.text);
			label.textColor=uppercase?upperColor:lowerColor;
		}
		
	}
	public final void setText(String text){
		label.setText(text);
	}
	
}
