/*
 * Builds an overlay on a MenuScreen: a background panel holding a vertically scrolling PagedView,
 * a corner arrow button, and either Help/About buttons (INFO_MENU) or sound/language buttons (any
 * other initial mode). showHelp and showAbout hide the info buttons and put a text label into the
 * dialog. The private mode field is the only state that navigateBack reads. It steps back from
 * HELP or ABOUT to INFO_MENU and from HELP_CTRL to OPTIONS_MENU. From a top-level mode it detaches
 * everything it added and gives the screen its buttons back.
 */
package com.renrolia.truckracing;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.AppUtil;
import unnamed.BitmapFont;
import unnamed.BorderedImageView;
import unnamed.Component;
import unnamed.Control;
import unnamed.ImageLoader;
import unnamed.LabelButton;
import unnamed.MenuGroup;
import unnamed.PagedView;
import unnamed.RoundRect;
import unnamed.SpriteButton;
import unnamed.Sprite2D;
import unnamed.TextureCache;
import unnamed.TtfLabel;

public final class OverlayMenu
{
  public static final int	INFO_MENU	= 0;
  public static final int	OPTIONS_MENU	= 1;
  public static final int	HELP		= 2;
  public static final int	ABOUT		= 3;
  public static final int	HELP_CTRL	= 4;

  /**
   * Private, so HELP_CTRL is reached only by passing it as initialMode; that case builds the
   * options group.
   */
  private int				mode;
  private SpriteButton		arrow;
  private LabelButton		helpButton;
  private LabelButton		aboutButton;
  /**
   * soundButton and languageButton stay null when the menu is built in INFO_MENU mode.
   */
  LabelButton				soundButton;
  LabelButton				languageButton;
  /**
   * Built only in INFO_MENU mode, so showAbout, showHelp and the HELP/ABOUT/INFO_MENU branches of
   * navigateBack need that mode.
   */
  private MenuGroup		menuGroup;
  private Component			background;
  /**
   * Built for every initial mode except INFO_MENU.
   */
  private MenuGroup		altMenuGroup;
  private TtfLabel				titleLabel;
  private TtfLabel				helpLabel;
  private PagedView			dialog;
  private MenuScreen		screen;

  public OverlayMenu( int initialMode, final MenuScreen menuScreen )
  {
    this.mode = initialMode;
    this.screen = menuScreen;
    // The same image serves all three button states; the tag 102 distinguishes it from the menu
    // buttons (100, 101, 103, 104).
    arrow = SpriteButton.create( Sprite2D.fromUrl( "arrow.png" ), Sprite2D.fromUrl( "arrow.png" ), Sprite2D.fromUrl( "arrow.png" ), this.screen );
    arrow.tag = 102;
    // An anchor of (100, 0) pins the arrow's right edge to the screen width.
    arrow.setAnchorPoint( 100, 0 );
    arrow.setPosition( AppUtil.screenWidth, 0 );

    // create the menu container
    final ImageLoader boton_logros = TextureCache.getInstance().loadTexture( "boton_logros.png" );
    // A null image means the texture did not load, so a translucent rounded rect is used instead
    // of the bordered image.
    if ( boton_logros.image == null )
    {
      // create the menu container with a rounded rect
      background = RoundRect.create( AppUtil.screenWidth - arrow.width,
                                                              Math.min( AppUtil.screenHeight / 2, AppUtil.screenHeight - ( arrow.height << 1 ) - this.screen.titleImage.height ),
                                                              0xF0CCCCCC, 8 );
    } // end if
    else
    {
      background = BorderedImageView.create( "boton_logros.png", 5, 5 );
      background.width = AppUtil.screenWidth - arrow.width;
      // Height is the smaller of half the screen and what remains after two arrow heights and the
      // title image; for a 320-pixel screen, a 30-pixel arrow and a 60-pixel title: min(160, 200)
      // = 160.
      background.height = Math.min( AppUtil.screenHeight / 2, AppUtil.screenHeight - ( arrow.height << 1 ) - this.screen.titleImage.height );
    } // end else
    background.setAnchorPoint( 50, 50 );
    // Centred horizontally; vertically it is offset from mid-screen by minus the title height plus
    // one arrow height.
    background.setPosition( AppUtil.screenWidth / 2, AppUtil.screenHeight / 2 - this.screen.titleImage.height + arrow.height );

    this.screen.addChild( background );
    // The dialog matches the panel's size and scrolls only vertically; paging is switched on only
    // when help or about text is shown.
    dialog = new PagedView( background.width, background.height, false, null );
    dialog.horizontalScroll = false;
    dialog.verticalScroll = true;
    dialog.setAnchorPoint( 50, 50 );
    dialog.setPaged( false );
    background.addChild( dialog );

    // create the first menu
    if ( mode == INFO_MENU )
    {
      helpButton = LabelButton.create( BitmapFont.create( "Help", "menu_big.fnt" ), this.screen );
      // Help and About sit on opposite sides of the panel's y, each offset by its own height.
      helpButton.setPosition( AppUtil.screenWidth / 2, background.location.y + helpButton.height );
      helpButton.tag = 100;
      aboutButton = LabelButton.create( BitmapFont.create( "About", "menu_big.fnt" ), this.screen );
      aboutButton.setPosition( AppUtil.screenWidth / 2, background.location.y - aboutButton.height );
      aboutButton.tag = 101;

      menuGroup = MenuGroup.create( new Control[] { helpButton, aboutButton } );
      menuGroup.wrapAround = true;
      this.screen.addChild( menuGroup );
    } // end if
    // info menu
    else
    // create the sound/language options menu
    {
      // The labels reflect the sound and language settings at construction time; nothing here
      // refreshes them.
      soundButton = LabelButton.create( BitmapFont.create( GameData.soundLabel(), "menu_big.fnt" ), this.screen );
      soundButton.setPosition( AppUtil.screenWidth / 2, background.location.y + soundButton.height );
      soundButton.tag = 103;
      languageButton = LabelButton.create( BitmapFont.create( Translations.getLanguageName(), "menu_big.fnt" ), this.screen );
      languageButton.setPosition( AppUtil.screenWidth / 2, background.location.y - languageButton.height );
      languageButton.tag = 104;

      altMenuGroup = MenuGroup.create( new Control[] { soundButton, languageButton } );
      altMenuGroup.wrapAround = true;
      this.screen.addChild( altMenuGroup );
    } // end else

    this.screen.addChild( arrow );

    // Runs after every button is added so their labels are included in the translation pass.
    Translations.translateTree( this.screen, false );
  }

