// Stand-in for the ad SDK's server client: it shows no ads. It fetches replies over HTTP, parses
// them into AdLoader's statics and keeps what AdLoader stores in memory.
//
// Reply format: plain text, lines split by '\n', fields by '|'.
// Line 1: eight header fields; index 0 is the category, index 6 the slot count.
// For a category list (the "0","0" request) line 2 lists image ids separated by ','.
// Every further line is one slot: type|text|primary image id|secondary image id, "-1" for no image.
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class AdServerClient
{

	public static String baseUrl;
	public static String altBaseUrl;
	public static String categories[];
	public static String sessionIds[];
	public static boolean loading = false;

	/** Texts by slot, each an Integer key. */
	public Hashtable texts = new Hashtable();
	/** Category images, one per AdLoader.adIds entry. */
	public Vector categoryImages;
	/** Ad images by order, an Integer key: a Vector with one Vector of images per slot. */
	public Hashtable adImages = new Hashtable();

	public byte[] request(String url, String body)
	{
		return requestDirect(url, body);
	}

	public static byte[] requestDirect(String url, String body)
	{
		HttpConnection connection = null;
		try
		{
			connection = (HttpConnection)Connector.open(url);
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) return null;
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte buffer[] = new byte[512];
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		}
		catch (Exception e)
		{
			System.out.println("AdServerClient: " + url + ": " + e);
			return null;
		}
		finally
		{
			try
			{
				if (connection != null) connection.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	public boolean isValidResponse(String text, boolean categoryList, boolean unused)
	{
		text = text.trim();
		if (text.length() == 0) return false;
		String lines[] = split(text, '\n');
		String header[] = split(lines[0], '|');
		if (header.length != 8) return false;
		AdLoader.adCategories = header;
		int first = 1;
		if (categoryList)
		{
			AdLoader.adIds = lines.length > 1 ? split(lines[1], ',') : new String[0];
			first = 2;
		}
		AdLoader.slotResults = new Vector[Math.max(0, lines.length - first)];
		for (int i = first; i < lines.length; i++)
		{
			Vector slot = new Vector();
			Vector fields = new Vector();
			String parts[] = split(lines[i], '|');
			for (int j = 0; j < parts.length; j++) fields.addElement(parts[j]);
			slot.addElement(fields);
			AdLoader.slotResults[i - first] = slot;
		}
		return true;
	}

	public void storeResponse(boolean store, String text, int slot)
	{
		texts.put(new Integer(slot), text);
		AdSdk.cacheAvailable = true;
		System.out.println("AdServerClient: stored slot " + slot + ", " + text.length() + " chars, store " + store);
	}

	public void storeImages(Vector images, boolean store)
	{
		categoryImages = images;
		AdSdk.cacheAvailable = true;
		System.out.println("AdServerClient: stored " + images.size() + " category images, store " + store);
	}

	public void storeAdImages(boolean dispatch, int order, boolean first, Vector images)
	{
		Integer key = new Integer(order);
		if (first || adImages.get(key) == null) adImages.put(key, new Vector());
		((Vector)adImages.get(key)).addElement(images);
		AdSdk.cacheAvailable = true;
		System.out.println("AdServerClient: stored " + images.size() + " ad images for order " + order + ", dispatch " + dispatch);
	}

	public static void reload()
	{
		loading = true;
		new Thread(new AdLoader()).start();
	}

	private static String[] split(String text, char separator)
	{
		Vector parts = new Vector();
		int start = 0;
		for (int end; (end = text.indexOf(separator, start)) >= 0; start = end + 1)
		{
			parts.addElement(text.substring(start, end));
		}
		parts.addElement(text.substring(start));
		String result[] = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
