/*
 * Chooses each link entry of the start list and of the More Free Games list. It checks each URL
 * that the platform received, by its place in the order of requests; every URL ends with the
 * referrer id and the kuid read from the record store.
 */
package ixdalin.fightclub.game;

import static ixdalin.fightclub.game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** The links of the start list and of More Free Games go to the platform. */
public class LinksTest
{
	static final String SERVER = "http://www.game-ratings.example";

	@Test
	public void linksGoToThePlatformAndBackReturns() throws Exception
	{
		start();
		String kuid = kuid();
		List list = (List) current();
		choose("Rate It [link]");
		assertEquals(SERVER + "/wap/review_edit.html?product_id=0&instance_id=0", request(0));
		choose("Cool Stuff [link]");
		assertEquals(SERVER + "/wap/other.html?referrer_inst_id=0&kuid=" + kuid, request(1));
		choose("Latest Version? [link]");
		assertEquals(SERVER + "/wapdir/Application/0/?src=check_latest&referrer_inst_id=0&kuid=" + kuid, request(2));
		// Link entries hand a URL to the platform but leave the start list shown.
		assertSame(list, current());

		choose("More Free Games");
		waitForList("Featured Games [link]");
		String[] games = {"/wapdir/Applications/Games/?sort=Featured", "/wapdir/Applications/Games/?sort=New",
			"/wapdir/Applications/Games/?sort=Rating", "/wapdir/Applications/Games/?sort=Popularity",
			"/wap/filters.html?ptype=Application&rcat=Games", "/wap/index.html?gnor=", "/wap/online.html?gnor="};
		for (int i = 0; i < games.length; i++)
		{
			// The request index starts at 3 because the start list's three links came first, and
			// entry i of this list must give games[i].
			choose(i);
			assertEquals(SERVER + games[i] + "&referrer_inst_id=0&kuid=" + kuid, request(3 + i));
		}
		choose("Back");
		waitForList("Play Game");
	}
}
