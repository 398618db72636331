/*
 * Fills a scaled rectangle in fillColor|color at the world position, with the negated y marking
 * its bottom edge, and draws nothing when fillColor equals AppUtil.sampleColor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ColorBox extends Component{
	public int fillColor=0;
	public static ColorBox create(int w,int h,int c){
		return new ColorBox(w,h,c);
	}
	public ColorBox(int w,int h,int c){
		new Rect();
		fillColor=0;
		width=w;
		height=h;
		fillColor=c;
		setAnchorPoint(0,0);
	}
	public void draw(Graphics p) {
		if(fillColor==AppUtil.sampleColor){
			return;
		}else{
			getWorldPosition(screenPosition);
			int w2=(int)(width*scaleFactor.x);
			int h2=(int)(height*scaleFactor.y);
			if(ignoreAnchor){
				// Anchor is a percent applied as a divisor: anchor 50 with w2 80 shifts
				// 80/(100/50) = 40.
				screenPosition.x-=anchorPoint.x==0?0:w2/(100/anchorPoint.x);
				screenPosition.y-=anchorPoint.y==0?0:h2/(100/anchorPoint.y);
			}
			p.setColor(fillColor|color);
			AppUtil.applyClip(p, screenPosition.x,-screenPosition.y-h2, w2, h2);
			p.fillRect(screenPosition.x, -screenPosition.y-h2, w2, h2);
		}
		
		
	}
}
