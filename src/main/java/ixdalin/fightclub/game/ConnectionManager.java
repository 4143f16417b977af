package ixdalin.fightclub.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

import unnamed.RmsStorage;

/**
 * Uploads the History counts to the score server on a thread of its own and tells FightClub when
 * the talk is over. The server's address is the MIDlet's Score-Server attribute.
 */
public class ConnectionManager implements Runnable
{
	// the states that MenuScreen's connecting and score screens show
	static final int CONNECTING = 0;
	static final int RESULT = 1;
	static final int UPLOADING = 3;
	static final int UNREGISTERED = 12;
	static final int FAILED = 13;
	static final int NO_SCORE = 14;
	
	public int state = CONNECTING;
	public int score = 0;
	
	private String username;
	private String password;
	
	/**
	 * Uploads with the user stored by an earlier accepted login.
	 */
	public void connect()
	{
		login(RmsStorage.getUserName(), RmsStorage.getUserPassword());
	}
	
	public void login(String username, String password)
	{
		this.username = username;
		this.password = password;
		// Each call starts its own upload thread; the caller watches state and hears of the end
		// through ServerTalkOver.
		new Thread(this).start();
	}
	
	/**
	 * Request: game id, user name, password, wins, losses, draws. Reply: RESULT, UNREGISTERED or
	 * NO_SCORE; a RESULT goes on with the place, the club name, e-mail and the logo's width,
	 * height and pixels.
	 */
	public void run()
	{
		HttpConnection c = null;
		try
		{
			c = (HttpConnection)Connector.open(FightClub.getInstance().getAppProperty("Score-Server"));
			c.setRequestMethod(HttpConnection.POST);
			state = UPLOADING;
			// The counts are reloaded from the History store first, so the upload sends what is
			// stored at this moment, not what was read earlier.
			RmsStorage.loadHistory();
			DataOutputStream out = c.openDataOutputStream();
			out.writeInt(FightClub.GAMEID);
			out.writeUTF(username);
			out.writeUTF(password);
			out.writeInt(RmsStorage.getWins());
			out.writeInt(RmsStorage.getLosses());
			out.writeInt(RmsStorage.getDraws());
			// The request body must be complete before the reply is read; opening the input stream
			// is what sends the POST.
			out.close();
			
			DataInputStream in = c.openDataInputStream();
			int result = in.readInt();
			if (result == RESULT)
			{
				score = in.readInt();
				String club = in.readUTF();
				String email = in.readUTF();
				int width = in.readInt();
				int height = in.readInt();
				// The logo comes as one int per pixel: a 120 by 40 logo is 4800 ints, which is
				// 19200 bytes of reply.
				int[] pixels = new int[width * height];
				for (int i = 0; i < pixels.length; i++)
					pixels[i] = in.readInt();
				// The user is stored only on RESULT or NO_SCORE. An UNREGISTERED reply leaves the
				// stored user as it was.
				RmsStorage.saveUser(username, password);
				RmsStorage.saveClient(club, password, email, Image.createRGBImage(pixels, width, height, false));
			} else if (result == NO_SCORE)
			{
				RmsStorage.saveUser(username, password);
			} else if (result != UNREGISTERED)
			{
				result = FAILED;
			}
			in.close();
			// state is set only after the stores are written, so a screen that sees RESULT also
			// finds the score and the saved club.
			state = result;
		}catch(Exception ex)
		{
			System.out.println("[ERR] ConnectionManager.run(1); " + ex.toString());
			state = FAILED;
		}
		try
		{
			// c is null when open failed; the catch takes that too, so ServerTalkOver is still
			// reached.
			c.close();
		}catch(Exception ex)
		{
		}
		FightClub.getInstance().ServerTalkOver();
	}
}
