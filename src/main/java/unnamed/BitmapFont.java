/*
 * Lays out and draws text with a bitmap glyph font, wrapping it to maxWidth, and hands everything
 * to a bold TtfLabel when no font file is given or loading throws. The constructor loads the font,
 * sets maxWidth to the screen width and calls setText, whose layout fills lines and sets width and
 * height. setLineSpacing and setMaxWidth relayout only when the value changes. draw looks up each
 * character's glyph metrics with a reused key and blits that cell of the shared glyph image; in
 * fallback mode layout and draw forward text and placement to the TtfLabel and copy its size back.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont extends Component {
	public int alignment=-1;
	String text="";
	private final Vector lines=new Vector(10,5);
	private BMFont font=null;
	private int lineSpacing=4;
	private int lineHeight=0;
	
	/**
	 * Reused as the lookup key for every glyph in draw; its code is overwritten before each
	 * glyphs.get.
	 */
	private final KeyCode charBuffer=new KeyCode(0);
	private int maxWidth=Integer.MAX_VALUE;
	private TtfLabel ttfLabel;
	private boolean usingTtf=false;
	public int textColor=0xFFFFFFFF;
	public static final BitmapFont create(String text,String fontFile){
		return new BitmapFont(text,fontFile);
	}
	public BitmapFont(String text,String fontFile){
		if(fontFile!=null){
			try{
				font=BMFont.load(fontFile);
				lineHeight=font.measureHeight("AOIZX|1aoijx");
			}catch(Exception ex){
				// Any exception while loading or measuring switches to the TtfLabel; font may then
				// stay null, which layout and draw tolerate because they test usingTtf first.
				fallbackToTtf();
			}
		}else{
			fallbackToTtf();
		}
		maxWidth=AppUtil.screenWidth;
		setText(text);
	}
	public final void layout(){
		if(!usingTtf){
			lineHeight=font.measureHeight(text);
			String text2=text;
			BMFont font2=font;
			int width2=maxWidth;
			Vector vector=lines;
			vector.removeAllElements();
			// wrap the text into lines no wider than maxWidth
			if(text2!=null&&font2!=null){
				int check;
				if((check=text2.indexOf('\n'))==-1&&font2.measureWidth(text2)<width2){
					vector.addElement(text2);
				}else{
					char[] chars=text2.toCharArray();
					int size=chars.length;
					int lx=0;
					int batch=0;
					// lx is the running pixel width of the current line, rebuilt from the
					// carried-over characters after a break. With 10 px per character, width2 100
					// and "aaaa bbbbbbb", lx reaches 100 at index 9, past 96, so "aaaa bbbb" is
					// cut at its last space: "aaaa" is added and batch moves to 5, and the last
					// character then closes "bbbbbbb".
					for(int i=0;i<size;i++){
						if(lx==0&&batch<i){
							lx=font2.measureWidth(new String(chars,batch,i-batch));
						}
						lx+=font2.getAdvance(chars[i]);
						if(lx>width2-4||chars[i]=='\n'||i==size-1){
							boolean check2=chars[i]!='\n';
							if(i==size-1){i++;check2=false;}
							String string;
							string=new String(chars,batch,i-batch);
							if(check2){
								// With no space the line breaks hard before the overflowing
								// character, which starts the next line; otherwise the space is
								// dropped and the word after it carries over.
								if((check=string.lastIndexOf(' '))==-1){
									vector.addElement(string);
									batch=i;
								}else{
									string=new String(chars,batch,check);
									vector.addElement(string);
									batch=batch+check+1;
								}
							}else{
								vector.addElement(string);
								batch=i<size&&chars[i]=='\n'?i+1:i;
							}
							lx=0;
							}
						}
				}
			}
			width=Integer.MIN_VALUE;
			for(int i=0;i<lines.size();i++){
				int len=font.measureWidth((String)lines.elementAt(i));
				if(width<len){
					width=len;
				}
			}
			// Three lines of height 20 with spacing 4 give 3*24-4 = 68, since no spacing follows
			// the last line.
			height=lines.size()*(lineHeight+lineSpacing)-lineSpacing;
			
		}else{
			ttfLabel.setText(text);
			this.width=ttfLabel.width;
			this.height=ttfLabel.height;
		}
	}
	public final void setText(String text2){
		if(text2==null){
			return;
		}
		if(this.text==null||!this.text.equals(text2)){
			this.text=text2;
			layout();
		}
	}
	public final void setLineSpacing(int spacing){
		if(lineSpacing!=spacing){
			lineSpacing=spacing;
			layout();
		}
	}
	public final void setMaxWidth(int maxWidth2){
		if(maxWidth!=maxWidth2){
			maxWidth=maxWidth2;
			layout();
		}
	}
	public final String getText(){
		return text;
	}
	public final void setRotation(int degrees){
		AppUtil.logMessage("WARINING: CCLabelBMFont does not support rotation");
	}
	public final void fallbackToTtf(){
		if(!usingTtf){
			usingTtf=true;
			ttfLabel=TtfLabel.create(text);
			ttfLabel.setBold(true);
			width=ttfLabel.width;
			height=ttfLabel.height;
			
		}
	}

	public final void draw(Graphics p) {
		if(!usingTtf){
			p.setColor(color);
			int dx=0;
			int dy=0;
			Hashtable glyphs=font.glyphs;
			getWorldPosition(screenPosition);
			if(ignoreAnchor){
				// anchorPoint is in percent: anchor 50 on width 200 gives 200*50/100, a shift of
				// 100.
				screenPosition.x-=anchorPoint.x==0?0:
					width*anchorPoint.x/100;
				// With ignoreAnchor the y anchor counts from the bottom: anchor 0 puts the block's
				// bottom at the world y, 100 puts its top there, and 50 on a 40 px block puts the
				// top 20 above it.
				screenPosition.y=-(screenPosition.y+(anchorPoint.y==0?height:
					height-(height*anchorPoint.y/100)));
			}else{
				screenPosition.y=-screenPosition.y;
			}
			int ySize=lines.size();
			for(int i=0;i<ySize;i++){
				String line=(String)lines.elementAt(i);
				if(alignment==1){
					dx=(width-font.measureWidth(line))>>1;
				}else if(alignment==2){
					dx=(width-font.measureWidth(line));
				}
				int offset,strLen;
				GlyphMetrics metrics;
				for(offset=0,strLen=line.length();offset<strLen;offset++){
					char c=line.charAt(offset);
					KeyCode key=charBuffer;
					key.code=c;
					if((metrics=(GlyphMetrics)glyphs.get(key))==null){
						continue;
					}
					int dstX=screenPosition.x+dx+metrics.xOffset;
					int dstY=screenPosition.y+dy+metrics.yOffset;
					AppUtil.applyClip(p,dstX,dstY,metrics.width,metrics.height);
					// The clip limits drawing to the glyph's cell, and the whole glyph image is
					// offset by the cell's source x and y so that cell lands at dstX, dstY; 20 is
					// TOP|LEFT.
					p.drawImage(font.glyphImage,dstX-metrics.x,dstY-metrics.y,20);
					dx+=metrics.xAdvance;
				}
				dx=0;
				dy+=font.measureHeight(text)+lineSpacing;
			}
		}else{
			
			// Placement fields are assigned every frame, so the label shares this component's
			// location and anchorPoint objects, and its size is copied back so callers see it.
			ttfLabel.setText(text);
			ttfLabel.parentNode=parentNode;
			ttfLabel.location=location;
			ttfLabel.anchorPoint=anchorPoint;
			ttfLabel.useAnchor=useAnchor;
			ttfLabel.ignoreAnchor=ignoreAnchor;
			ttfLabel.alignment=alignment;
			ttfLabel.setMaxWidth(maxWidth);
			ttfLabel.textColor=textColor;
			width=ttfLabel.width;
			height=ttfLabel.height;
			ttfLabel.draw(p);
			
		}
	}
	

}
