/*
 * Drives the game's menu with key presses and reads its private menuIndex, state and scrollY
 * fields by reflection. State 22 is the menu and 20 the logo, while 23 and 24 are the scrolling
 * texts of items 2 and 6 and 25 the stats. The History counts are written before the menu opens,
 * and the stats test reads them back.
 */
package ixdalin.fightclub.game;

import static ixdalin.fightclub.game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MenuScreen;
import unnamed.RmsStorage;

/** The game's menu; each test starts and ends on NEW GAME. */
public class MenuTest
{
	static MenuScreen menu;

	@BeforeClass
	public static void toTheMenu() throws Exception
	{
		start();
		writeHistory("3", "1", "2");
		menu = playGame();
	}

	static void moveTo(int index, int key)
	{
		while (intField(menu, "menuIndex") != index)
			press(key);
	}

	@Test
	public void leftAndRightSkipResumeAndWrap()
	{
		// From 0, RIGHT skips index 1 and lands on 2, and from 7 it wraps to 0. LEFT from 0 wraps
		// to 7, and LEFT from 2 skips 1 again.
		press(RIGHT);
		assertEquals(2, intField(menu, "menuIndex"));
		for (int i = 3; i <= 7; i++)
		{
			press(RIGHT);
			assertEquals(i, intField(menu, "menuIndex"));
		}
		press(RIGHT);
		assertEquals(0, intField(menu, "menuIndex"));
		press(LEFT);
		assertEquals(7, intField(menu, "menuIndex"));
		for (int i = 0; i < 5; i++)
			press(LEFT);
		assertEquals(2, intField(menu, "menuIndex"));
		press(LEFT);
		assertEquals(0, intField(menu, "menuIndex"));
	}

	@Test
	public void helpAndAboutScrollThenFireReturns()
	{
		for (int[] item : new int[][] {{2, 23}, {6, 24}})
		{
			moveTo(item[0], RIGHT);
			press(FIRE);
			waitFor("the text", () -> intField(menu, "state") == item[1]);
			int scrollY = intField(menu, "scrollY");
			// Scrolling lowers scrollY, so a drop of more than 3 shows the text is moving.
			waitFor("the text to scroll", () -> intField(menu, "scrollY") < scrollY - 3);
			press(FIRE);
			waitFor("the menu", () -> intField(menu, "state") == 22);
		}
		// Back to index 0, so the next test starts on NEW GAME whatever order the tests run in.
		moveTo(0, LEFT);
	}

	@Test
	public void splashShowsTheLogoAgain()
	{
		moveTo(3, RIGHT);
		press(FIRE);
		assertEquals(20, intField(menu, "state"));
		pause(1000);
		assertEquals(20, intField(menu, "state"));
		waitFor("the menu", () -> intField(menu, "state") == 22);
		moveTo(0, LEFT);
	}

	@Test
	public void statsShowTheHistoryCounts()
	{
		moveTo(4, RIGHT);
		press(FIRE);
		waitFor("the stats", () -> intField(menu, "state") == 25);
		pause(300);
		assertTrue(RmsStorage.getWins() == 3 && RmsStorage.getLosses() == 1 && RmsStorage.getDraws() == 2);
		press(FIRE);
		waitFor("the menu", () -> intField(menu, "state") == 22);
		moveTo(0, LEFT);
	}
}
