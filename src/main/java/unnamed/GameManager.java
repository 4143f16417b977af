package unnamed;

import ixdalin.fightclub.game.FightClub;
import ixdalin.fightclub.game.IManager;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 *
 * <p> Manage the gameloop for the FIGHT Command
 * Holds the FightArena Object that contains all FIGHT Objects and its state
 */
public final class GameManager extends GameCanvas implements Runnable, IManager
{
	/* singleton instance */
	private static GameManager instance;

	/* thread which executes the gameloop */
    private Thread gameThread          			 	= null;

	/* arena containing all important fight objects and components */
    private FightArena arena 						= null;

	/* static background image */
    private Image wallpaper     					= null;

	/* menu arrows */
    private Image arrows        					= null;

	/* true while gamethread should be running */
    private boolean running;

	/* true while the game thread should sleep */
    private boolean sleepRequested                  = false;

	/* denotes if players automatically face each other during fights */
    private boolean keepFacing                      = true;

	/* mark if wallpaper pattern has been drawn */
    private boolean wallpaperDrawn                  = false;

	/* keys still held from another screen when this one was shown; they count once released */
    private int staleKeys                           = 0;

    /* player types for the start positions */
    public static final int PLAYER_HUMAN      	= 1;
	public static final int PLAYER_AI         	= 2;

    /* define game states */
    public static final int GAME_START      	= 0;
	public static final int GAME_PLAYING        = 1;
	public static final int GAME_OUTCOME        = 2;
	public static final int GAME_SLEEP          = 5;
	public static final int GAME_RESUME         = 6;
	public int state 							 = GAME_START;

	/*
		GENERAL GAME ATTRIBUTES
	*/

	/* time spent in the current game state */
    private long stateTime                      = 0;

	/* time last frame started */
	private long lastFrameTime 					= 0;

    /* menu start positions */
    public int leftStart         				= PLAYER_HUMAN;
    public int rightStart        				= PLAYER_AI;

    /**
     * Its index is menuIndex; handleInput wraps that index over 0..2, so a new entry also needs
     * those bounds changed.
     */
    private String[] menuItems 					= { "FIGHT", "MENU", "EXIT" };
    private int menuIndex 						= 0;

    /**
     * Constructor: sets the command listener, initializes the game and starts the game thread.
     */
    public GameManager()
    {
        // Passing true suppresses key events, so input is polled only through getKeyStates() in
        // handleInput.
        super(true);

        //  set gamemanager instance
        instance = this;

        //  set command listener
        this.setCommandListener(FightClub.getInstance());

        //  init game components
        initGame();

        //  init the game thread
        if ((gameThread == null || !gameThread.isAlive()))
        {
            // Starting the thread last means run() sees an arena that initGame has already tried
            // to build.
            gameThread = new Thread(this);
            running = true;
            gameThread.start();
        }
    }
    /**
     * Static method so that other classes can access the GameManager
     * via GameManager.getInstance().
     * @return the GameManager
     */
    public static GameManager getInstance()
    {
        // Null until the first GameManager has been constructed.
        return GameManager.instance;
    }
	/**
	 * Asks the game thread to go to sleep.
	 */
	public final void requestSleep()
	{
		// The loop checks this flag at the top of its next pass and then waits on this object.
		sleepRequested = true;
	}

	/**
	 * Opon activation we wake up the thread!
	 */
	public final void onActivated()
	{
		// Resetting the frame clock keeps the time spent asleep from being fed into one huge
		// gameTime step.
		lastFrameTime = System.currentTimeMillis();

		// The host keeps a key held whose release reached another screen, where MIDP clears the
		// keys of a canvas that is shown.
		staleKeys = getKeyStates();

		// The canvas may have been covered while asleep, so the tiled background is drawn again on
		// the next frame.
		wallpaperDrawn = false;

		//  wake up thread; the flag is cleared under the lock, so run() cannot set it again
		synchronized( this )
		{
			sleepRequested = false;

			try
			{
				// Wakes the game thread that called wait() on this same monitor in run().
				notify();
			}
			catch ( Exception e )
			{
				System.out.println("[ERR] GameManager.wakeup(1); " + e.getMessage());
			}
		}
	}

	/**
	 * The host makes this canvas current only after showNotify() returns, so the wake-up is
	 * queued behind the switch.
	 */
	protected final void showNotify()
	{
		Display.getDisplay( FightClub.getInstance() ).callSerially( new Runnable()
		{
			public void run()
			{
				onActivated();
			}
		} );
	}

