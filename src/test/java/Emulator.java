import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Starts the ad server stand-in on a free port and the MIDlet in MicroEmulator's window from the
 * built JAD, pointed at that server. The MIDlet's classes come from the emulator's class loader,
 * so they are reached by reflection.
 */
final class Emulator
{

	static MIDlet midlet;

	static MIDlet start() throws Exception
	{
		File ads = Files.createTempDirectory("ads").toFile();
		write(ads, "5_-1.txt", "5|a|b|c|d|e|2|f\n1|Snore less|11|12\n2|Sleep well|21|22");
		write(ads, "5_0.txt", "5|a|b|c|d|e|1|f\n1|Quiet nights|31|-1");
		for (String id : new String[] {"11", "12", "21", "22", "31"})
		{
			write(ads, id + ".png", "image " + id);
		}
		int port = AdServer.start(0, ads).getAddress().getPort();
		String jad = new String(Files.readAllBytes(Paths.get("target/IQSnoringPhone.jad")), "UTF-8");
		File jadFile = write(ads, "IQSnoringPhone.jad", jad.replace("127.0.0.1:8080", "127.0.0.1:" + port));
		org.microemu.app.Main.main(new String[] {"--propertiesjad", jadFile.getPath(), "IQSnoringPhone"});
		midlet = MIDletBridge.getCurrentMIDlet();
		assertEquals("IQSnoringPhone", midlet.getClass().getName());
		await("the canvas plays", () -> current() != null && field(current(), "player") != null);
		return midlet;
	}

	static File write(File folder, String name, String text) throws Exception
	{
		return Files.write(new File(folder, name).toPath(), text.getBytes("UTF-8")).toFile();
	}

	static Displayable current()
	{
		return Display.getDisplay(midlet).getCurrent();
	}

	static DisplayAccess displayAccess()
	{
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** A MIDlet class, such as AdSdk, as the emulator loaded it. */
	static Class<?> type(String name) throws Exception
	{
		return midlet.getClass().getClassLoader().loadClass(name);
	}

	/** A field of an object, or a static field when target is a Class. */
	static Object field(Object target, String name) throws Exception
	{
		Class<?> type = target instanceof Class ? (Class<?>)target : target.getClass();
		for (; ; type = type.getSuperclass())
		{
			try
			{
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target instanceof Class ? null : target);
			}
			catch (NoSuchFieldException e)
			{
				if (type.getSuperclass() == null) throw e;
			}
		}
	}

	/** Gives the command with this label to the screen's listener, as a press of its soft key does. */
	static void command(Displayable screen, String label) throws Exception
	{
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		for (Object command : (Vector<?>)field(screen, "commands"))
		{
			if (((Command)command).getLabel().equals(label))
			{
				((CommandListener)listener.invoke(screen)).commandAction((Command)command, screen);
				return;
			}
		}
		fail("no command " + label + " on " + screen);
	}

	/** Images as AdServerClient keeps them, byte arrays in nested Vectors, as text. */
	static String text(Object images)
	{
		if (!(images instanceof Vector)) return images == null ? "null" : new String((byte[])images);
		Vector<String> text = new Vector<>();
		for (Object image : (Vector<?>)images) text.add(text(image));
		return text.toString();
	}

	static void await(String what, Callable<Boolean> condition) throws Exception
	{
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50))
		{
			if (condition.call()) return;
		}
		fail("timed out waiting until " + what);
	}
}
