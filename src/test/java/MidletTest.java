/*
 * Checks the MIDlet's behaviour in a single emulator run that all tests share. Tests run in name
 * order, and each one relies on the state the earlier ones leave. For example, d waits for the
 * status that start sends, f and g begin on the current canvas, and h ends the MIDlet last.
 */
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.stream.Collectors;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;

import static org.junit.Assert.*;

/** The MIDlet's jobs, in one run of the emulator, in the order of the method names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MidletTest
{

	private static MIDlet midlet;

	@BeforeClass
	public static void start() throws Exception
	{
		midlet = Emulator.start();
	}

	/**
	 * A negative coordinate stands for the screen's centre on that axis. The alpha byte is masked
	 * off, so the result can be compared with plain RGB values.
	 */
	private static int pixel(int x, int y)
	{
		Image screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
		int rgb[] = new int[1];
		screen.getRGB(rgb, 0, 1, x < 0 ? screen.getWidth() / 2 : x, y < 0 ? screen.getHeight() / 2 : y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void a_startShowsFullScreenCanvasDrawingFramesCentredOnWhite() throws Exception
	{
		assertNotNull("AdSdk.init ran", Emulator.field(Emulator.type("AdSdk"), "client"));
		Displayable canvas = Emulator.current();
		assertEquals("SmileyCanvas", canvas.getClass().getName());
		assertTrue(Emulator.displayAccess().isFullScreenMode());
		Emulator.await("the screen is painted", () -> DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage() != null);
		Set<Integer> centre = new HashSet<>();
		// Takes 20 samples about 100 ms apart. The corner must stay white the whole time, while
		// the centre's colours are collected.
		for (int i = 0; i < 20; i++, Thread.sleep(100))
		{
			centre.add(pixel(-1, -1));
			assertEquals(0xffffff, pixel(1, 1));
		}
		// White is removed because the centre may be blank between frames. At least two other
		// colours show that the animation advanced.
		centre.remove(0xffffff);
		assertTrue("frames change at the centre: " + centre, centre.size() >= 2);
	}

	@Test
	public void b_startLoadsAdsThenReloadsTwiceFromCache() throws Exception
	{
		Class<?> sdk = Emulator.type("AdSdk");
		// The test waits until retryCount has reached 2 and no thread is still inside
		// AdLoader.run, so it never reads the client while a reload is writing to it.
		Emulator.await("both reloads ended", () -> (Integer)Emulator.field(sdk, "retryCount") == 2
				&& Thread.getAllStackTraces().values().stream().noneMatch(s -> Arrays.toString(s).contains("AdLoader.run")));
		Object client = Emulator.field(sdk, "client");
		Hashtable<?, ?> texts = (Hashtable<?, ?>)Emulator.field(client, "texts");
		assertEquals("5|a|b|c|d|e|2|f\n1|Snore less|11|12\n2|Sleep well|21|22", texts.get(8));
		assertEquals("5|a|b|c|d|e|1|f\n1|Quiet nights|31|-1", texts.get(7));
		Hashtable<?, ?> images = (Hashtable<?, ?>)Emulator.field(client, "adImages");
		// The two-slot reply's images are expected under key 2 and the one-slot reply's under key
		// 1. The second slot of that reply has no secondary image.
		assertEquals("[[image 11, image 12], [image 21, image 22]]", Emulator.text(images.get(2)));
		assertEquals("[[image 31]]", Emulator.text(images.get(1)));
		assertEquals(true, Emulator.field(sdk, "adsLoaded"));
		assertEquals(false, Emulator.field(Emulator.type("AdServerClient"), "loading"));
		assertEquals(1, Emulator.field(sdk, "state"));
	}

	@Test
	public void c_keyAndTouchToggleFullScreen() throws Exception
	{
		// 49 is the key code of the 1 key, Canvas.KEY_NUM1. It leaves full-screen mode, and a
		// pointer press turns it back on.
		Emulator.displayAccess().keyPressed(49);
		assertFalse(Emulator.displayAccess().isFullScreenMode());
		Emulator.displayAccess().pointerPressed(10, 10);
		assertTrue(Emulator.displayAccess().isFullScreenMode());
	}

	@Test
	public void d_statusReachesSdk() throws Exception
	{
		Class<?> sdk = Emulator.type("AdSdk");
		Emulator.await("the status arrived", () -> Emulator.field(sdk, "status") != null);
		// The values are those that start sent to AdSdk.updateStatus.
		assertArrayEquals(new int[] {100, 100, 1}, (int[])Emulator.field(sdk, "status"));
		Set<Thread> timers = timerThreads();
		// Calls updateStatus three times in a row. Any timer threads not seen before the calls are
		// counted after a short wait, and at most one may remain.
		for (int i = 0; i < 3; i++) Emulator.type("IQSnoringPhone").getMethod("updateStatus").invoke(null);
		Thread.sleep(500);
		Set<Thread> added = timerThreads();
		added.removeAll(timers);
		assertTrue("timer threads left: " + added, added.size() <= 1);
	}

	private static Set<Thread> timerThreads()
	{
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
	}

	@Test
	public void e_pauseThenResumeKeepsScreenAndSdk() throws Exception
	{
		Displayable canvas = Emulator.current();
		Object client = Emulator.field(Emulator.type("AdSdk"), "client");
		MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
		// Pauses and resumes the MIDlet as the platform would. The same canvas and the same SDK
		// client must be there afterwards.
		access.pauseApp();
		access.startApp();
		assertSame(canvas, Emulator.current());
		assertSame(client, Emulator.field(Emulator.type("AdSdk"), "client"));
	}

	@Test
	public void f_instructionsCoverCanvasStopSnoreAndReturnToNewCanvas() throws Exception
	{
		Displayable canvas = Emulator.current();
		Emulator.command(canvas, "Instructions");
		Emulator.await("the instructions show", () -> Emulator.current().getClass().getName().equals("InstructionsBox"));
		// Covering the canvas must release its player and end its drawing thread.
		Emulator.await("the snore stopped", () -> Emulator.field(canvas, "player") == null);
		Emulator.await("the canvas thread ended", () -> !((Thread)Emulator.field(canvas, "thread")).isAlive());
		Emulator.command(Emulator.current(), "Exit");
		Emulator.await("a new canvas shows", () -> Emulator.current().getClass().getName().equals("SmileyCanvas"));
		assertNotSame(canvas, Emulator.current());
		Emulator.await("the new canvas plays", () -> Emulator.field(Emulator.current(), "player") != null);
	}

	@Test
	public void g_frameThatCannotLoadShowsAlert() throws Exception
	{
		// The frame is renamed in the built classes so that the next new canvas fails to load it.
		// The finally block restores it for later runs.
		File frame = new File("target/classes/d3.png");
		File moved = new File("target/classes/d3.png.moved");
		assertTrue(frame.renameTo(moved));
		try
		{
			Emulator.command(Emulator.current(), "Instructions");
			Emulator.await("the instructions show", () -> Emulator.current().getClass().getName().equals("InstructionsBox"));
			Emulator.command(Emulator.current(), "Exit");
			Emulator.await("an alert shows", () -> Emulator.current() instanceof Alert);
			assertTrue(((Alert)Emulator.current()).getString(), ((Alert)Emulator.current()).getString().contains("IOException"));
		}
		finally
		{
			moved.renameTo(frame);
		}
	}

	@Test
	public void h_exitEndsMidletAfterHalfASecond() throws Exception
	{
		// Exit is taken from the MIDlet's canvas field rather than the current screen, because g
		// may leave an alert showing.
		Emulator.command((Displayable)Emulator.field(midlet, "canvas"), "Exit");
		// Right after the command the MIDlet is still current, since it ends only later.
		assertSame(midlet, MIDletBridge.getCurrentMIDlet());
		Emulator.await("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		// A null adCategories shows that AdSdk.exitApp ran and cleared AdLoader's cache.
		assertNull("the ad cache is cleared", Emulator.field(Emulator.type("AdLoader"), "adCategories"));
	}
}