    /**
     * Creates the arena and loads the wallpaper and arrow images.
     */
    private void initGame()
    {
		if ( arena == null )
		{
			try
			{
                // If this throws, arena stays null and the later calls on it will throw in the
                // game thread.
                arena = new FightArena( this.getWidth(), this.getHeight() );
			}
            catch ( Exception e )
            {
                System.out.println("[ERR] GameManager.initGame(1); " + e.getMessage() );
            }
		}

        this.wallpaper = FightClub.getInstance().getWallpaper();
        this.arrows    = FightClub.getInstance().getArrows();
	}

	/**
	 * Sets the current game state
	 * @param newState
	 */
	public final void setState( int newState )
	{
		System.out.println("[INFO] GameManager.setState(1); Updating Game State to " + newState);
		// The state clock restarts on every change, so the one-second START delay counts from
		// here.
		stateTime = 0;
		state = newState;

		switch( state )
		{
		case GAME_START:
			lastFrameTime = System.currentTimeMillis();

			// This runs on whatever thread calls setState, including the game thread itself by way
			// of run.
			arena.startMatch( leftStart, rightStart );

			// Only resumes the thread if it had been put to sleep; otherwise the loop is already
			// running.
			if ( sleepRequested )
			{
				onActivated();
			}
			break;

		case GAME_OUTCOME:
			menuIndex = 0;

			// When time ran out the round is taken to be settled elsewhere, so no health
			// comparison is made here.
			if ( !arena.isTimeUp() )
			{
				//  check and report who won the round
				if ( arena.player1.health > arena.player2.health )
				{
					arena.winRoundPlayer1();
				}
				else
				{
					arena.winRoundPlayer2();
				}
			}

            //  restart the round until the final round has been played
            if ( arena.roundNumber < 3 )
            {
                // The state is set directly rather than through setState, so the START branch and
                // its startMatch call are skipped; nextRound handles the reset.
                state = GAME_START;

				lastFrameTime = System.currentTimeMillis();

                arena.nextRound();

				// Returning early leaves the outcome menu and match recording for after the final
				// round.
				return;
			}
			else
			{
				//  TODO: Report who won to user!
				// The stored counts are read first, so the match is added to them.
				RmsStorage.loadHistory();

				if ( arena.getRoundLeader() == 1 )
				{
					// Exactly one RMS record is written per match: leader 1 counts as a win, 2 as
					// a loss, anything else as a draw.
					RmsStorage.recordWin();
				}
				else if ( arena.getRoundLeader() == 2 )
				{
					RmsStorage.recordLoss();
				}
				else
				{
					RmsStorage.recordDraw();
				}
            }
			break;

		case GAME_SLEEP:
			//  pause the gamemanager (ex. if opening new dialog)
			sleepRequested = true;
			break;

		case GAME_RESUME:
			lastFrameTime = System.currentTimeMillis();

			// RESUME is only a transition; the stored state becomes PLAYING at once.
			state = GAME_PLAYING;

			if ( sleepRequested )
			{
				onActivated();
			}

			break;
		}
	}
   /**
     * Game loop.
     */
    public final void run()
    {
		lastFrameTime = System.currentTimeMillis();

		while ( running )
        {
			// The elapsed time is measured since the previous frame, e.g. a start at 1000 and now
			// at 1052 gives 52.
			long gameTime = System.currentTimeMillis() - lastFrameTime;

			// The same as lastFrameTime = now, but without a second clock read.
			lastFrameTime += gameTime;

			// The thread also parks whenever another displayable is on screen, and only
			// onActivated wakes it.
			// Checked under the lock that onActivated notifies on, so no wake-up is lost.
			synchronized( this )
			{
				if ( sleepRequested || FightClub.getActivatedDisplayable() != this )
				{
					System.out.println("[INFO] GameManager.run(1); Going to sleep");

					// Setting the flag makes a later GAME_START or GAME_RESUME call onActivated to
					// wake this thread.
					sleepRequested = true;

					//  sleep the thread
					try
					{
						wait();
					} catch ( Exception e ) {}

					System.out.println("[INFO] GameManager.run(1); Back to life!");
				}
			}

			// include current update time
			stateTime += gameTime;

			// switch from start to playing after one second
			if ( state == GAME_START && stateTime > 1000 )
			{
				// Goes through setState so that stateTime is reset for the PLAYING state.
				setState( GAME_PLAYING );
			}

			// Input is handled before the update, so a key pressed this frame affects this frame.
			handleInput();

            if ( state == GAME_PLAYING )
            {
                updateRound( gameTime );
            }

			render();

			limitFrameRate( lastFrameTime );
        }
    }

