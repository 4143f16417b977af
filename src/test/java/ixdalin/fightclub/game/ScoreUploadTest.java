/*
 * Starts the score server on port 8765 with its users file, then opens the menu on SUBMIT SCORE
 * and writes a History of two wins, one loss and no draws. The first test logs in and submits
 * again. The second needs the club logo saved by that login, so the tests run in name order.
 */
package ixdalin.fightclub.game;

import static ixdalin.fightclub.game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import scoreserver.ScoreServer;
import unnamed.MenuScreen;
import unnamed.RmsStorage;

/** SUBMIT SCORE to the stand-in score server with a registered user; the splash test needs the login. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreUploadTest
{
	@BeforeClass
	public static void serverAndHistory() throws Exception
	{
		ScoreServer.start(8765, "stubs/users.txt");
		ScoreLoginTest.toSubmitScore();
		writeHistory("2", "1", "0");
	}

	@Test
	public void registeredLoginShowsPlaceThenUploadsStraightAway()
	{
		MenuScreen menu = ScoreLoginTest.menu;
		// Only output printed after this point is searched, so earlier menu states don't count.
		int logged = output().length();
		ConnectionManager connection = ScoreLoginTest.login("alice", "secret");
		assertTrue(output().indexOf("Menu State to 29", logged) > 0);
		assertEquals(ConnectionManager.RESULT, connection.state);
		assertEquals(1, connection.score);
		assertEquals("alice", RmsStorage.getUserName());
		waitFor("the menu", () -> intField(menu, "state") == 22);

		logged = output().length();
		press(FIRE);
		// With a user already stored, FIRE skips the login screen: the new upload passes state 26,
		// never 28, and runs on a new ConnectionManager.
		waitFor("the result", () -> intField(menu, "state") == 30 && menu.connection != connection);
		assertTrue(output().indexOf("Menu State to 26", logged) > 0);
		assertFalse(output().substring(logged).contains("Menu State to 28"));
		assertEquals(ConnectionManager.RESULT, menu.connection.state);
		waitFor("the menu", () -> intField(menu, "state") == 22);
	}

	@Test
	public void splashShowsTheClubLogo()
	{
		MenuScreen menu = ScoreLoginTest.menu;
		press(LEFT);
		press(LEFT);
		assertEquals(3, intField(menu, "menuIndex"));
		press(FIRE);
		waitFor("the club logo", () -> intField(menu, "state") == 21);
		pause(1000);
		assertEquals(21, intField(menu, "state"));
		// Width 120 is that of the logo saved from the login's RESULT reply.
		assertEquals(120, RmsStorage.getClientImage().getWidth());
		waitFor("the menu", () -> intField(menu, "state") == 22);
	}
}
