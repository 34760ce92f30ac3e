/*
 * Runs AdLoader directly against the local file-serving ad server and checks what it leaves in
 * AdServerClient and AdSdk. The server answers a list request with <ca>_<oi>.txt, so each test's
 * file names pick the category and order that AdLoader is expected to request. Both lists are
 * expected in fixed text slots: 8 for order -1, 7 for order 0, 6 for the category list and 9 for
 * ad mode 3.
 */
import java.io.File;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.*;

/** AdLoader's branches, run on the test's thread against the ad server stand-in. */
public class AdLoaderTest
{

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;

	private AdServerClient client;

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system choose a free port. The real port is then read back so that both
		// base URLs point at it.
		server = AdServer.start(0, folder.getRoot());
		AdServerClient.baseUrl = AdServerClient.altBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		AdServerClient.categories = new String[] {"5", "9"};
		AdServerClient.sessionIds = new String[] {"s"};
		AdSdk.adPath = "/ads";
		AdSdk.imagePath = "/images";
		AdSdk.adMode = 1;
		AdSdk.requestMode = 0;
		AdSdk.retryCount = 2;
		AdSdk.cacheEnabled = true;
		// These settings are static and survive between tests, so every test starts from the same
		// values.
		AdSdk.cacheAvailable = AdSdk.fetchCategories = AdSdk.forceRefresh = AdSdk.adsLoaded = false;
		AdSdk.state = 0;
		client = AdSdk.client = new AdServerClient();
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	private void write(String name, String text) throws Exception
	{
		Emulator.write(folder.getRoot(), name, text);
	}

	/** Runs AdLoader, which always ends with ads loaded, loading false and state 1. */
	private Hashtable<?, ?> load()
	{
		// reload sets loading before it starts AdLoader on its own thread. This test runs AdLoader
		// inline on the test thread instead, so it sets the flag itself.
		AdServerClient.loading = true;
		new AdLoader().run();
		assertTrue(AdSdk.adsLoaded);
		assertFalse(AdServerClient.loading);
		assertEquals(1, AdSdk.state);
		return client.texts;
	}

	@Test
	public void fetchCategoriesStoresCategoryListItsImagesThenBothListsOfItsCategory() throws Exception
	{
		AdSdk.cacheAvailable = AdSdk.fetchCategories = true;
		write("0_0.txt", "7|a|b|c|d|e|0|f\n41,42");
		write("41.png", "image 41");
		write("42.png", "image 42");
		write("7_-1.txt", "7|a|b|c|d|e|0|f");
		write("7_0.txt", "7|a|b|c|d|e|0|g");
		Hashtable<?, ?> texts = load();
		assertEquals("7|a|b|c|d|e|0|f\n41,42", texts.get(6));
		assertEquals("[image 41, image 42]", Emulator.text(client.categoryImages));
		assertEquals("7|a|b|c|d|e|0|f", texts.get(8));
		assertEquals("7|a|b|c|d|e|0|g", texts.get(7));
	}

	@Test
	public void adMode3StoresOneListInSlot9() throws Exception
	{
		AdSdk.adMode = 3;
		write("5_9.txt", "5|a|b|c|d|e|1|f\n2|t|51|-1");
		write("51.png", "image 51");
		Hashtable<?, ?> texts = load();
		assertEquals(1, texts.size());
		assertEquals("5|a|b|c|d|e|1|f\n2|t|51|-1", texts.get(9));
		assertEquals("[[image 51]]", Emulator.text(client.adImages.get(3)));
	}

	@Test
	public void requestMode1GoesThroughAlternateBaseUrl() throws Exception
	{
		AdSdk.requestMode = 1;
		// With the main base URL null, the reply can only come through altBaseUrl.
		AdServerClient.baseUrl = null;
		write("5_-1.txt", "5|a|b|c|d|e|0|f");
		assertEquals("5|a|b|c|d|e|0|f", load().get(8));
	}

	@Test
	public void invalidOrMissingReplyStoresEmptyText() throws Exception
	{
		// The header has three fields, not eight, so the reply is rejected. No 5_0.txt exists, so
		// the second request gets a 404. Both cases are stored as empty text.
		write("5_-1.txt", "5|a|b");
		Hashtable<?, ?> texts = load();
		assertEquals("", texts.get(8));
		assertEquals("", texts.get(7));
	}

	@Test
	public void slotCountThatIsNoNumberEndsWithoutFurtherRequestsOrReload() throws Exception
	{
		// The slot count "x" cannot be parsed. The test expects no order 0 request to follow and
		// retryCount to stay at 0.
		AdSdk.retryCount = 0;
		write("5_-1.txt", "5|a|b|c|d|e|x|f");
		assertNull(load().get(7));
		assertEquals(0, AdSdk.retryCount);
	}

	@Test
	public void slotWithoutSecondaryImageStoresOnlyItsOwn() throws Exception
	{
		// A secondary id of -1 means the slot has no second image. So the second slot holds only
		// image 21.
		write("5_-1.txt", "5|a|b|c|d|e|2|f\n1|a|11|12\n1|b|21|-1");
		for (String id : new String[] {"11", "12", "21"})
		{
			write(id + ".png", "image " + id);
		}
		load();
		assertEquals("[[image 11, image 12], [image 21]]", Emulator.text(client.adImages.get(2)));
	}
}
