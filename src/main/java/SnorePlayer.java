import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SnorePlayer implements Runnable{

    private Player player;

    private InputStream stream;

    private boolean stopped;

    /**
     * Setup runs on its own thread so loading the clip does not block the caller. Each call
     * creates a new thread and a new Player, which replaces and closes the previous one.
     */
    public final void play()
    {
    	Thread thread = new Thread(this);
    	thread.start();
    }

    private void startPlayer()
    {
		// Calling start on a player that is already running is skipped.
		if(player.getState()==Player.STARTED)return;

		try
		{
		    player.start();
		}
		catch(Exception ex)
		{
		    System.out.println("startPlaying:"+ex);
		}
	}

    /**
     * Stops and closes the player for good. A stop that comes before run has made the player
     * keeps it from being made; one that comes while run sets it up waits for it.
     */
    public final synchronized void stopPlayer()
    {
    	stopped = true;
    	try
		{
    		player.stop();
    		player.close();
    		stream.close();
		}
		catch(Exception ex)
		{
		    System.out.println("stopPlaying:"+ex);
		}
	}

    public final synchronized void run()
    {
		if(stopped)return;
		try
		{
			if(player!=null){player.close();stream.close();}
			stream = getClass().getResourceAsStream("/snore.wav");
			player = Manager.createPlayer(stream, "audio/x-wav");
			player.realize();
			// A loop count of -1 repeats the clip until stopPlayer is called.
			player.setLoopCount(-1);
			VolumeControl c = (VolumeControl)player.getControl("VolumeControl");
			c.setLevel(100);
		}
		catch (Exception ex) {
		    System.out.println("Prepare Player:"+ex);
			return;
		}
		try
		{
			while(player.getState()!=Player.REALIZED)Thread.sleep(100);
			startPlayer();
		}
		catch (Exception ex) {
		    System.out.println("Prepare Player:"+ex);
		}
    }
}
