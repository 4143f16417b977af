/*
 * A MIDlet that keeps one static instance and switches the display between a lazily created menu
 * screen, a game screen and two text boxes for username and password. startApp builds commands,
 * text boxes, images and fonts in old_con, then shows the menu. Showing the menu asks the game to
 * sleep, and showing the game pauses the menu. The game's GAME_SLEEP state marks a paused game,
 * and the menu's fighter and opponent choices seed each new game.
 */
package ixdalin.fightclub.game;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameManager;
import unnamed.MenuScreen;
import unnamed.MobileRated;

public class FightClub extends MIDlet implements CommandListener
{
	public static final int GAMEID = 1008;
	/**
	 * Set in old_con, so getInstance returns null until startApp has run it.
	 */
	private static FightClub instance;
	
	private Command exitCommand;
	private Command menuCommand;
	private Command okCommand;
	private Command cancelCommand;
	
	private GameManager gameManager;
	private MenuScreen menuManager;
	private TextBox usernameBox;
	private TextBox passwordBox;
	
	private ConnectionManager connectionManager;
	
	private CustomFont gameFont;
	private Image fontImage;
	private Image smallFontImage;
	
	private Image wallpaper;
	private Image arrows;
	
	public static FightClub getInstance()
	{
		return instance;
	}
	
	public void old_sa()
	{
		activateMenuManager();
	}
	public void pauseApp()
	{
		
	}
	
	public void old_da(boolean unconditional) throws MIDletStateChangeException
	{
		
	}
	
	/**
	 * Any exception from shutdown is caught, so exit does not throw.
	 */
	public void exit()
	{
		try
		{
    		destroyApp2(false);
    		notifyDestroyed2();
		}catch(Exception ex)
		{
		}
	}
	
