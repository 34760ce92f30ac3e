/*
 * Read-only text screen with the instructions and one Exit command. Its listener ignores which
 * command fired and returns to a fresh canvas through showCanvas, so Exit here does not quit the
 * app.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class InstructionsBox extends TextBox implements CommandListener{

	private Command exitCommand = new Command("Exit",Command.EXIT,1);

	private IQSnoringPhone phone;

	public InstructionsBox(final IQSnoringPhone app){

		super("Instructions","Press exit when you want the smiley to finish snoring.",10000,TextField.UNEDITABLE);
		phone = app;
		addCommand(exitCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c,Displayable d)
	{
		 phone.showCanvas();
	}
}
