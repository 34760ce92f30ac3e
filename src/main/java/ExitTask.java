/*
 * Timer task that shuts the app down in order: destroyApp(true), then AdSdk.exitApp, then
 * notifyDestroyed; any Throwable is only logged.
 */
import java.util.TimerTask;

final class  ExitTask extends TimerTask{
    private final IQSnoringPhone phone;
	ExitTask(final IQSnoringPhone app){
	    phone = app;
	}
	public final void run()
	{
	    System.out.println("Started destroying");
		try
		{
			phone.destroyApp(true);
			AdSdk.exitApp();
			phone.notifyDestroyed();
		}
		catch(Throwable e)
		{
			System.out.println("Error in IASDK.exitAPP "+e);
		}
		System.out.println("Ended destroying");
    }
}
