/*
 * Starts the MIDlet in the emulator, opens the about screen with its About command, then checks
 * that the screen's own Exit command ends the MIDlet.
 */
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class AboutScreenTest
{

	@Test
	public void aboutShowsThenItsExitEndsMidlet() throws Exception
	{
		MIDlet midlet = Emulator.start();
		Emulator.command(Emulator.current(), "About");
		Emulator.await("the about screen shows", () -> Emulator.current().getClass().getName().equals("AboutScreen"));
		Emulator.command(Emulator.current(), "Exit");
		Emulator.await("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
