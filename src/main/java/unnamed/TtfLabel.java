/*
 * Lays out and draws wrapped text with a platform Font. setText, setBold and setMaxWidth call
 * layoutLines only on change; it splits the text with the same wrapping rules as BitmapFont,
 * reshapes or marks Arabic lines, then sets width and height. draw places the block from the world
 * position and anchor, aligns each line and, when bold, draws a black outline of four offset
 * copies beneath the text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TtfLabel extends Component{
	public int alignment=-1;
	private String text="";
	private final Vector lines=new Vector(10,5);
	private int maxWidth=Integer.MAX_VALUE;
	private int lineSpacing=4;
	private int lineHeight=0;
	private boolean bold=false;
	public int textColor=0;
	private int offset=0;
	private Font font=Font.getDefaultFont();
	public static final TtfLabel create(String text,Font font){
		TtfLabel ttf;
		ttf=new TtfLabel();
		ttf.font=font;
		ttf.maxWidth=AppUtil.screenWidth;
		ttf.setText(text);
		return ttf;
	}
	public static final TtfLabel create(String text){
		TtfLabel ttf;
		ttf=new TtfLabel();
		ttf.maxWidth=AppUtil.screenWidth;
		ttf.setText(text);
		return ttf;
	}
	public final void setBold(boolean bold2){
		if(bold!=bold2){
			bold=bold2;
			layoutLines();
		}
	}
	public final void setMaxWidth(int maxWidth2){
		if(maxWidth!=maxWidth2){
			maxWidth=maxWidth2;
			layoutLines();
		}
	}
	private void layoutLines(){
		lineHeight=font.getHeight();
		String text2=text;
		Font font2=font;
		int width2=maxWidth;
		int charSpacing=0;
		if(bold){
			charSpacing=2;
		}
		Vector vector=lines;
		// Bold narrows both the single-line limit and the wrap limit by 2: with maxWidth 240 a
		// single line must be under 238 px and wrapping starts past 234.
		int varint=(width2-=charSpacing);
		vector.removeAllElements();
		if(text2!=null&&font2!=null){
			int check;
			if((check=text2.indexOf('\n'))==-1&&font2.stringWidth(text2)<varint){
				vector.addElement(text2);
			}else{
				char[] chars=text2.toCharArray();
				int size=chars.length;
				int lx=0;
				int batch=0;
				for(int i=0;i<size;i++){
					if(lx==0&&batch<i){
						lx=font2.stringWidth(new String(chars,batch,i-batch));
					}
					lx+=font2.charWidth(chars[i]);
					if(lx>width2-4||chars[i]=='\n'||i==size-1){
						boolean check2=chars[i]!='\n';
						if(i==size-1){i++;check2=false;}
						String string;
						string=new String(chars,batch,i-batch);
						if(check2){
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
		//layout done
			
			if(AppUtil.containsArabic(text)){
				if(!AppUtil.supportsArabicText()){
					int size=lines.size();
					while(size--!=0){
						String line=(String)lines.elementAt(size);
						lines.setElementAt(ArabicShaper.shape(line), size);
					}
				}else{
					// lines starting with a non-Arabic character get a right-to-left mark
					int size=lines.size();
					char RLM='\u200F';
					while(size--!=0){
						String text=(String)lines.elementAt(size);
						if(text.length()>0){
							char checkChar=text.charAt(0);
							// Code points below 0x0621 include Latin letters, digits and spaces;
							// empty lines are left as they are.
							if(checkChar<0x0621){
								text=RLM+text;	
							}
							lines.setElementAt(text, size);
						
						}
					}
				}
			} 
			//arabic done
			width=Integer.MIN_VALUE;
			int size=lines.size();
			while(size--!=0){
				int len=font.stringWidth((String)lines.elementAt(size));
				if(width<len){
					width=len;
				}
			}
			height=(lineHeight+lineSpacing)*lines.size()-lineSpacing;
			// The bold outline reaches up to 2 px right of and below the plain text, so both sizes
			// grow by 2.
			if(bold&&width>0){
				width+=2;
				height+=2;
			}
	}
	public final void setText(String text2){
		if(!text.equals(text2)){
			{
				text=(text2);
				if(AppUtil.containsArabic(text)&&alignment==-1){
					// Arabic text with no alignment chosen becomes right-aligned before layout and
					// stays so for later text.
					alignment=2;
				}
				layoutLines();
		}}
	
	}
	public final String getText(){
		return text;
	}

	public final void setRotation(int degrees){
		AppUtil.logMessage("WARINING: CCLabelTTF does not support rotation");
	}
	public void draw(Graphics p) {
		p.setFont(font);
		p.setColor(textColor|color);
		
		
		getWorldPosition(screenPosition);
		int dx=0;
		int dy=0;

		int x=screenPosition.x;
		// World y marks the bottom edge; with ignoreAnchor, anchor 50 on a 40 px block moves it
		// down 20, and on a 200 px width moves it left 100.
		int y=-screenPosition.y-height;
		
		if(ignoreAnchor){
			x-=anchorPoint.x==0?0:
				width*anchorPoint.x/100;
			y+=anchorPoint.y==0?0:
				height*anchorPoint.y/100;
		}
		
		int ySize=lines.size();
		int dstX,dstY;
		
		// Resets the clip to the whole screen in the same negated y space, so clips left by
		// earlier drawing cannot cut the text.
		AppUtil.applyClip(p, 0, -AppUtil.screenHeight, AppUtil.screenWidth, AppUtil.screenHeight);
		
		for(int i=0;i<ySize;i++){
			String line=(String)lines.elementAt(i);
			dstY=y+dy;
			
			// Alignment -1 or 0 is left, 1 centers and any other value right-aligns: a 150 px line
			// in a 200 px block gets dx 25 or 50.
			if(alignment==-1||alignment==0){
				dstX=x+dx;
			}else if(alignment==1){
				dx=(width-font.stringWidth(line))>>1;
				dstX=x+dx;
			}else{
				dx=(width-font.stringWidth(line));
				dstX=x+dx;
			}
			if(bold){
				// outline drawn in black around the text
				dstX++;
				dstY++;
				p.setColor(0x000000);
				p.drawString(line, dstX+1, dstY, 20);
				p.drawString(line, dstX-1, dstY, 20);
				p.drawString(line, dstX, dstY+1, 20);
				p.drawString(line, dstX, dstY-1, 20);
				p.setColor(color|textColor);
			}
			p.drawString(line,dstX,dstY,20);
			dy+=(i!=ySize-1)?(lineHeight+lineSpacing):0;
		}
		
		
	}
}
