package unnamed;

import ixdalin.fightclub.game.CustomFont;
import ixdalin.fightclub.game.FightClub;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;

/**
 * class to manage the graphics layers for the fight screen
 *
 */

public final class FightArena extends LayerManager
{
	
	/**
	 * current instance
	 */
	private static FightArena instance;
	
	/**
	 * dimensions to draw layers for
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	/**
	 * backdrop image
	 */
	private Image backdrop = null;
	
	/**
	 * hud images
	 */
	private Image roundWonIcon = null;
	
	/**
	 * image for effects
	 */
	private Image effectsImage = null;
	
	/**
	 * array of images for player animations
	 */
	private Image[] player1Images = null;
	private Image[] player2Images = null;

	/**
	 * hud elements
	 */
	private Image healthBar1Image = null;
	private Image healthBar2Image = null;
	
	/**
	 * players
	 */
	public Player player1 = null;
	public Player player2 = null;
	
	/**
	 * layers for effects
	 */
	private Vector effects = null;
	
	/**
	 * coordinates for the hud
	 */
	private int hudX1 = 0;
	private int timerX = 0;
	private int hudX2 = 0;
	private int hudY = 0;
	
	/**
	 * width of the health bars
	 */
	private int barWidth = 60;
	
	/**
	 * starting x coordinates of backdrop
	 */
	public int backdropX = 0;
	
	/**
	 * ending x coordinate of the backdrop
	 */
	public int backdropRight = 0;
	
	/**
	 * starting y coordinates of backdrop
	 */
	private int backdropY = 0;
	
	/**
	 * coordinates of the "ground" where the fight is
	 */
	public int groundY = 0;
	
	/**
	 * center coordinates
	 */
	public int centerX = 0;
	public int centerY = 0;
	
	/**
	 * counters
	 */
	public int roundNumber = 1;
	private int player1RoundsWon = 0;
	private int player2RoundsWon = 0;
	private int secondsLeft = 0;
	
	/**
	 * elapsed time
	 */
	private long lastTickTime = 0;
	
	
	/**
	 * create a new fight zone
	 * @param displayWidth
	 * @param displayHeight
	 */
	public FightArena(int displayWidth, int displayHeight) throws Exception
	{
		instance = this;
		
		screenWidth = displayWidth;
		screenHeight = displayHeight;
		
		loadImages();
	}
	
	public final void startMatch(int player1Index, int player2Index)
	{
		this.clearLayers();
		
		// The backdrop has to load before the players are built, because their start x and groundY
		// come from the layout it computes.
		loadBackdrop();
		
		// Both look-ups see the last match's players and images, so neither takes the other's new
		// images for its index.
		Image[] images = loadPlayerImages(player1Index);
		player2Images = loadPlayerImages(player2Index);
		player1Images = images;
		player1 = createPlayer(player1Index, false, player1Images);
		// Player 2 is always built as the AI fighter on the right-hand side.
		player2 = buildPlayer(player2Index, true, player2Images, true);
		this.append(player1);
		this.append(player2);
		
		// Effect layers go in after the players so that they sit above them in the paint order.
		addEffectLayers();
		renderBars();
		
		lastTickTime = System.currentTimeMillis();
		secondsLeft = 60;

		roundNumber = 1;
		player1RoundsWon = 0;
		player2RoundsWon = 0;
		
		setViewWindow(0, 0, screenWidth, screenHeight);
	}
	
	/**
	 * prepare the arena for a new fight
	 */
	public final void resetMatch()
	{
		roundNumber = 1;
		player1RoundsWon = 0;
		player2RoundsWon = 0;
		
		loadBackdrop();
		player1.reset();
		player2.reset();
		
		renderBars();
		
		lastTickTime = System.currentTimeMillis();
		secondsLeft = 60;
	}
	
	/**
	 * prepare the arena for a new round
	 */
	public final void nextRound()
	{
		roundNumber += 1;

		loadBackdrop();
		player1.reset();
		player2.reset();
		
		renderBars();
		
		lastTickTime = System.currentTimeMillis();
		secondsLeft = 60;
	}
	
	/**
	 * get the current arena
	 * @return reference to the world instance
	 */
	public static FightArena getInstance()
	{
		return instance;
	}
	
