package ixdalin.fightclub.game;

import static ixdalin.fightclub.game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.FightArena;
import unnamed.GameManager;
import unnamed.MenuScreen;
import unnamed.Player;

/** NEW GAME from the menu; each test leaves the menu or the end list behind, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest
{
	static MenuScreen menu;

	@BeforeClass
	public static void toTheMenu() throws Exception
	{
		start();
		// The later tests share this menu and run in name order.
		menu = playGame();
		// a match played before
		writeHistory("1", "0", "0");
	}

	static GameManager newGame()
	{
		// NEW GAME is menu index 0.
		waitFor("NEW GAME", () -> current() == menu && intField(menu, "menuIndex") == 0);
		holdFire("the fight", () -> current() instanceof GameManager);
		waitFor("the fight", () -> ((GameManager) current()).state == 1);
		return (GameManager) current();
	}

	/** FIRE held until the next screen shows, as in the window: the release reaches that screen. */
	static void holdFire(String screen, Condition shown)
	{
		display().keyPressed(FIRE);
		waitFor(screen, shown);
		display().keyReleased(FIRE);
		// This gives the new screen time to take the release before the next key.
		pause(250);
	}

	/** Kicks (forward+FIRE) until the third round is over. */
	static void fightToResult(GameManager game)
	{
		// This is a four-minute limit for the whole match.
		long end = System.currentTimeMillis() + 240000;
		while (game.state != 2)
		{
			assertTrue("the match ended", System.currentTimeMillis() < end);
			display().keyPressed(RIGHT);
			display().keyPressed(FIRE);
			display().keyReleased(FIRE);
			display().keyReleased(RIGHT);
			pause(60);
		}
		// The result comes only after round three.
		assertEquals(3, FightArena.getInstance().roundNumber);
	}

	static String history() throws Exception
	{
		// With false as the second argument, this throws if no History store exists. Records 1 to
		// 3 are the wins, losses and draws in the order writeHistory adds them.
		RecordStore history = RecordStore.openRecordStore("History", false);
		// The counts are joined with no separator, so this only works for single-digit counts: 2,
		// 0, 0 reads "200".
		String counts = new String(history.getRecord(1)) + new String(history.getRecord(2)) + new String(history.getRecord(3));
		history.closeRecordStore();
		return counts;
	}

	@Test
	public void a_menuCommandPausesAndResumeCarriesOn()
	{
		GameManager game = newGame();
		Player opponent = FightArena.getInstance().player2;
		command((Command) field(FightClub.getInstance(), "menuCommand"));
		// State 5 is the paused fight, which the menu command sets at once.
		assertEquals(5, game.state);
		waitFor("the menu", () -> current() == menu);
		pause(300);
		assertEquals(5, game.state);
		press(RIGHT);
		// RIGHT stops on RESUME (1) only while a fight is paused; MenuTest shows it being skipped
		// otherwise.
		assertEquals(1, intField(menu, "menuIndex"));
		// This is read so the next wait can prove the clock runs again after the resume.
		int secondsLeft = intField(FightArena.getInstance(), "secondsLeft");
		// the menu's FIRE from NEW GAME is still held in the host: the first tap only releases it
		press(FIRE);
		assertEquals(5, game.state);
		press(FIRE);
		waitFor("the same fight", () -> current() == game && game.state == 1);
		// The same opponent shows the old fight resumed, not a new one.
		assertSame(opponent, FightArena.getInstance().player2);
		waitFor("the timer", () -> intField(FightArena.getInstance(), "secondsLeft") < secondsLeft);

		command((Command) field(FightClub.getInstance(), "menuCommand"));
		waitFor("the menu", () -> current() == menu);
		// The next test to call newGame waits for menuIndex 0.
		press(LEFT);
	}

	/** The paused fight's players, as the game measures them: the sleeping game thread leaves them still. */
	@Test
	public void a_rangeAndKnockOutOfThePausedFighters()
	{
		// These are the fighters of the fight that the previous test left paused.
		Player player1 = FightArena.getInstance().player1, player2 = FightArena.getInstance().player2;
		// player 1 walked past player 2: two pixels apart
		player1.setPosition(player2.getX() + player2.getWidth() + 2, player1.getY());
		assertEquals(2, FightArena.getInstance().getPlayerDistance());

		player1.changeStateByType(5);
		assertFalse(player1.isDead());
		player1.changeStateByType(3);
		assertTrue(player1.isDead());
	}

	@Test
	public void b_fightShowsHudAndAddsTheResultToHistory() throws Exception
	{
		GameManager game = newGame();
		pause(200);
		// player 1's full health bar, which FightArena.drawScene draws at (hudX1, hudY) = (3, 4)
		Image screen = Image.createImage(176, 176);
		display().paint(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, 3 + 10, 4 + 5, 1, 1);
		// The mask drops the alpha byte.
		assertEquals(0x22cc22, rgb[0] & 0xffffff);

		fightToResult(game);
		int leader = FightArena.getInstance().getRoundLeader();
		// toTheMenu stored 1, 0, 0. One more win reads "200", a loss "110" and a draw "101".
		assertEquals(leader == 1 ? "200" : leader == 2 ? "110" : "101", history());
	}

	@Test
	public void c_resultChoicesFightMenuExit()
	{
		GameManager game = (GameManager) current();
		// FIGHT after the result has been shown a while still gives the one-second prompt
		pause(1200);
		press(FIRE);
		// FIGHT resets the rounds and round wins to their start.
		assertEquals(0, game.state);
		assertEquals(1, FightArena.getInstance().roundNumber);
		assertEquals(0, intField(FightArena.getInstance(), "player1RoundsWon"));
		assertEquals(0, intField(FightArena.getInstance(), "player2RoundsWon"));
		waitFor("the fight", () -> game.state == 1);
		fightToResult(game);

		press(RIGHT);
		holdFire("the menu", () -> current() == menu && intField(menu, "state") == 22);

		// the FIRE held from MENU does not make player 1 attack in the next fight
		press(FIRE);
		waitFor("the fight", () -> game.state == 1);
		for (int i = 0; i < 25; i++, pause(20))
			assertTrue(FightArena.getInstance().player1.getCurrentState().stateId < 5);
		fightToResult(game);
		press(LEFT);
		press(FIRE);
		waitForList("Exit");
	}
}
