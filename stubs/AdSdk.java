// Stand-in for the ad SDK: it shows no ads. It reads the SDK's settings from the JAD, keeps the
// state that the MIDlet and AdLoader use and starts AdLoader through AdServerClient.reload.
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class AdSdk
{

	public static int adMode;
	public static int requestMode;
	public static int retryCount = 0;
	public static boolean forceRefresh;
	public static boolean cacheAvailable = false;
	public static boolean cacheEnabled;
	public static boolean fetchCategories;
	public static boolean adsLoaded = false;
	public static AdServerClient client;
	public static String adPath;
	public static String imagePath;
	public static String clientName;
	public static String clientId;
	public static String screenWidth;
	public static String screenHeight;

	private static MIDlet midlet;
	static int status[];
	private static long lastActivity;
	static int state;

	public static byte init(MIDlet m)
	{
		midlet = m;
		AdServerClient.baseUrl = m.getAppProperty("AdSdk-BaseUrl");
		AdServerClient.altBaseUrl = m.getAppProperty("AdSdk-AltBaseUrl");
		adPath = m.getAppProperty("AdSdk-AdPath");
		imagePath = m.getAppProperty("AdSdk-ImagePath");
		clientName = m.getAppProperty("AdSdk-ClientName");
		clientId = m.getAppProperty("AdSdk-ClientId");
		AdServerClient.categories = new String[] {m.getAppProperty("AdSdk-Category-1"), m.getAppProperty("AdSdk-Category-2")};
		adMode = Integer.parseInt(m.getAppProperty("AdSdk-AdMode"));
		requestMode = Integer.parseInt(m.getAppProperty("AdSdk-RequestMode"));
		cacheEnabled = "true".equals(m.getAppProperty("AdSdk-CacheEnabled"));
		fetchCategories = "true".equals(m.getAppProperty("AdSdk-FetchCategories"));
		forceRefresh = "true".equals(m.getAppProperty("AdSdk-ForceRefresh"));
		// A Canvas that is never shown tells the size of the device's screen.
		Canvas screen = new Canvas()
		{
			protected void paint(Graphics g)
			{
			}
		};
		screenWidth = String.valueOf(screen.getWidth());
		screenHeight = String.valueOf(screen.getHeight());
		client = new AdServerClient();
		AdServerClient.sessionIds = new String[] {Long.toString(System.currentTimeMillis())};
		System.out.println("AdSdk: session " + AdServerClient.sessionIds[0] + ", screen " + screenWidth + "x" + screenHeight);
		AdServerClient.reload();
		return 0;
	}

	public static void exitApp()
	{
		System.out.println("AdSdk: session " + AdServerClient.sessionIds[0] + " ended");
		AdServerClient.sessionIds[0] = null;
		AdLoader.clearCache();
	}

	public static Displayable getCurrentScreen()
	{
		return Display.getDisplay(midlet).getCurrent();
	}

	public static void updateStatus(int a, int b, int c)
	{
		status = new int[] {a, b, c};
		System.out.println("AdSdk: status " + a + "," + b + "," + c);
	}

	public static void markActivity()
	{
		lastActivity = System.currentTimeMillis();
	}

	public static void setState(int s)
	{
		state = s;
	}

	public static String buildUrl(String base, String params[], boolean unused)
	{
		StringBuffer url = new StringBuffer(base);
		for (int i = 0; i + 1 < params.length; i += 2)
		{
			url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(params[i + 1]);
		}
		return url.toString();
	}
}