	/**
	 * decrement the timer
	 */
	public final void updateTimer()
	{
		// The timer only ticks when more than 1000 ms have passed since the last tick, and the
		// tick time is reset to now, so any time over a second is dropped rather than carried
		// forward.
		if (System.currentTimeMillis() - lastTickTime > 1000)
		{
			lastTickTime = System.currentTimeMillis();
			secondsLeft -= 1;
		}
		
		if (secondsLeft <= 0)
		{
			// The outcome is requested on every call once the timer reaches zero or below.
			GameManager.getInstance().setState(GameManager.GAME_OUTCOME);
		}		
	}

	/**
	 * animate the effects for this game 
	 * @param elapsedTime
	 */
	public final void update(long elapsedTime)
	{
		Enumeration e = effects.elements();
		while(e.hasMoreElements())
		{
			((Effect)e.nextElement()).update(elapsedTime);
		}
		
	}
	
	/**
	 * display an effect on the scene
	 * @param effectId - id of the effect to show
	 * @param owner - the actor whose effect this is
	 */
	public final void showEffect(int effectId, Actor owner)
	{
		Effect effectLayer = null;
		
		//if there are no effect layers then create one
		if (this.effects.size() <= 0)
		{
			effectLayer = new Effect(this.effectsImage);
			// New effect layers go in at layer index 0, which LayerManager paints on top of the
			// players.
			this.insert(effectLayer, 0);
		}
		else //if there are effect layers, try to reuse the last one
		{
			//get the last layer in the vector
			effectLayer = (Effect)effects.lastElement();
			
			//if it is visible (in use), add a new one
			if (effectLayer.isVisible())
			{
				effectLayer = new Effect(this.effectsImage);
				this.insert(effectLayer, 0);
			}
			else //it isn't visible so get it out of the vector as it will be inserted again
			{
				// A hidden layer is taken out here so that the insert at index 0 below moves it to
				// the front without leaving a duplicate entry in the vector.
				effects.removeElement(effectLayer);
			}
		}
		
		//insert the layer at the front of the vector
		this.effects.insertElementAt(effectLayer, 0);
		
		//get the location to display for the effect on the owning actor
		int locX = 0;
		int locY = 0;
		
		//position
		switch (effectId)
		{
			case 0:
			{
				// Facing left places the effect 9 pixels to the left of the actor; otherwise it
				// goes 9 pixels past the actor's horizontal midpoint. Example: x=50, width 24
				// gives 41 facing left or 71 facing right.
				locX = (owner.facingLeft) ? owner.getX() - 9 : owner.getX() + (owner.getWidth() / 2) + 9;
				locY = owner.getY();
				
				break;
			}
			case 1:
			{
				locX = (owner.facingLeft) ? owner.getX() - 9 : owner.getX() + (owner.getWidth() / 2) + 9;
				// Effect 1 uses the same horizontal rule as effect 0 but sits 22 pixels lower on
				// the actor.
				locY = owner.getY() + 22;
				
				break;
			}

		}
		
		// Any other effect id is shown at (0, 0).
		effectLayer.show(effectId, locX, locY, owner.facingLeft);
	}
	
	/**
	 * draw player 1 bar
	 */
	public final void renderPlayer1Bar()
	{
		Graphics g = healthBar1Image.getGraphics();
		
		g.setColor(0);
		g.fillRect(0, 0, healthBar1Image.getWidth(), healthBar1Image.getHeight());
		
		g.setColor(0xaaaaaa);
		// Draws the grey bar background 12 pixels high inside an image that is 14 pixels high.
		g.fillRect(0, 0, barWidth, 12);
		
		if (player1.isStunned())
			g.setColor(0xcc2222);
		else
			g.setColor(0x22cc22);
		
		// The fill is three pixels per health point, starting one pixel in. With a 60-pixel bar,
		// health up to 19 stays inside the grey border; health 20 fills 60 pixels and runs one
		// pixel past the bar's right edge.
		g.fillRect(1, 1, (player1.health * 3), 12);
	}
	
