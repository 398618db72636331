/*
 * Draws currentValue as a bar against a maxValue reference mark, both as percentages of width.
 * setTarget starts a BarAnimator that moves currentValue by step each update until it reaches
 * target. Below max, the gap shows in decreaseColor; above max, the excess shows in increaseColor.
 */
package com.renrolia.truckracing;

import javax.microedition.lcdui.Graphics;

import unnamed.AppUtil;
import unnamed.ColorBox;

public final class ProgressBar extends ColorBox
{
  /**
   * Both values are percentages of width; draw divides them by 100.
   */
  float					maxValue			= 50;
  float					currentValue		= 50;
  int					step;
  int					target;
  private int			normalColor			= 0xFF;
  private int			increaseColor		= 0x00FF00;
  private int			decreaseColor		= 0xFF0000;

  public ProgressBar( int bar_width, int bar_height )
  {
    super( bar_width, bar_height, 0xFF );
  }

  public final void setTarget( int newTarget )
  {
    target = newTarget;
    if ( target != currentValue )
    {
      // For example, current 50 and target 45 give step -2: 48, 46, 44, which BarAnimator clamps
      // to 45.
      step = ( target > currentValue ) ? 2 : -2;
      // Avoids stacking animators; a running one reads the new target and step from the fields.
      if ( getActionCount() == 0 )
      {
        runAction( new BarAnimator( this ) );
      } // end if
    } // end if
  } // end public final void setTarget( int newTarget )

  public final void draw( Graphics g )
  {
    // For example, width 80 and maxValue 50 give mW 40; currentValue 60 gives cW 48.
    final int mW = ( int ) ( maxValue * width / 100.0f );
    final int cW = ( int ) ( currentValue * width / 100.0f );
    super.getWorldPosition( screenPosition );
    final int scaledWidth = ( int ) ( width * scaleFactor.x );
    final int scaledHeight = ( int ) ( height * scaleFactor.y );

    if ( ignoreAnchor )
    {
      // Anchor values are percentages; 100 / anchorPoint.x is integer division, so an anchor of 50
      // subtracts half the width and 30 subtracts a third.
      screenPosition.x = screenPosition.x - ( anchorPoint.x == 0 ? 0 : scaledWidth / ( 100 / anchorPoint.x ) );
      screenPosition.y = screenPosition.y - ( anchorPoint.y == 0 ? 0 : scaledHeight / ( 100 / anchorPoint.y ) );
    }

    // The y coordinate is negated, so -screenPosition.y - scaledHeight is the bar's top edge in
    // Graphics space.
    AppUtil.drawBorder( g, screenPosition.x - 1, -screenPosition.y - scaledHeight - 1, scaledWidth + 2, scaledHeight + 2 );

    g.setColor( 0xFFFFFF );
    g.drawRect( screenPosition.x - 1, -screenPosition.y - scaledHeight - 1, scaledWidth + 1, scaledHeight + 1 );

    if ( cW < mW )
    {
      g.setColor( decreaseColor );
      g.fillRect( screenPosition.x, -screenPosition.y - scaledHeight, mW, scaledHeight );
    } // end if

    if ( cW > mW )
    {
      g.setColor( increaseColor );
    } // end if
    else
    {
      g.setColor( normalColor );
    } // end else

    g.fillRect( screenPosition.x, -screenPosition.y - scaledHeight, cW, scaledHeight );

    if ( cW >= mW )
    {
      g.setColor( normalColor );
      g.fillRect( screenPosition.x, -screenPosition.y - scaledHeight, mW, scaledHeight );
    } // end if
  }

} // end public final class ProgressBar extends ColorBox
