import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class AboutScreen extends Canvas{

	private Command exitCommand = new Command("Exit",Command.EXIT,1);

	private IQSnoringPhone phone;

	public AboutScreen(final IQSnoringPhone app){

		phone = app;
		addCommand(exitCommand);
		// Exit ends the MIDlet through IQSnoringPhone.commandAction.
		setCommandListener(app);
	}

	/**
	 * The suite's name, version and vendor from the JAD, one per line, centred on white.
	 */
	protected final void paint(Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(0);
		int lineHeight = g.getFont().getHeight();
		g.drawString(phone.getAppProperty("MIDlet-Name"),getWidth()/2,lineHeight,Graphics.TOP|Graphics.HCENTER);
		g.drawString("Version "+phone.getAppProperty("MIDlet-Version"),getWidth()/2,2*lineHeight,Graphics.TOP|Graphics.HCENTER);
		g.drawString(phone.getAppProperty("MIDlet-Vendor"),getWidth()/2,3*lineHeight,Graphics.TOP|Graphics.HCENTER);
	}

	/**
	 * RepaintTask repaints the screen on show every 500 ms.
	 */
	public final void start()
	{
		new Timer().schedule(new RepaintTask(),0,500);
	}
}