    private void handleInput()
    {
        // getKeyStates latches presses between calls, so a short tap is still seen once here.
        int keyStates = getKeyStates();
        staleKeys &= keyStates;
        keyStates &= ~staleKeys;

        if ( state == GAME_PLAYING )
        {
            // Only player1 reads the keys; player2 reads them only when it is an AiFighter,
            // through decideAction().
            arena.player1.handleKeys( keyStates );

            if (arena.player2 instanceof AiFighter)
            {
                AiFighter computerAi = (AiFighter) arena.player2;

                computerAi.decideAction();
            }
        }
        else if ( ( state == GAME_OUTCOME ) )
        {
            // fire selects the current menu item
            if ( ( keyStates & FIRE_PRESSED ) != 0 )
            {
                // Each FIRE branch returns so that the same key state is not also taken as a LEFT
                // or RIGHT move.
                if ( menuIndex == 0 )
                {
                    //  start new match
                    state = GAME_START;

                    // The state is set directly, so startMatch is not called here; the clock is
                    // reset, so the START-to-PLAYING switch happens one second later in run.
                    stateTime = 0;
                    arena.resetMatch();

                    return;
                }
                else if ( menuIndex == 1 )
                {
                    FightClub.getInstance().activateMenuManager();

                    return;
                }
                else if ( menuIndex == 2 )
                {
                    //  leave
                    FightClub.getInstance().exit();

                    return;
                }
            }
            else if ( ( keyStates & RIGHT_PRESSED ) != 0 )
            {
                //  increment menuItem
                menuIndex++;

                // The index wraps from 2 back to 0, matching the three menuItems entries.
                if ( menuIndex > 2 )
                {
                    menuIndex = 0;
                }
            }
            else if ( ( keyStates & LEFT_PRESSED ) != 0 )
            {
                //  decrement menuItem
                menuIndex--;

                if ( menuIndex < 0 )
                {
                    // The index wraps from 0 back to 2, the last menu entry.
                    menuIndex = 2;
                }
            }
        }
	}

    private void updateRound(long gameTime)
    {
        // update actor states, this can cause animation frame to advance!
        arena.player1.update( gameTime );
        // Both players are updated before the collision test, so it sees this frame's animation
        // frames.
        arena.player2.update( gameTime );

        //  check for collision, unless both players are attacking
        if ( arena.player1.collidesWith( arena.player2, false )
        && ( arena.player1.getCurrentDamage() <= 0 || arena.player2.getCurrentDamage() <= 0 ) )
        {
            //  check for damage, and if so, relay it to the player bar
            if ( arena.player1.getCurrentDamage() > 0 )
            {
                // Player1 is checked first; the guard above means at most one player is attacking
                // here.
                arena.player2.takeDamage( arena.player1.getCurrentDamage() );
                // The bar is redrawn only when damage is actually dealt.
                arena.renderPlayer2Bar();
            }
            else if ( arena.player2.getCurrentDamage() > 0 )
            {
                arena.player1.takeDamage( arena.player2.getCurrentDamage() );
                arena.renderPlayer1Bar();
            }
            else
            {
                //  check for boxing clinches
                if ( arena.player1.collidesWith( arena.player2, true )
                && !arena.player1.isDead()
                && !arena.player2.isDead() )
                {
                    if ( keepFacing )
                    {
                        //  push both players apart to the gap border
                        Player theLeft  = ( arena.player1.facingLeft == false ) ? arena.player1 : arena.player2;
                        Player theRight = ( arena.player1.facingLeft == false ) ? arena.player2 : arena.player1;

                        // A negative gap means overlap; for example, left x 40 with width 30 and
                        // right x 65 gives -5.
                        int spaceX = theRight.getX() - ( theLeft.getX() + theLeft.getWidth() );

                        // With spaceX = -5 the left player moves -6 and the right moves +6,
                        // leaving both a pixel beyond the overlap.
                        theLeft.tryMove( spaceX - 1, 0 );
                        theRight.tryMove( -1 * spaceX + 1, 0 );
                    }
                    else
                    {
						//  push only the moving player(s) to the gap border
                        Player theLeft  = ( arena.player1.facingLeft == false ) ? arena.player1 : arena.player2;
                        Player theRight = ( arena.player1.facingLeft == false ) ? arena.player2 : arena.player1;

                        int spaceX = theRight.getX() - ( theLeft.getX() + theLeft.getWidth() );

						//  if theLeft is moving but theRight is not moving, move left player to gap border
						if ( theLeft.moving && !theRight.moving )
						{
							theLeft.tryMove( spaceX - 1, 0 );
						}
						//  if theRight is moving but theLeft is not, move right player to gap border
						else if ( !theLeft.moving && theRight.moving )
						{
							theRight.tryMove( -1 * spaceX + 1, 0 );
						}
						else
						{
							//  at this point, they are both moving or both stopped
							//  as such, apply a symmetrical shift
							theLeft.tryMove( spaceX - 1, 0 );
							theRight.tryMove( -1 * spaceX + 1, 0 );
						}
                    }
                }
            }
		}

        // The timer is advanced only while PLAYING, because updateRound runs only in that state.
        arena.updateTimer();

        arena.update( gameTime );
    }

