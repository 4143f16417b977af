package ixdalin.fightclub.game;

import static ixdalin.fightclub.game.Phone.*;
import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

import unnamed.MenuScreen;

public class StartTest
{
	@Test
	public void startListThenPlayGameShowsLogoThenMenu()
	{
		start();
		List list = (List) current();
		String[] entries = new String[list.size()];
		for (int i = 0; i < entries.length; i++)
			entries[i] = list.getString(i);
		assertArrayEquals(new String[] {"Play Game", "Rate It [link]", "Tell-A-Friend", "More Free Games",
			"Cool Stuff [link]", "Latest Version? [link]", "Exit"}, entries);

		choose("Play Game");
		waitFor("the logo", () -> current() instanceof MenuScreen && intField(current(), "state") == 20);
		waitFor("the menu", () -> intField(current(), "state") == 22);
	}
}
