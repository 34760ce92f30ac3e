/*
 * MIDlet entry point: startApp gets the Display and, on a first start, initialises AdSdk before
 * showing the animation canvas. showCanvas, showAboutScreen and showInstructions each null all
 * three static screen references first, so only the newly built screen is held. Exits come either
 * from commandAction, straight away, or from scheduleExit, which runs an ExitTask after 500 ms.
 * updateStatus schedules a single UpdateStatusTask.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class IQSnoringPhone extends MIDlet implements CommandListener{

    public Display display;

    private boolean paused = false;

    private static SmileyCanvas canvas;

    private static InstructionsBox instructionsScreen;

    private static AboutScreen aboutScreen;

    private static Timer statusTimer;

    public void startApp() {
		display = Display.getDisplay(this);

		startAppWithAd();
    }
    public void startAppWithAd()
	{
		// pauseApp sets paused and nothing here resets it, so a later startApp only refreshes
		// display and keeps the current screen without initialising again.
		if(!paused)
		{
			try
			{

				// Any nonzero return from AdSdk.init ends the MIDlet; a thrown error is only
				// logged, and start-up goes on to the canvas.
				if(AdSdk.init(this)!=0) notifyDestroyed();
			}
			catch(Throwable e)
			{
				e.printStackTrace();
				System.out.println("Error initialising IASDK");
			}
			showCanvas();
		}
	}
	public void scheduleExit()
	{
		Timer timer = new Timer();
		TimerTask task = new ExitTask(this);
		// A new Timer is made on every call.
		timer.schedule(task,500);
	}
	public static void updateStatus()
	{
	    System.out.println("Update Status Function");
		// This runs once, 2 s after the call, on a new Timer each time. The previous call's Timer,
		// whose task has run by now, is cancelled so that its thread ends.
		if(statusTimer!=null)statusTimer.cancel();
		statusTimer = new Timer();
		TimerTask task = new UpdateStatusTask();
		statusTimer.schedule(task,2000);
	}
    public void pauseApp() {
		paused = true;
    }

    public void exit()
    {
		display = null;
        notifyDestroyed();
		destroyApp(false);
	}

	public void destroyApp(boolean unconditional)
	{
	}

	public void commandAction(Command c,Displayable d)
	{
		// Every command delivered to this listener exits, whichever command it is.
		exit();
	}

	public void showAlert(String errMsg)
	{
		Alert errorAlert = new Alert("Error");
		errorAlert.setString(errMsg);
		errorAlert.setTimeout(Alert.FOREVER);
		System.out.println(errMsg);
		display.setCurrent(errorAlert);
	}

    public void doCleanup()
    {
        aboutScreen = null;
		canvas = null;
		instructionsScreen = null;
	}

    public void showCanvas()
    {
        doCleanup();
        // The SmileyCanvas constructor starts its own animation thread, so each call begins a new
        // animation.
        canvas = new SmileyCanvas(this,display);
	    display.setCurrent(canvas);
	}

	public void showAboutScreen()
	{
	    doCleanup();
	    aboutScreen = new AboutScreen(this);
	    display.setCurrent(aboutScreen);
	    aboutScreen.start();
	}

	public void showInstructions()
	{
	    doCleanup();
	    instructionsScreen = new InstructionsBox(this);
		display.setCurrent(instructionsScreen);
	}
}
