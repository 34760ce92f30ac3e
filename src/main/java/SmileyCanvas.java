/*
 * Looping frame animation with sound. The constructor adds the Exit, About and Instructions
 * commands and starts a thread whose run loads eight frames, starts a SnorePlayer and draws the
 * frames back and forth at the screen centre until running is cleared. hideNotify and showNotify
 * share the visible flag and the player field with that thread: hiding stops the sound and pauses
 * drawing, and the loop makes a new player when the canvas is shown again.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SmileyCanvas
extends GameCanvas
implements Runnable,
CommandListener {

	private boolean running;

	private IQSnoringPhone phone;

	private Display display;

	private Graphics graphics;

	private int screenHeight;

	private int screenWidth;

	private boolean fullScreen;

	private int imageCount = 8;

	private int frameStep = 1;

	private Command exitCommand;

	private SnorePlayer player;

	private int tick;

	private static int statusInterval = 5;

	private static int frameDelay = 200;

	private Command aboutCommand = new Command("About", Command.ITEM, 2);

	private Command instructionsCommand = new Command("Instructions", Command.ITEM, 3);

	private Thread thread;

	private boolean visible = true;

	public SmileyCanvas(IQSnoringPhone phone, Display display) {
		// false keeps key events flowing, so keyPressed is called.
		super(false);
		try {
			this.phone = phone;
			this.display = display;
			exitCommand= new Command("Exit", Command.EXIT, 1);
			graphics = getGraphics();
			setCommandListener(this);
			addCommand(exitCommand);
			addCommand(aboutCommand);
			addCommand(instructionsCommand);
			tick = 0;
			thread = new Thread(this);
			thread.start();
		} catch (Exception e) {
			this.phone.showAlert(e.toString());
		}
	}

	// any key toggles full screen mode
	protected final void keyPressed(int keyCode) {
		if (fullScreen) {
			setFullScreenMode(false);
			fullScreen = false;
			setCommandListener(this);
		} else {
			setFullScreenMode(true);
			fullScreen = true;
		}
	}
	public final void pointerPressed(int x,int y)
	{
	    // A touch acts like a key press and toggles full screen.
	    keyPressed(0);
	}
	public final void run() {
		Image frames[] = null;
		player = new SnorePlayer();
		player.play();
		try {
			setFullScreenMode(true);
			fullScreen = true;
			screenHeight = getHeight();
			screenWidth = getWidth();
			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			frames = new Image[imageCount];
			// Loads /d1.png to /d8.png into frames[0] to frames[7].
			for (int i = 1; i <= imageCount; i++)
				frames[i - 1] =
					Image.createImage("/d" + i + ".png");

		} catch (Exception ex) {
			phone.showAlert(ex.toString());
		}

		try {
			int i = 0;
			int j = 1;
			running = true;
			// One frame every frameDelay ms, about 5 per second. While hidden, the loop keeps
			// sleeping instead of ending, until a command leaves the canvas.
			for (; running; Thread.sleep(frameDelay)) {
				if (visible) {
					if (player == null) {
						player = new SnorePlayer();
						player.play();
					}
					graphics.drawImage(frames[i],
							screenWidth / 2,
							screenHeight / 2,
							Graphics.HCENTER | Graphics.VCENTER);
					flushGraphics();
					// The frame index bounces between the ends. Example with 8 frames: after
					// drawing frame 7, i becomes 8, j turns to -1 and i steps back to 7, so the
					// order runs 0 to 7, 7 to 0, 0 to 7, with each end frame drawn twice.
					i += j;
					if (i >= imageCount || i < 0) {
						j = -j;
						i += j * frameStep;
					}
					tick++;
					// tick counts visible frames only: updateStatus fires at the 30th and then
					// every 60th, roughly every 12 s at 200 ms per frame.
					if(tick==6*statusInterval){
					    IQSnoringPhone.updateStatus();
					}
					if(tick==60)tick = 0;

			    }
			}
		} catch (Exception ex) {
			phone.showAlert(ex.toString());
		}
		System.out.println("\nEXITED THREAD \n");
		// Releases the frame images once the loop has ended.
		for (int i = 1; i <= imageCount; i++) {
			frames[i-1] = null;
		}
	}
	public final void commandAction(Command command, Displayable d) {
		// Each command leaves this canvas for good, so its thread ends.
		running = false;
		if (command == exitCommand){
			// The exit runs 500 ms later on a timer thread, through ExitTask.
			phone.scheduleExit();
		}

		else if (command == aboutCommand)
		{
		    phone.showAboutScreen();
		}
		else if (command == instructionsCommand)
		{
			phone.showInstructions();
		}
	}
	protected final void hideNotify()
	{
		// The player is stopped and dropped, so the loop builds a new one when the canvas becomes
		// visible again.
		if (player != null) player.stopPlayer();
		player = null;
		visible = false;
	}
	protected final void showNotify()
	{
		visible = true;
	}
}