	/**
	 * dp must also be a Displayable; a failed cast is only printed, and onActivated is still
	 * called.
	 */
	public void activateDisplayable(IManager dp)
	{
		try
		{
			Display.getDisplay(instance).setCurrent((Displayable)dp);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		dp.onActivated();
	}
	
	public void activateDisplayable2(Displayable dp)
	{
		try
		{
			Display.getDisplay(instance).setCurrent(dp);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static Displayable getActivatedDisplayable()
	{
		return Display.getDisplay(instance).getCurrent();
	}
	
	public void activateUsernameTB()
	{
		activateDisplayable2(usernameBox);
	}
	
	public void activatePasswordTB()
	{
		activateDisplayable2(passwordBox);
	}
	
	/**
	 * The menu is built once and reused, so its state survives trips to the game.
	 */
	public void activateMenuManager()
	{
		if(gameManager != null)
			gameManager.requestSleep();
		if(menuManager == null)
		{
			try
			{
				menuManager = new MenuScreen();
				menuManager.addCommand(exitCommand);
				menuManager.setState(20);
			}catch(Exception ex)
			{
				System.out.println("[ERR] FightClub.activateMenuManager(1); " + ex.toString());
				ex.printStackTrace();
			}
		}
		activateDisplayable(menuManager);
	}
	
	/**
	 * With newGame false and a paused game, the existing game resumes; otherwise a fresh game
	 * starts with the menu's chosen fighters.
	 */
	public void activateGameManager(boolean newGame)
	{
		if(menuManager != null)
			menuManager.pause();
		if(gameManager == null)
		{
			try
			{
				gameManager = new GameManager();
				gameManager.addCommand(exitCommand);
				gameManager.addCommand(menuCommand);
				gameManager.setState(GameManager.GAME_START);
			}catch(Exception ex)
			{
				System.out.println("[ERR] FightClub.activateGameManager(1); " + ex.toString());
				ex.printStackTrace();
			}
		}
		// GAME_SLEEP means a paused game, resumed with GAME_RESUME unless a new game is asked for.
		if(hasPausedGame() && !newGame)
		{
			gameManager.setState(GameManager.GAME_RESUME);
		}else
		{
            gameManager.leftStart = menuManager.fighter;
            gameManager.rightStart = menuManager.opponent;
			gameManager.setState(GameManager.GAME_START);
		}
		activateDisplayable(gameManager);
	}
	
	public void commandAction(Command c, Displayable d)
	{
		if(c == exitCommand)
		{
			exit();
			return;
		}
		
		// The menu command comes from the game screen; other commands are routed by which text box
		// sent them.
		if(c == menuCommand)
		{
			// The menu command marks the game paused with GAME_SLEEP, which hasPausedGame reports
			// later.
			gameManager.setState(GameManager.GAME_SLEEP);
			activateMenuManager();
		}
		else if(d == usernameBox)
		{
			// Cancel skips this, so the stored value stays unchanged, and both choices return to
			// the menu.
			if(c == okCommand)
			{
				menuManager.username = usernameBox.getString();
			}
			activateMenuManager();
		}else if(d == passwordBox)
		{
			if(c == okCommand)
			{
				menuManager.password = passwordBox.getString();
			}
			activateMenuManager();
		}
	}
	
	public boolean hasPausedGame()
	{
		if(gameManager == null)
		{
			return false;
		}else
		{
			if(gameManager.state == GameManager.GAME_SLEEP)
				return true;
			else
				return false;
		}
	}
	
	public CustomFont getGameFont()
	{
		return gameFont;
	}
	public Image getWallpaper()
	{
		return wallpaper;
	}
	public Image getArrows()
	{
		return arrows;
	}
	public synchronized void ServerTalkOver()
	{
		menuManager.setState(30);
	}
	
	/**
	 * Each call replaces the stored connection, so getConnectionManager returns the most recently
	 * opened one.
	 */
	public ConnectionManager openNewConnection()
	{
		connectionManager = new ConnectionManager();
		return connectionManager;
	}
	
	public ConnectionManager getConnectionManager()
	{
		return connectionManager;
	}
	
	private void loadResources()
	{
		loadWallpaper();
		loadFonts();
		
		// If arrows.png fails to load, arrows stays null.
		try
		{
			arrows = Image.createImage("/ixdalin/fightclub/res/arrows.png");
		}catch(IOException e) {}
	}
	
	private void loadWallpaper()
    {
    	if(wallpaper == null)
		{	
			try
			{
				wallpaper = Image.createImage("/ixdalin/fightclub/res/fightclub.png");
			} catch (IOException e)
			{
			}
		}
    }
	
	private void loadFonts()
    {
    	// The font object is built only after both images load, so either failure leaves gameFont
    	// null.
    	try
    	{
        	fontImage = Image.createImage("/ixdalin/fightclub/res/font.png");
        	smallFontImage = Image.createImage("/ixdalin/fightclub/res/font_range_small2.png");
        	gameFont = new CustomFont();
        	gameFont.configure("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789",fontImage,13,12,true);
        	// configure runs first here, so the small font advances 13 pixels per character, the
        	// large cell width.
        	gameFont.configureSmall("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+,-./!\"<=>? ",smallFontImage,8,8,true);
    	}catch (IOException e)
    	{
    		System.out.println("[ERR] FightClub.initGameFonts(1); " + e.toString());
    	}
    }
    
    /**
     * Clearing every field first means a repeated call rebuilds all commands, boxes and resources
     * from scratch.
     */
    public void old_con()
    {
    	okCommand = null;
    	cancelCommand = null;
    	gameManager = null;
    	menuManager = null;
    	usernameBox = null;
    	passwordBox = null;
    	connectionManager = null;
    	gameFont = null;
    	fontImage = null;
    	smallFontImage = null;
    	wallpaper = null;
    	arrows = null;
    	
    	instance = this;
    	exitCommand = new Command("Exit",Command.EXIT,1);
    	menuCommand = new Command("Menu",Command.BACK,2);
    	okCommand = new Command("OK",Command.OK,1);
    	cancelCommand = new Command("Cancel",Command.BACK,2);
    	
    	// Entries are capped at 20 characters.
    	usernameBox = new TextBox("Enter Username","",20,TextField.ANY);
    	usernameBox.addCommand(okCommand);
    	usernameBox.addCommand(cancelCommand);
    	usernameBox.setCommandListener(this);
    	passwordBox = new TextBox("Enter Password","",20,TextField.ANY);
    	passwordBox.addCommand(okCommand);
    	passwordBox.addCommand(cancelCommand);
    	passwordBox.setCommandListener(this);
    	
    	loadResources();
    }

    protected final void startApp() throws MIDletStateChangeException
    {
        // A result of 0 runs the full setup and then shows the menu; 2 shows the menu with
        // existing state; any other value does nothing.
        int mrStartApp = MobileRated.mr_startApp(this);
        if(mrStartApp == 0)
        {
        	old_con();
        	old_sa();
        } else if(mrStartApp == 2) 
        	old_sa(); 
    }
    
    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        old_da(unconditional);
        // A true result refuses destruction by throwing.
        if( MobileRated.mr_destroyApp( unconditional ) )
            throw new MIDletStateChangeException();
    }

    public final void destroyApp2(boolean unconditional)
    {
        try { old_da(unconditional); }
        catch(MIDletStateChangeException ex) { }
    }

    public final void notifyDestroyed2()
    {
        // The platform's notifyDestroyed runs only when mr_notifyDestroyed returns false.
        if( !MobileRated.mr_notifyDestroyed() ) notifyDestroyed();
    }
}
