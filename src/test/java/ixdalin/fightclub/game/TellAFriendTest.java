/*
 * Exercises the Tell-A-Friend choices of the start list. An SMS goes to the SMS connection, which
 * prints it on standard output, and an email hands a URL to the platform. Each test ends back on
 * the start list, so either test can run after the other.
 */
package ixdalin.fightclub.game;

import static ixdalin.fightclub.game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MobileRated;

/** Tell-A-Friend in the start list; each test ends on the start list. */
public class TellAFriendTest
{
	static final String SERVER = "http://www.game-ratings.example";

	@BeforeClass
	public static void startList()
	{
		start();
	}

	/**
	 * An alert returns to the start list only once dismissed, so this checks its text, dismisses
	 * it and then waits for Play Game.
	 */
	static void dismiss(String alert)
	{
		waitFor("the alert", () -> current() instanceof Alert);
		assertEquals(alert, ((Alert) current()).getString());
		display().commandAction(Alert.DISMISS_COMMAND, current());
		waitForList("Play Game");
	}

	static void tellAFriend(String how)
	{
		choose("Tell-A-Friend");
		waitForList("Send SMS");
		choose(how);
	}

	@Test
	public void smsSendsTheLinkAndCancelReturnsToTheList() throws Exception
	{
		// The number is typed without a plus sign and is expected back in the sms address with
		// one.
		String sms = "[SMS] to sms://+5550100: " + SERVER + "/wapdir/Application/0/?src=sms_friend&referrer_inst_id=0&kuid=" + kuid();
		tellAFriend("Send SMS");
		waitFor("the number", () -> current() instanceof TextBox);
		((TextBox) current()).setString("5550100");
		display().commandAction(MobileRated.CMD_OK, current());
		dismiss("SMS sent!");
		assertTrue(output().contains(sms));

		tellAFriend("Send SMS");
		waitFor("the number", () -> current() instanceof TextBox);
		((TextBox) current()).setString("5550100");
		// the sender prints under System.out's lock: held, a sending SMS waits until Cancel is done
		synchronized (System.out)
		{
			display().commandAction(MobileRated.CMD_OK, current());
			display().commandAction(MobileRated.CMD_CANCEL, current());
		}
		pause(500);
		// Cancel wins: once the send is let go, the start list stays shown and no sent alert
		// replaces it.
		assertTrue(current() instanceof List);
		assertEquals("Play Game", ((List) current()).getString(0));
	}

	@Test
	public void emailNeedsToThenGoesToThePlatformAndKeepsFrom() throws Exception
	{
		tellAFriend("Send Email");
		waitFor("the form", () -> current() instanceof Form);
		Form form = (Form) current();
		// OK with both fields empty keeps the same form and hands nothing to the platform, so
		// requestCount stays 0.
		display().commandAction(MobileRated.CMD_OK, form);
		pause(300);
		assertSame(form, current());
		assertEquals(0, requestCount());

		((TextField) form.get(0)).setString("friend@example.com");
		((TextField) form.get(1)).setString("me@example.com");
		display().commandAction(MobileRated.CMD_OK, form);
		dismiss("Sending email!");
		// The to and from fields go into the URL as typed, ahead of the referrer id and the kuid.
		assertEquals(SERVER + "/wap/email.html?to=friend@example.com&from=me@example.com&referrer_inst_id=0&kuid=" + kuid(),
			request(0));

		tellAFriend("Send Email");
		// A new form is built each time, and its second field starts with the from address given
		// before.
		waitFor("the form", () -> current() instanceof Form && current() != form);
		assertEquals("me@example.com", ((TextField) ((Form) current()).get(1)).getString());
		display().commandAction(MobileRated.CMD_CANCEL, current());
		waitForList("Play Game");
	}
}
