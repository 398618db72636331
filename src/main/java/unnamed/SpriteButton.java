/*
 * Touch button drawn with one of three Sprite2D images: disabled when not enabled, pressed when
 * highlighted, normal otherwise. draw pushes the button's parent, position, anchor, alpha,
 * rotation and scale into the chosen sprite and lets it draw. Touch handling matches LabelButton's
 * except that a release fires whenever the button is still highlighted, which onTouchMoved clears
 * once the finger leaves the bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteButton extends Control {

	
	public Sprite2D normalImage=null;
	public Sprite2D pressedImage=null;
	private Sprite2D disabledImage=null;
	public static SpriteButton create(Sprite2D spriteNormal,Sprite2D spritePressed,Sprite2D spriteDisabled,Component target){
		return new SpriteButton(spriteNormal,spritePressed,spriteDisabled,target);
	}
	private SpriteButton(Sprite2D spriteNormal,Sprite2D spritePressed,Sprite2D spriteDisabled,Component target){
		normalImage=spriteNormal;
		if(spritePressed==null){
			// A missing pressed or disabled image falls back to a copy of the normal sprite, so
			// draw always has an image to use.
			spritePressed=(Sprite2D)spriteNormal.copy();
		}
		pressedImage=spritePressed;
		if(spriteDisabled==null){
			spriteDisabled=(Sprite2D)spriteNormal.copy();
		}
		disabledImage=spriteDisabled;
		this.target=target;
		width=spriteNormal.width;
		height=spriteNormal.height;
	}
	private boolean hitTest(Point d){
		// The hit box uses the pressed image's frame size times the scale, so it can differ from
		// width and height.
		SpriteFrame frame=pressedImage.texture;
		int w2=(int)(frame.bounds.size.width*scaleFactor.x);
		int h2=(int)(frame.bounds.size.height*scaleFactor.y);
		getWorldPosition(screenPosition);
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
		if(!paused&&enabled&&renderingEnabled&&highlighted){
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
		Sprite2D image;
		if(!enabled){
			image=disabledImage;
		}else if(!highlighted){
			image=normalImage;
		}else{
			image=pressedImage;
		}
		width=image.width;
		height=image.height;
		image.ignoreAnchor=ignoreAnchor;
		image.useAnchor=useAnchor;
		image.renderingEnabled=renderingEnabled;
		image.parentNode=parentNode;
	
		// The top byte of color becomes the alpha, read unsigned: 0xFFFFFFFF gives 255.
		image.setAlpha(color>>>24);
		image.setAnchorPoint(anchorPoint);
		image.setPosition(location);
		image.setRotation(rotation);
		FloatPoint scale=scaleFactor;
		image.scaleFactor.x=scale.x;
		image.scaleFactor.y=scale.y;
		image.draw(p);
	}

}
