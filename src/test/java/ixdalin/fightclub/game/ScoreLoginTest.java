package ixdalin.fightclub.game;

import static ixdalin.fightclub.game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import scoreserver.ScoreServer;
import unnamed.MenuScreen;
import unnamed.RmsStorage;

/** SUBMIT SCORE with no stored user: the login screen; the first test needs it untouched. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreLoginTest
{
	static MenuScreen menu;

	@BeforeClass
	public static void toSubmitScore()
	{
		start();
		menu = playGame();
		// With no paused fight, RESUME is skipped: 0, 2, 3, 4, 5.
		for (int i = 0; i < 4; i++)
			press(RIGHT);
		assertEquals(5, intField(menu, "menuIndex"));
	}

	/** Types text into the text box that FIRE opens on the focused login field. */
	static void type(String text)
	{
		press(FIRE);
		waitFor("a text box", () -> current() instanceof TextBox);
		((TextBox) current()).setString(text);
		command((Command) field(FightClub.getInstance(), "okCommand"));
		waitFor("the login screen", () -> current() == menu);
		// the menu's wake-up, queued on the host's event thread, takes the keys latched before it
		pause(200);
	}

	/** Logs in from the menu as a user types it, and waits for the result screen. */
	static ConnectionManager login(String username, String password)
	{
		press(FIRE);
		// State 28 is the login screen; its focus starts on the user name.
		waitFor("the login screen", () -> intField(menu, "state") == 28);
		type(username);
		// DOWN moves the focus from the name to the password, then to the submit button.
		press(DOWN);
		type(password);
		press(DOWN);
		press(FIRE);
		// State 30 is the result screen.
		waitFor("the result", () -> intField(menu, "state") == 30);
		return menu.connection;
	}

	@Test
	public void loginAsksForNameAndPasswordThenFailsWithNoServer()
	{
		press(FIRE);
		waitFor("the login screen", () -> intField(menu, "state") == 28);
		// Submitting with both fields empty gives the first message.
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertEquals("USERNAME REQUIRED", field(menu, "message"));

		press(UP);
		press(UP);
		type("alice");
		press(DOWN);
		// After typing, the focus is still on the name field, so two DOWNs reach submit.
		press(DOWN);
		press(FIRE);
		assertEquals("PASSWORD REQUIRED", field(menu, "message"));

		press(UP);
		type("secret");
		press(DOWN);
		press(FIRE);
		// No server listens here, so the open fails and the state becomes FAILED.
		waitFor("the result", () -> intField(menu, "state") == 30);
		assertEquals(ConnectionManager.FAILED, menu.connection.state);
		// A failed login stores no user, which the upload test's login relies on.
		assertNull(RmsStorage.getUserName());
		waitFor("the menu", () -> intField(menu, "state") == 22);
	}

	@Test
	public void unregisteredUserIsNotStored() throws Exception
	{
		// mallory is not among the registered users, so the reply is UNREGISTERED.
		HttpServer server = ScoreServer.start(8765, "stubs/users.txt");
		try
		{
			assertEquals(ConnectionManager.UNREGISTERED, login("mallory", "guess").state);
			assertNull(RmsStorage.getUserName());
			waitFor("the menu", () -> intField(menu, "state") == 22);
		} finally
		{
			// This frees port 8765 for ScoreUploadTest.
			server.stop(0);
		}
	}
}
