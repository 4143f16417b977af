/*
 * Walks from the game's menu to its exit list and checks the list's entries. A link entry there
 * hands its URL to the platform, and Exit ends the MIDlet, which the test sees once the bridge no
 * longer holds a FightClub.
 */
package ixdalin.fightclub.game;

import static ixdalin.fightclub.game.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void exitShowsTheEndListWhoseExitEndsTheMidlet() throws Exception
	{
		start();
		playGame();
		press(LEFT);
		// LEFT from NEW GAME, index 0, wraps round to the last item, index 7.
		assertEquals(7, intField(current(), "menuIndex"));
		press(FIRE);
		waitForList("Exit");
		assertArrayEquals(new String[] {"Exit", "Rate It [link]", "Tell-A-Friend", "More Free Games", "Cool Stuff [link]",
			"Latest Version? [link]"}, entries());
		choose("Cool Stuff [link]");
		assertEquals("http://www.game-ratings.example/wap/other.html?referrer_inst_id=0&kuid=" + kuid(), request(0));

		choose("Exit");
		waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof FightClub));
	}
}
