/*
 * Timer task started by IQSnoringPhone.updateStatus; it calls AdSdk.updateStatus(100, 100, 1) and
 * only logs on failure.
 */
import java.util.TimerTask;

final class UpdateStatusTask extends TimerTask{

    UpdateStatusTask(){
    }

    public final void run()
    {
    	try
    	{
		    AdSdk.updateStatus(100,100,1);
		    System.out.println("Updated Status");
	    }
	    catch(Exception e)
	    {
	        System.out.println("Can't IASDK update status");
	    }
	}
}