	/**
	 * draw player 2 bar
	 */
	public final void renderPlayer2Bar()
	{
		Graphics g = healthBar2Image.getGraphics();
		g.setColor(0);
		// This clear uses player 1's bar image size; the two bar images are created with identical
		// dimensions in loadImages.
		g.fillRect(0, 0, healthBar1Image.getWidth(), healthBar1Image.getHeight());
		
		g.setColor(0xaaaaaa);
		g.fillRect(0, 0, barWidth, 12);
		
		if (player2.isStunned())
			g.setColor(0xcc2222);
		else
			g.setColor(0x22cc22);
		
		g.fillRect(1, 1, (player2.health * 3), 12);
	}
	
	/**
	 * draw the health bars
	 */
	private void renderBars()
	{
		//the health bars are rendered to their own images
		renderPlayer2Bar();
		renderPlayer1Bar();
	}
	
	/**
	 * draw the time to the screen
	 * @param g
	 */
	private static void drawTimer(int time, Graphics g, int x, int y)
	{
		//get the current font
		CustomFont f = FightClub.getInstance().getGameFont();
		// Nothing is drawn until the game font is available.
		if (f == null)
			return;
		
		//pad the time to three digits
		String str = Integer.toString(time);
		
		// Pads to three digits with leading zeros. Example: 7 becomes "007" and 45 becomes "045";
		// values of 100 or more are left as they are.
		if (str.length() < 2)
			str = "0" + str;

		if (str.length() < 3)
			str = "0" + str;
		
		f.draw(str, x, y, g);
	}
	