	private void limitFrameRate(long lastFrameTime)
	{
		long actualFrameTime = System.currentTimeMillis() - lastFrameTime;

		// The cap is 50 ms per frame, about 20 fps; with a 30 ms frame the thread sleeps 20 ms.
		if ( actualFrameTime < 50 )
		{
			try
			{
				Thread.sleep( 50 - actualFrameTime );
			}
			catch (Exception e)
			{
				// do nothing
			}
		}
		else
		{
			// When a frame runs long, the thread just yields instead of sleeping, so other threads
			// can still run.
			try
			{
				// just cycle to next thread
				Thread.yield();
			}
			catch (Exception e)
			{
				// do nothing
			}
		}
	}

    private void render()
	{
		// No drawing happens while another screen is shown, because the canvas graphics would not
		// be visible.
		if ( FightClub.getActivatedDisplayable() != this )
		{
			return;
		}

        Graphics g = getGraphics();

        // Clear frame buffer
        if ( wallpaper != null && !wallpaperDrawn )
        {
            // White fill first, so gaps left by a partial tile at the edges are not left with
            // stale pixels.
            g.setColor( 0xffffff );
            g.fillRect( 0, 0, getWidth(), getHeight() );

            int tileWidth  = wallpaper.getWidth();
            int tileHeight = wallpaper.getHeight();

            //  tile the background
            for ( int x = 0; x < this.getWidth(); x += tileWidth )
            {
                for ( int y = 0; y < this.getHeight(); y += tileHeight )
                {
                    g.drawImage( wallpaper, x, y, Graphics.TOP | Graphics.LEFT );
                }
            }
			// The wallpaper is tiled only once; later frames paint the arena over the canvas
			// without clearing it first.
			wallpaperDrawn = true;
        }

        g.setColor( 0xffffff );

        //  paint the arena
        arena.drawScene( g, 0, 0 );

        //  launch appropriate prompts depending on game state
        if ( state == GAME_START )
        {
            // The round count is read here after nextRound has run, so a count of 3 shows the
            // final-round prompt.
            if ( arena.roundNumber < 3 )
            {
                FightClub.getInstance().getGameFont().draw("FIGHT",       arena.centerX - 30, arena.centerY - 6, g);
            }
            else
            {
                FightClub.getInstance().getGameFont().draw("FINAL ROUND", arena.centerX - 66, arena.centerY - 6, g);
            }
        }
        else if (state == GAME_OUTCOME)
        {
            int outcome = arena.getRoundLeader();

           //  TODO: Modify following code to remove hardcoding

           if ( outcome == 1 )
           {
               FightClub.getInstance().getGameFont().draw("YOU WIN", arena.centerX - 42, arena.centerY - 6, g);
           }
           else if ( outcome == 2 )
           {
               FightClub.getInstance().getGameFont().draw("YOU LOSE", arena.centerX - 48, arena.centerY - 6, g);
           }
           else
           {
               FightClub.getInstance().getGameFont().draw("DRAW", arena.centerX - 24, arena.centerY - 6, g );
           }

           // Positions are estimated from the character count: with "MENU", 4 chars, the arrow
           // starts 42 px left of center.
           int arrowStart  = arena.centerX - ( ( ( menuItems[ menuIndex ].length() * 7 ) + 14  ) );
           int textStart   = arena.centerX - ( menuItems[ menuIndex ].length() * 6 );
           int arrowEnd    = arena.centerX + ( menuItems[ menuIndex ].length() * 8 );

           // The clip limits the draw to one 14x12 cell of the arrows strip, left cell here, right
           // cell below by offset -14.
           g.setClip( arrowStart, arena.centerY + 14, 14, 12 );
           g.drawImage( arrows, arrowStart, arena.centerY + 14, Graphics.TOP | Graphics.LEFT );

           g.setClip( arrowEnd, arena.centerY + 14, 14, 12 );
           g.drawImage( arrows, arrowEnd - 14, arena.centerY + 14, Graphics.TOP | Graphics.LEFT );

           // The clip is restored before the text is drawn, so the menu label is not cut off.
           g.setClip( 0, 0, this.getWidth(), this.getHeight() );

           FightClub.getInstance().getGameFont().draw(menuItems[ menuIndex ], textStart, arena.centerY + 14, g);
        }

        //  show the frame
        flushGraphics();
    }
}
