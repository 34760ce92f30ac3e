/*
 * Timer task that casts AdSdk's current screen to Canvas and repaints it, ignoring any failure.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class RepaintTask extends TimerTask{
    
    public final void run()
    {
    	try
    	{
		    Canvas c = (Canvas)AdSdk.getCurrentScreen();
		    c.repaint();
	    }
	    catch(Exception e)
	    {
	    }
	}
}