	/**
	 * draw the backdrop and border images for this pass
	 * @param g
	 * @param x
	 * @param y
	 */
	public final void drawScene(Graphics g, int x, int y)
	{
		if (backdrop != null)
			g.drawImage(backdrop, backdropX, backdropY, Graphics.TOP | Graphics.LEFT);
		
		// The backdrop is drawn before the layers so that players and effects appear over it, and
		// the HUD is drawn last so it sits on top of everything.
		this.paint(g, x, y);
		
		//draw the hud
		g.drawImage(healthBar1Image, hudX1, hudY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(healthBar2Image, hudX2, hudY, Graphics.TOP | Graphics.LEFT);

		//draw a round icon for every round player 1 has won
		if (player1RoundsWon > 0)
		{
			for (int i = 0; i < player1RoundsWon; i++)
			{
				// Player 1's icons fill rightwards from the left edge of its bar, 17 pixels apart,
				// placed 17 pixels below the top of the HUD.
				g.drawImage(roundWonIcon, hudX1 + (i * 17), hudY + 17, Graphics.TOP | Graphics.LEFT);
			}
		}
		
		//and for player 2
		if (player2RoundsWon > 0)
		{
			for (int i = 0; i < player2RoundsWon; i++)
			{
				// Player 2's icons fill from the right edge of its bar leftwards, 17 pixels apart.
				// Example: hudX2=100 with a 60-pixel bar puts the first icon at x=143.
				g.drawImage(roundWonIcon, (hudX2 + healthBar2Image.getWidth()) - ((i + 1) * 17), hudY + 17, Graphics.TOP | Graphics.LEFT);
			}
		}
		
		//display the timer in the hud
		drawTimer(secondsLeft, g, timerX, hudY);
	}
	
	/**
	 * clear ALL layers from the current scene
	 */
	private void clearLayers()
	{
		// Always removes index 0 until the manager is empty, so the layer indices shift on each
		// pass and none are skipped.
		while (this.getSize() > 0)
		{
			Layer l = this.getLayerAt(0);
			this.remove(l);
		}
	}
	
	/**
	 * add layers for any effects
	 */
	private void addEffectLayers()
	{
		Effect effectLayer = null;
		// If the effects image cannot be loaded, the method returns without creating any effect
		// layers, so effects may still be null afterwards.
		if (effectsImage == null)
		{
			try
			{
				effectsImage = Image.createImage("/ixdalin/fightclub/res/effects.png");
			}
			catch (IOException ioe)
			{
				return;
			}
		}
		
		//add the first effect layer
		if (effects == null)
		{
			effects = new Vector();
			effectLayer = new Effect(effectsImage);
			effects.addElement(effectLayer);
		}
		
		//add all the layers to the arena
		Enumeration e = effects.elements();
		while (e.hasMoreElements())
		{
			effectLayer = (Effect)e.nextElement();
			effectLayer.setVisible(false);
			// The layers are hidden before they are added so that showEffect treats them as free
			// to reuse.
			this.insert(effectLayer, 0);
		}
	}
	
	/**
	 * load all of the images required for this world
	 */
	private void loadImages()
	{
		try
		{
			//images for the hud health bars, drawn onto at runtime
			healthBar1Image = Image.createImage(barWidth, 14);
			healthBar2Image = Image.createImage(barWidth, 14);
			
			roundWonIcon = Image.createImage("/ixdalin/fightclub/res/roundwon.png");
		}
		catch (Exception ioe)
		{
			System.out.println("[ERR] World.loadImages - " + ioe.getMessage());
		}
	}
	
	/**
	 * load the backdrop for this round
	 */
	private void loadBackdrop()
	{
		//work out the random one to load
		Random r = new Random();
		int randomIndex = r.nextInt(3);
		try
		{
			//get the filenames for these assets then do the loading
			String backdropName = "/ixdalin/fightclub/res/backdrop#.png".replace('#', Integer.toString(randomIndex).toCharArray()[0]);
			backdrop = Image.createImage(backdropName);
		}
		catch (IOException ioe)
		{
			System.out.println("[ERR] World.loadBackdrop - " + ioe.getMessage());
			// If loading fails, backdrop keeps its previous image and the layout values stay as
			// they were.
			return;
		}

		//set the backdrop x coords to cover the playable area
		//or set it to 0 to top left corner if the image is bigger than the screen
		if (backdrop.getWidth() > screenWidth)
		{
			//draw this image starting from the corner and to the right
			backdropX = 0;
			backdropRight = screenWidth;
			
			//draw the hud elements relative to the screen because the image is too big
			hudX1 = 3;
			timerX = (screenWidth / 2) - 18;
			hudX2 = screenWidth - (barWidth + 3);
			
			centerX = screenWidth / 2;
		}
		else
		{
			//draw this image in the center because it's a smaller resolution
			backdropX = (screenWidth - backdrop.getWidth()) / 2;
			backdropRight = backdropX + backdrop.getWidth();

			hudX1 = backdropX + 3;
			timerX = (backdropX + (backdrop.getWidth() / 2) - 18);
			// The full bar width plus a 3-pixel margin is subtracted so that the right-hand bar
			// ends inside the backdrop.
			hudX2 = (backdropX + backdrop.getWidth()) - (barWidth + 3); //subtracting width from x so elements don't get clipped
			
			centerX = backdropX + (backdrop.getWidth() / 2);
		}
		
		//same deal for the vertical settings but within the centered image if
		//it is displayed like that
		if (backdrop.getHeight() > screenHeight)
		{
			backdropY = 0;
			groundY = screenHeight - 50;
			hudY = 0;
			
			centerY = screenHeight / 2;
		}
		else
		{
			backdropY = (screenHeight - backdrop.getHeight()) / 2;
			// The ground is 50 pixels above the bottom of the backdrop.
			groundY = ((backdropY + backdrop.getHeight()) > screenHeight) ? screenHeight - 5 : backdropY + backdrop.getHeight() - 50;			
			hudY = backdropY + 4;
			
			centerY = backdropY + (backdrop.getHeight() / 2);
		}		
	}
	
	/**
	 * load the images required for custom animations
	 * @param playerIndex
	 */
	private Image[] loadPlayerImages(int playerIndex)
	{
		Image[] arr = null;
		
		//first check if the array being loaded has already been loaded 
		//for this player index

		//if player index matches array for player 1 then use it
		if (player1 != null && player1.playerIndex == playerIndex)
		{
			arr = player1Images;
		}
		
		//if player index matches array for player 2 then use it
		if (player2 != null && player2.playerIndex == playerIndex)
		{
			arr = player2Images;
		}
		
		//loading process
		if (arr == null)
		{
			//array of images to use for storyboards
			arr = new Image[7];
			
			//sprite sheet for this actor index
			try
			{
				//stand
				String filename = "/ixdalin/fightclub/res/player#_standing.png";
				arr[0] = Image.createImage(filename.replace('#', Integer.toString(playerIndex).toCharArray()[0]));

				//walk
				filename = "/ixdalin/fightclub/res/player#_walking.png";
				arr[1] = Image.createImage(filename.replace('#', Integer.toString(playerIndex).toCharArray()[0]));
				
				//attack 1
				filename = "/ixdalin/fightclub/res/player#_attack1.png";
				arr[2] = Image.createImage(filename.replace('#', Integer.toString(playerIndex).toCharArray()[0]));
				
				//attack 2
				filename = "/ixdalin/fightclub/res/player#_attack2.png";
				arr[3] = Image.createImage(filename.replace('#', Integer.toString(playerIndex).toCharArray()[0]));
				
				//attack 3
				filename = "/ixdalin/fightclub/res/player#_attack3.png";
				arr[4] = Image.createImage(filename.replace('#', Integer.toString(playerIndex).toCharArray()[0]));
				
				//falling
				filename = "/ixdalin/fightclub/res/player#_falling.png";
				arr[5] = Image.createImage(filename.replace('#', Integer.toString(playerIndex).toCharArray()[0]));

				//death
				filename = "/ixdalin/fightclub/res/player#_dying.png";
				arr[6] = Image.createImage(filename.replace('#', Integer.toString(playerIndex).toCharArray()[0]));

			}
			catch (IOException ioe)
			{
				// Any slots after a failed load stay null, while the partly filled array is still
				// returned.
				System.out.println("unable to load image; " + ioe.getMessage());
			}
			
		}	
		
		return arr;
	}
	
	/**
	 * create a new human player
	 * @param playerIndex
	 * @param onRight
	 * @param playerImages
	 * @return
	 */
	private Player createPlayer(int playerIndex, boolean onRight, Image[] playerImages)
	{
		return buildPlayer(playerIndex, onRight, playerImages, false);
	}

	/**
	 * create a new player
	 * @param playerIndex - player index to create
	 * @param onRight - is the player on the right
	 * @param playerImages
	 * @return
	 */
	private Player buildPlayer(int playerIndex, boolean onRight, Image[] playerImages, boolean isAi)
	{
		Player player = null;
		ActorState state = null;
		Vector states = new Vector();

		//create the player object
		if (isAi)
			player = new AiFighter(playerImages[0], 24, 41, playerIndex);
		else
			player = new Player(playerImages[0], 24, 41, playerIndex);
		
		//settings to make a player be the correct index
		switch(playerIndex)
		{
			case 1:
				//stand
				state = new ActorState(player);
				state.stateId = 0;
				state.image = playerImages[0];
				state.frameWidth = 24;
				state.frameHeight = 41;
				state.frameSequence = new int[]{0,1};
				state.damages = new int[] {0,0};
				state.pushes = new int[] {0,0};
				state.totalDuration = 2500;
				states.addElement(state);
				
				//walk
				state = new ActorState(player);
				state.stateId = 1;
				state.image = playerImages[1];
				state.frameWidth = 24;
				state.frameHeight = 41;
				state.frameSequence = new int[]{2,0};
				state.damages = new int[] {0,0};
				state.pushes = new int[] {0,0};
				state.totalDuration = 700;
				states.addElement(state);
				
				//death
				state = new ActorState(player);
				state.stateId = 3;
				state.image = playerImages[6];
				state.frameWidth = 44;
				state.frameHeight = 41;
				state.frameSequence = new int[]{0,0,1,1,1};
				state.damages = new int[] {0,0,0,0,0};
				state.pushes = new int[] {-1,-1,0,0,0};
				state.totalDuration = 2400;
				state.loopLimit = 0;
				states.addElement(state);

				//falling over
				state = new ActorState(player);
				state.stateId = 4;
				state.image = playerImages[5];
				state.frameWidth = 44;
				state.frameHeight = 33;
				state.frameSequence = new int[]{0,0,1,2,3,3,4};
				state.damages = new int[] {0,0,0,0,0,0,0};
				state.pushes = new int[] {-1,-1,0,0,0,0,0};
				state.totalDuration = 2400;
				state.loopLimit = 0;
				states.addElement(state);
				
				//attack 1
				state = new ActorState(player);
				state.stateId = 5;
				state.image = playerImages[2];
				state.frameWidth = 31;
				state.frameHeight = 41;
				state.frameSequence = new int[]{0};
				state.damages = new int[] {1};
				state.pushes = new int[] {1};
				state.totalDuration = 180;
				state.loopLimit = 0;
				state.triggerKey = 500;
				states.addElement(state);
				
				//attack 2
				state = new ActorState(player);
				state.stateId = 6;
				state.image = playerImages[3];
				state.frameWidth = 41;
				state.frameHeight = 38;
				state.frameSequence = new int[]{0};
				state.damages = new int[] {3};
				state.pushes = new int[] {1};
				state.totalDuration = 300;
				state.loopLimit = 0;
				// Attack 2 has speed 300 on the right and 400 on the left, while attack 3 swaps
				// these values.
				state.triggerKey = (onRight) ? 300 : 400;
				states.addElement(state);
				
				//attack 3
				state = new ActorState(player);
				state.stateId = 7;
				state.image = playerImages[4];
				state.frameWidth = 53;
				state.frameHeight = 39;
				// The frame sequence plays in reverse, and damage lands only on the sixth and
				// seventh entries.
				state.frameSequence = new int[]{5,4,5,4,3,2,1,0};
				state.damages = new int[]{0,0,0,0,0,6,6,0};
				state.pushes = new int[]{0,0,0,0,2,0,0,0};
				state.totalDuration = 2400;
				state.loopLimit = 0;
				state.triggerKey = (onRight) ? 400 : 300;
				states.addElement(state);
				break;
			case 2:
				//stand
				state = new ActorState(player);
				state.stateId = 0;
				state.image = playerImages[0];
				state.frameWidth = 24;
				state.frameHeight = 41;
				state.frameSequence = new int[]{0,1};
				state.damages = new int[] {0,0};
				state.pushes = new int[] {0,0};
				state.totalDuration = 2500;
				states.addElement(state);
				
				//walk
				state = new ActorState(player);
				state.stateId = 1;
				state.image = playerImages[1];
				state.frameWidth = 23;
				state.frameHeight = 41;
				state.frameSequence = new int[]{0,1};
				state.damages = new int[] {0,0};
				state.pushes = new int[] {0,0};
				state.totalDuration = 550;
				states.addElement(state);
				
				//death
				state = new ActorState(player);
				state.stateId = 3;
				state.image = playerImages[6];
				state.frameWidth = 40;
				state.frameHeight = 41;
				state.frameSequence = new int[]{0,0,1,1,1};
				state.damages = new int[] {0,0,0,0,0};
				state.pushes = new int[] {-1,-1,0,0,0};
				state.totalDuration = 2400;
				state.loopLimit = 0;
				states.addElement(state);

				//falling over
				state = new ActorState(player);
				state.stateId = 4;
				state.image = playerImages[5];
				state.frameWidth = 40;
				state.frameHeight = 41;
				state.frameSequence = new int[]{0,0,1,2,3,3};
				state.damages = new int[] {0,0,0,0,0,0};
				state.pushes = new int[] {-1,-1,0,0,0,0};
				state.totalDuration = 2400;
				state.loopLimit = 0;
				states.addElement(state);
				
				//attack 1
				state = new ActorState(player);
				state.stateId = 5;
				state.image = playerImages[2];
				state.frameWidth = 31;
				state.frameHeight = 41;
				state.frameSequence = new int[]{1,0};
				state.damages = new int[] {0,1};
				state.pushes = new int[] {0,1};
				state.totalDuration = 200;
				state.loopLimit = 0;
				state.triggerKey = 500;
				states.addElement(state);
				
				//attack 2
				state = new ActorState(player);
				state.stateId = 6;
				state.image = playerImages[3];
				state.frameWidth = 38;
				state.frameHeight = 41;
				state.frameSequence = new int[]{0,1};
				state.damages = new int[] {0,3};
				state.pushes = new int[] {0,1};
				state.totalDuration = 310;
				state.loopLimit = 0;
				state.triggerKey = (onRight) ? 300 : 400;
				states.addElement(state);
				
				//attack 3
				state = new ActorState(player);
				state.stateId = 7;
				// Index 2's third attack reuses the attack 2 image (slot 3), and effect 0 fires on
				// its second frame.
				state.image = playerImages[3];
				state.frameWidth = 38;
				state.frameHeight = 41;
				state.frameSequence = new int[]{0,1,0,0};
				state.damages = new int[]{0,3,3,0};
				state.pushes = new int[]{0,1,0,0};
				state.effectIds = new int[] {-1,0,-1,-1};
				state.totalDuration = 800;
				state.loopLimit = 0;
				state.triggerKey = (onRight) ? 400 : 300;
				states.addElement(state);
				break;
			case 3:
				//stand
				state = new ActorState(player);
				state.stateId = 0;
				state.image = playerImages[0];
				state.frameWidth = 24;
				state.frameHeight = 41;
				state.frameSequence = new int[]{0,1};
				state.damages = new int[] {0,0};
				state.pushes = new int[] {0,0};
				state.totalDuration = 2500;
				states.addElement(state);
				
				//walk
				state = new ActorState(player);
				state.stateId = 1;
				state.image = playerImages[1];
				state.frameWidth = 26;
				state.frameHeight = 41;
				state.frameSequence = new int[]{1,0};
				state.damages = new int[] {0,0};
				state.pushes = new int[] {0,0};
				state.totalDuration = 700;
				states.addElement(state);
				
				//death
				state = new ActorState(player);
				state.stateId = 3;
				state.image = playerImages[6];
				state.frameWidth = 40;
				state.frameHeight = 41;
				state.frameSequence = new int[]{0,0,1,1,1};
				state.damages = new int[] {0,0,0,0,0};
				state.pushes = new int[] {-1,-1,0,0,0};
				state.totalDuration = 2400;
				state.loopLimit = 0;
				states.addElement(state);

				//falling over
				state = new ActorState(player);
				state.stateId = 4;
				state.image = playerImages[5];
				state.frameWidth = 40;
				state.frameHeight = 41;
				state.frameSequence = new int[]{0,0,1,2,3,3,4};
				state.damages = new int[] {0,0,0,0,0,0,0};
				state.pushes = new int[] {-1,-1,0,0,0,0,0};
				state.totalDuration = 2400;
				state.loopLimit = 0;
				states.addElement(state);
				
				//attack 1
				state = new ActorState(player);
				state.stateId = 5;
				state.image = playerImages[2];
				state.frameWidth = 31;
				state.frameHeight = 41;
				state.frameSequence = new int[]{0,1};
				state.damages = new int[] {0,1};
				state.pushes = new int[] {0,1};
				state.totalDuration = 180;
				state.loopLimit = 0;
				state.triggerKey = 500;
				states.addElement(state);
				
				//attack 2
				state = new ActorState(player);
				state.stateId = 6;
				state.image = playerImages[3];
				state.frameWidth = 41;
				state.frameHeight = 36;
				state.frameSequence = new int[]{0};
				state.damages = new int[] {3};
				state.pushes = new int[] {1};
				state.totalDuration = 300;
				state.loopLimit = 0;
				state.triggerKey = (onRight) ? 300 : 400;
				states.addElement(state);
				
				//attack 3
				state = new ActorState(player);
				state.stateId = 7;
				state.image = playerImages[4];
				state.frameWidth = 41;
				state.frameHeight = 41;
				state.frameSequence = new int[]{0,1,2,3,4};
				state.damages = new int[]{0,0,0,0,11};
				state.pushes = new int[]{0,0,2,1,0};
				state.totalDuration = 1700;
				state.loopLimit = 0;
				state.triggerKey = (onRight) ? 400 : 300;
				states.addElement(state);
				break;
			case 4:
				//stand
				state = new ActorState(player);
				state.stateId = 0;
				state.image = playerImages[0];
				state.frameWidth = 24;
				state.frameHeight = 41;
				state.frameSequence = new int[]{0,1};
				state.damages = new int[] {0,0};
				state.pushes = new int[] {0,0};
				state.totalDuration = 2500;
				states.addElement(state);
				
				//walk
				state = new ActorState(player);
				state.stateId = 1;
				state.image = playerImages[1];
				state.frameWidth = 24;
				state.frameHeight = 41;
				state.frameSequence = new int[]{2,0};
				state.damages = new int[] {0,0};
				state.pushes = new int[] {0,0};
				state.totalDuration = 700;
				states.addElement(state);
				
				//death
				state = new ActorState(player);
				state.stateId = 3;
				state.image = playerImages[6];
				state.frameWidth = 44;
				state.frameHeight = 41;
				state.frameSequence = new int[]{0,0,1,1,1};
				state.damages = new int[] {0,0,0,0,0};
				state.pushes = new int[] {-1,-1,0,0,0};
				state.totalDuration = 2400;
				state.loopLimit = 0;
				states.addElement(state);

				//falling over
				state = new ActorState(player);
				state.stateId = 4;
				state.image = playerImages[5];
				state.frameWidth = 44;
				state.frameHeight = 33;
				state.frameSequence = new int[]{0,0,1,2,3,3,4};
				state.damages = new int[] {0,0,0,0,0,0,0};
				state.pushes = new int[] {-1,-1,0,0,0,0,0};
				state.totalDuration = 2400;
				state.loopLimit = 0;
				states.addElement(state);
				
				//attack 1
				state = new ActorState(player);
				state.stateId = 5;
				state.image = playerImages[2];
				state.frameWidth = 31;
				state.frameHeight = 41;
				state.frameSequence = new int[]{0};
				state.damages = new int[] {1};
				state.pushes = new int[] {1};
				state.totalDuration = 180;
				state.loopLimit = 0;
				state.triggerKey = 500;
				states.addElement(state);
				
				//attack 2
				state = new ActorState(player);
				state.stateId = 6;
				state.image = playerImages[3];
				state.frameWidth = 41;
				state.frameHeight = 38;
				state.frameSequence = new int[]{0};
				state.damages = new int[] {3};
				state.pushes = new int[] {1};
				state.totalDuration = 300;
				state.loopLimit = 0;
				state.triggerKey = (onRight) ? 300 : 400;
				states.addElement(state);
				
				//attack 3
				state = new ActorState(player);
				state.stateId = 7;
				state.image = playerImages[4];
				state.frameWidth = 53;
				state.frameHeight = 39;
				state.frameSequence = new int[]{5,4,5,4,3,2,1,0};
				state.damages = new int[]{0,0,0,0,0,6,6,0};
				state.pushes = new int[]{0,0,0,0,2,0,0,0};
				state.totalDuration = 2400;
				state.loopLimit = 0;
				state.triggerKey = (onRight) ? 400 : 300;
				states.addElement(state);
				break;
		}
		
		//set states of the actor
		player.states = states;
		

		//set x coordinate
		int startX = (onRight) ? backdropRight - (player.getWidth() + 10) : backdropX + 13;
		try
		{
			player.setup(20, 1, 1, 2, startX, groundY, onRight);
		}
		catch	(Exception e)
		{
			System.out.println("unable to initilise player; " + e.getMessage());
		}
		
		return player;
	}
	
	/**
	 * are the players close?
	 * @return
	 */
	public final boolean isInRange()
	{
		//when the players get a certain distance away from each other then
		//their attacks connect
		if (getPlayerDistance() <= 27)
			return true;
		else
			return false;
	}
	
	/**
	 * call this method to give player 1 the point
	 */
	public final void winRoundPlayer1()
	{
		player1RoundsWon += 1;
	}
	
	/**
	 * call this method to give player 2 the point
	 */
	public final void winRoundPlayer2()
	{
		player2RoundsWon += 1;
	}
	
	/**
	 * who is winning?
	 * @return 1 if player 1 is winning, 2 if player 2 is winning, 0 if equal
	 */
	public final int getRoundLeader()
	{
		if (player2RoundsWon == player1RoundsWon)
			return 0; 
		else if (player2RoundsWon > player1RoundsWon)
			return 2;
		else
			return 1;
	}
	
	/**
	 * has the timer run out?
	 * @return
	 */
	public final boolean isTimeUp()
	{
		if (secondsLeft <= 0)
			return true;
		else
			return false;
	}
	
	/**
	 * get the distance  between the two players
	 * @return - < 0 if no players active, >= 0 if distance between players
	 */
	public final int getPlayerDistance()
	{
		// Returns -1 only when both players are null; if just one is null the next line
		// dereferences it.
		if (player1 == null && player2 == null)
			return -1;
		
		// Measures from the left player's right edge to the right player's left edge and takes
		// the absolute value, so overlapping sides still give a non-negative gap. Example: player1
		// at x=40 with width 24, player2 at x=70, gives 70 - 64 = 6.
		int dis = player2.getX() - (player1.getX() + player1.getWidth());
		if (player1.getX() > player2.getX())
			dis = player1.getX() - (player2.getX() + player2.getWidth());
		if (dis < 0)
			dis = dis * -1;
		
		return dis;
	}
}
