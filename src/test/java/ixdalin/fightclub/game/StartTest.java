/*
 * Starts the MIDlet and checks the start list's seven entries in order. It then checks that Play
 * Game shows the logo, state 20, before the menu, state 22.
 */
package ixdalin.fightclub.game;

import static ixdalin.fightclub.game.Phone.*;
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import unnamed.MenuScreen;

public class StartTest
{
	@Test
	public void startListThenPlayGameShowsLogoThenMenu()
	{
		start();
		assertArrayEquals(new String[] {"Play Game", "Rate It [link]", "Tell-A-Friend", "More Free Games",
			"Cool Stuff [link]", "Latest Version? [link]", "Exit"}, entries());

		choose("Play Game");
		waitFor("the logo", () -> current() instanceof MenuScreen && intField(current(), "state") == 20);
		waitFor("the menu", () -> intField(current(), "state") == 22);
	}
}