  /**
   * Needs INFO_MENU mode; menuGroup is null otherwise. The label is built once and reused.
   */
  public final void showAbout()
  {
    mode = ABOUT;
    // Hides the Help/About buttons while the text is shown; navigateBack re-enables them.
    menuGroup.setRenderingEnabled( false );
    if ( titleLabel == null )
    {
      titleLabel = TtfLabel.create( "Truck Racer 3D " + AppUtil.version + "\nExample Games \u00a9 2014", Font.getDefaultFont() );
      titleLabel.alignment = Graphics.HCENTER;
      titleLabel.color = 0x00FFFFFF;
      titleLabel.setMaxWidth( background.width );
    } // end if
    // Resets the scroll to the top and sizes the content to the label so the scroll range fits the
    // text.
    dialog.contentOffset.set( 0, 0 );
    dialog.contentSize.set( titleLabel.width, titleLabel.height );
    dialog.addChild( titleLabel );
    dialog.setPaged( true );
  }

  /**
   * Like showAbout but with the translated help text; it also dereferences menuGroup, so it needs
   * INFO_MENU mode.
   */
  public final void showHelp()
  {
    mode = HELP;
    menuGroup.setRenderingEnabled( false );
    if ( helpLabel == null )
    {
      // create the label
      helpLabel = TtfLabel.create( Translations.translate( "helpTxt", false ), Font.getDefaultFont() );
      helpLabel.color = 0x00FFFFFF;
      // The label is built once and reused, with its position and anchor set relative to half the
      // panel height.
      helpLabel.setPosition( 0, background.height / 2 );
      helpLabel.setAnchorPoint( 50, 100 );
      helpLabel.setMaxWidth( background.width );
    } // end if
    dialog.contentOffset.set( 0, 0 );
    // Content width is the panel's, not the label's, so only the label height drives vertical
    // scrolling.
    dialog.contentSize.set( background.width, helpLabel.height );
    dialog.addChild( helpLabel );
    dialog.setPaged( true );
  }

  /**
   * From help or about it returns to the info menu and re-enables its buttons. From either
   * top-level mode it re-shows the menu and hides the overlay. From HELP_CTRL it falls back to
   * OPTIONS_MENU.
   */
  final void navigateBack()
  {
    if ( mode == HELP || mode == ABOUT )
    {
      mode = INFO_MENU;
      menuGroup.setRenderingEnabled( true );
      // Either label may never have been created; the fields keep the labels so the next show
      // reuses them.
      if ( titleLabel != null )
      {
        titleLabel.removeFromParent( true );
      } // end if
      if ( helpLabel != null )
      {
        helpLabel.removeFromParent( true );
      } // end if
    } // end if
    else if ( mode == INFO_MENU )
    {
      // The dialog is a child of background, so it leaves the screen along with it.
      background.removeFromParent( true );
      menuGroup.removeFromParent( true );
      arrow.removeFromParent( true );
      // Clearing overlayShown and restoring the buttons hands input back to the screen.
      this.screen.overlayShown = false;
      this.screen.setButtonsVisible( true );
      return;
    } // end else if
    else if ( mode == OPTIONS_MENU )
    {
      background.removeFromParent( true );
      altMenuGroup.removeFromParent( true );
      arrow.removeFromParent( true );
      this.screen.overlayShown = false;
      this.screen.setButtonsVisible( true );
      return;
    } // end else if
    else if ( mode == HELP_CTRL )
    {
      mode = OPTIONS_MENU;
      altMenuGroup.setRenderingEnabled( true );
      return;
    } // end else if
  }
}
