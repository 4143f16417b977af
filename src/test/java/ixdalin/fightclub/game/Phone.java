package ixdalin.fightclub.game;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import unnamed.MenuScreen;

/**
 * Starts the MIDlet in MicroEmulator's Headless host in this JVM, as HOST.md says, and drives it
 * as a user would: keys, soft commands and list choices.
 */
public final class Phone
{
	/**
	 * These are the key codes the host passes to Canvas.keyPressed.
	 */
	public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	/** URLs that the MIDlet handed to the platform, in order; the host reports each on a thread of its own. */
	private static final List<String> requests = new ArrayList<String>();

	private static final ByteArrayOutputStream output = new ByteArrayOutputStream();

	private Phone()
	{
	}

	/** Starts the MIDlet and waits for the MobileRated start list. */
	public static void start()
	{
		final PrintStream console = System.out;
		// System.out still reaches the console, and is also kept for output(). Each call to start
		// adds another wrapper.
		System.setOut(new PrintStream(new OutputStream()
		{
			public void write(int b)
			{
				console.write(b);
				synchronized (output)
				{
					output.write(b);
				}
			}
		}, true));
		// platformRequest URLs are known only by the host's message text. If that text changes,
		// the list stays empty and request(i) times out.
		Message.addListener((level, title, text, throwable) -> {
			String prefix = "MIDlet requests that the device handle the following URL: ";
			if (text != null && text.startsWith(prefix))
			{
				synchronized (requests)
				{
					requests.add(text.substring(prefix.length()));
				}
			}
		});
		// The jad supplies the app properties, Score-Server among them. The record stores are held
		// in memory.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad", "FightClub.jad",
			"ixdalin.fightclub.game.FightClub"});
		// This is the lcdui List; java.util.List is imported here as well.
		waitFor("the start list", () -> current() instanceof javax.microedition.lcdui.List);
	}

	/** The kuid that MobileRated keeps in its kal_mr2 record store. */
	public static String kuid() throws Exception
	{
		RecordStore store = RecordStore.openRecordStore("kal_mr2", false);
		// The record holds a boolean, then the kuid in UTF.
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		record.readBoolean();
		return record.readUTF();
	}

	/** The i-th URL (from 0) that the MIDlet handed to the platform. */
	public static String request(int i)
	{
		// The host reports each URL from a thread of its own, so a fresh URL may not be in the
		// list yet.
		waitFor("request " + i, () -> requestCount() > i);
		synchronized (requests)
		{
			return requests.get(i);
		}
	}

	public static int requestCount()
	{
		synchronized (requests)
		{
			return requests.size();
		}
	}

	/** Writes the History counts (wins, losses, draws) as the game writes them. */
	public static void writeHistory(String wins, String losses, String draws) throws Exception
	{
		RecordStore history = RecordStore.openRecordStore("History", true);
		for (String count : new String[] {wins, losses, draws})
			history.addRecord(count.getBytes(), 0, count.length());
		history.closeRecordStore();
	}

	/** What the MIDlet printed so far. */
	public static String output()
	{
		synchronized (output)
		{
			return output.toString();
		}
	}

	public static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current()
	{
		return display().getCurrent();
	}

	public static void press(int key)
	{
		display().keyPressed(key);
		display().keyReleased(key);
		// This gives the game thread time to see the press and the release.
		pause(250);
	}

	public static void command(Command command)
	{
		display().commandAction(command, current());
	}

	/** Play Game in the start list, then the game's menu after the logo. */
	public static MenuScreen playGame()
	{
		choose("Play Game");
		waitFor("the menu", () -> current() instanceof MenuScreen && intField(current(), "state") == 22);
		return (MenuScreen) current();
	}

	/** The entries of the shown list. */
	public static String[] entries()
	{
		javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
		String[] entries = new String[list.size()];
		for (int i = 0; i < entries.length; i++)
			entries[i] = list.getString(i);
		return entries;
	}

	/** Waits for the list whose first entry reads first. */
	public static void waitForList(String first)
	{
		waitFor("the list " + first, () -> current() instanceof javax.microedition.lcdui.List
			&& ((javax.microedition.lcdui.List) current()).getString(0).equals(first));
	}

	/** Chooses entry i of the shown list. */
	public static void choose(int i)
	{
		javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
		list.setSelectedIndex(i, true);
		// This delivers the choice as an implicit list does.
		display().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
	}

	/** Chooses the entry of the shown list that reads text. */
	public static void choose(String text)
	{
		javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
		for (int i = 0; i < list.size(); i++)
		{
			if (list.getString(i).equals(text))
			{
				choose(i);
				return;
			}
		}
		fail("no entry " + text);
	}

	public interface Condition
	{
		boolean holds() throws Exception;
	}

	public static void waitFor(String what, Condition condition)
	{
		// The limit is 20 seconds, polled every 20 ms.
		long end = System.currentTimeMillis() + 20000;
		try
		{
			while (!condition.holds())
			{
				assertTrue("waited for " + what, System.currentTimeMillis() < end);
				pause(20);
			}
		} catch (Exception ex)
		{
			// A condition that throws, such as a cast while the screen changes, fails at once and
			// is not tried again.
			throw new AssertionError(ex);
		}
	}

	public static void pause(long millis)
	{
		try
		{
			Thread.sleep(millis);
		} catch (InterruptedException ex)
		{
		}
	}

	/** A private field's value, read as a test reads state. */
	public static Object field(Object owner, String name)
	{
		try
		{
			Class<?> c = owner.getClass();
			while (true)
			{
				try
				{
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(owner);
				} catch (NoSuchFieldException ex)
				{
					// getDeclaredField sees only the class's own fields, so the search goes up
					// through the superclasses.
					c = c.getSuperclass();
					if (c == null)
						throw ex;
				}
			}
		} catch (Exception ex)
		{
			throw new AssertionError(ex);
		}
	}

	public static int intField(Object owner, String name)
	{
		// This throws if the field does not hold an Integer.
		return ((Integer) field(owner, name)).intValue();
	}
}
