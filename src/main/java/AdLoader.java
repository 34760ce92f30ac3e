/*
 * Fetches ad content on a background thread. run picks one request plan from AdSdk.adMode and the
 * cache flags. It sends each request through AdSdk.client or AdServerClient.requestDirect,
 * depending on AdSdk.requestMode, decodes the reply as UTF-8 and stores that text under a numeric
 * slot, or an empty string when the reply is invalid. Each valid reply also triggers
 * dispatchResults, which walks the static slotResults and adCategories arrays to download each
 * slot's images. Whether run ends normally or by an exception, it finishes by setting
 * AdSdk.adsLoaded, clearing AdServerClient.loading and calling AdSdk.setState(1).
 */
import java.util.Vector;

public final class AdLoader implements Runnable
{

	public static int requestCount = 0;
	public static int errorCount = 0;
	/**
	 * Main image of the latest type-1 slot in dispatchResults; it is not cleared between slots,
	 * but each type-1 slot overwrites it with its own request result before testing it.
	 */
	private byte adImageA[] = null;
	/**
	 * Same role as adImageA for type-2 slots.
	 */
	private byte adImageB[] = null;
	/**
	 * Decoded text of each request kind: 1 and 8 hold the offer "-1" replies (slot 8), 2 and 7 the
	 * offer "0" replies (slot 7), 6 the "0","0" reply (slot 6) and 3 the adMode 3 reply (slot 9).
	 * Each is reset to "" before its request, so a null reply is validated as empty text.
	 */
	private String adTextType1;
	private String adTextType2;
	private String adTextType3;
	private String adTextType6;
	private String adTextType7;
	private String adTextType8;
	public AdLoader()
	{
	}

	/**
	 * Static arrays read by run and dispatchResults: adCategories[0] is sent as the ca value and
	 * adCategories[6] holds the slot count as decimal text, adIds drives the per-id image loop,
	 * and slotResults[i] holds one slot's Vectors. clearCache sets all four to null.
	 */
	public static String adCategories[] = new String[8];
	public static String adIds[];
	public static Vector slotResults[];
	public static String extraIds[];
	/**
	 * Rebuilt for each slot in dispatchResults, holding one or two image byte arrays.
	 */
	private Vector adImageVector;
	/**
	 * Reset to null at the start of every slot so a second image from an earlier slot is never
	 * stored with a later one.
	 */
	private byte secondaryImage[] = null;

	/**
	 * Four mutually exclusive plans: mode 1 forced or without cache, mode 1 cached with
	 * fetchCategories, mode 1 cached without it, and mode 3. Any other adMode sends nothing and
	 * goes straight to the finishing steps.
	 */
	public final void run()
	{
		try
		{
	    	// Taken when a refresh is forced or no cache exists. That makes the
	    	// !cacheEnabled||forceRefresh||!cacheAvailable flag below true at entry, so
	    	// storeResponse and dispatchResults get true whatever cacheEnabled is.
	    	if(AdSdk.adMode==1 && (AdSdk.forceRefresh || !AdSdk.cacheAvailable))
	    				{
	    					String params[] =
							buildParams(AdServerClient.categories[0],"-1");
							adTextType1="";
		    				byte resultBytes[];
		    				// requestMode 1 routes through the AdSdk.client instance on
		    				// altBaseUrl; any other value calls the static
		    				// AdServerClient.requestDirect on baseUrl. Both use the same adPath
		    				// and params, and markActivity is called just before each request.
		    				if(AdSdk.requestMode ==1 )
                            {
                                AdSdk.markActivity();
                                resultBytes = AdSdk.client.request(AdSdk.buildUrl(AdServerClient.altBaseUrl  + AdSdk.adPath,params,false),"");
                            }
                            else
                            {
                                AdSdk.markActivity();
                                resultBytes = AdServerClient.requestDirect(AdSdk.buildUrl(AdServerClient.baseUrl+ AdSdk.adPath,params,false),"");
                            }
		    				if(resultBytes != null)adTextType1 = new String(resultBytes, "UTF-8");
		    				// Replies here are checked with false,true; only the "0","0" request
		    				// of the fetchCategories branch passes true as the first flag.
		    				if(AdSdk.client.isValidResponse(adTextType1,false,true))
		    				{
		    					// A valid reply is stored in slot 8 before dispatchResults
		    					// downloads its images; an invalid one still calls storeResponse
		    					// with the same flag and slot, but with empty text and no
		    					// dispatch.
		    					AdSdk.client.storeResponse((!AdSdk.cacheEnabled||AdSdk.forceRefresh||!AdSdk.cacheAvailable),adTextType1,8);
		    					dispatchResults(2,(!AdSdk.cacheEnabled||AdSdk.forceRefresh||!AdSdk.cacheAvailable));
		    				}
		    				else AdSdk.client.storeResponse((!AdSdk.cacheEnabled||AdSdk.forceRefresh||!AdSdk.cacheAvailable),"",8);
		    				// The params variable is reused; only the offer id changes from "-1"
		    				// to "0".
		    				params = buildParams(AdServerClient.categories[0],"0");
	    				    if(AdSdk.requestMode ==1 )
                            {
                                AdSdk.markActivity();
                                resultBytes = AdSdk.client.request(AdSdk.buildUrl(AdServerClient.altBaseUrl  + AdSdk.adPath,params,false),"");
                            }
							else
                            {
                                AdSdk.markActivity();
                                resultBytes = AdServerClient.requestDirect(AdSdk.buildUrl(AdServerClient.baseUrl+ AdSdk.adPath,params,false),"");
                            }
		    				adTextType2 = "";
							if(resultBytes != null)
							adTextType2 = new String(resultBytes, "UTF-8");
		    				if(AdSdk.client.isValidResponse(adTextType2,false,true))
		    				{
		    					AdSdk.client.storeResponse((!AdSdk.cacheEnabled||AdSdk.forceRefresh||!AdSdk.cacheAvailable),adTextType2,7);
		    					dispatchResults(1,(!AdSdk.cacheEnabled||AdSdk.forceRefresh||!AdSdk.cacheAvailable));
		    				}
		    				else AdSdk.client.storeResponse((!AdSdk.cacheEnabled||AdSdk.forceRefresh||!AdSdk.cacheAvailable),"",7);
						}
		    			else if(AdSdk.adMode==1&&AdSdk.fetchCategories)
		    			{
		    				// Reached only when mode 1 has a cache and no forced refresh, so the
		    				// flag passed to storeResponse below reduces to !cacheEnabled at
		    				// entry.
		    				adTextType6 = "";
		    				// Category and offer are both "0". The reply is stored in slot 6 and
		    				// dispatched as order 0, before the image loop below reads
		    				// adCategories[0].
		    				String params[] = buildParams("0","0");
		    				byte resultBytes[];
		    				if(AdSdk.requestMode ==1 )
                            {
                                AdSdk.markActivity();
                                resultBytes = AdSdk.client.request(AdSdk.buildUrl(AdServerClient.altBaseUrl  + AdSdk.adPath,params,false),"");
                            }
                            else
                            {
                                AdSdk.markActivity();
                                resultBytes = AdServerClient.requestDirect(AdSdk.buildUrl(AdServerClient.baseUrl+ AdSdk.adPath,params,false),"");
                            }
		    				if(resultBytes != null)adTextType6 = new String(resultBytes, "UTF-8");
		    				if(AdSdk.client.isValidResponse(adTextType6,true,true))
		    				{
		    					AdSdk.client.storeResponse((!AdSdk.cacheEnabled||AdSdk.forceRefresh||!AdSdk.cacheAvailable),adTextType6,6);
		    					dispatchResults(0,(!AdSdk.cacheEnabled||AdSdk.forceRefresh||!AdSdk.cacheAvailable));
		    				}
		    				else AdSdk.client.storeResponse((!AdSdk.cacheEnabled||AdSdk.forceRefresh||!AdSdk.cacheAvailable),"",6);
		    				// Downloads one image per entry of adIds, using the in parameter and
		    				// no session or version pairs. Entry i of the vector is the reply for
		    				// adIds[i], possibly null, because insertElementAt(i) on a vector of
		    				// size i appends.
		    				Vector vector = new Vector();
		    				for(int i=0;i<adIds.length;i++)
		    				{
		    					String[] params7 = {"cn",AdSdk.clientName ,"ca",adCategories[0],"in",adIds[i],"w",AdSdk.screenWidth,"h",AdSdk.screenHeight};
			    				byte resultBytes7[];
                                if(AdSdk.requestMode ==1 )
                                {
                                    AdSdk.markActivity();
                                    resultBytes7 = AdSdk.client.request(AdSdk.buildUrl(AdServerClient.altBaseUrl  + AdSdk.imagePath,params7,false),"");
                                }
                                else
                                {
                                    AdSdk.markActivity();
                                    resultBytes7 = AdServerClient.requestDirect(AdSdk.buildUrl(AdServerClient.baseUrl+ AdSdk.imagePath,params7,false),"");
                                }
				                vector.insertElementAt(resultBytes7,i);
		    				}
		    				// An empty id list hands nothing to storeImages. Its flag lacks the
		    				// cacheAvailable term, so in this branch it equals !cacheEnabled.
		    				if(adIds.length!=0)
		    				AdSdk.client.storeImages(vector,(!AdSdk.cacheEnabled||AdSdk.forceRefresh));
		    				// Repeats the "-1" then "0" offer requests of the first branch, but
		    				// with adCategories[0] as the category instead of
		    				// AdServerClient.categories[0].
		    				params = buildParams(adCategories[0],"-1");
		    				adTextType8 = "";
		    				if(AdSdk.requestMode ==1 )
                            {
                                AdSdk.markActivity();
                                resultBytes = AdSdk.client.request(AdSdk.buildUrl(AdServerClient.altBaseUrl  + AdSdk.adPath,params,false),"");
                            }
                            else
                            {
                                AdSdk.markActivity();
                                resultBytes = AdServerClient.requestDirect(AdSdk.buildUrl(AdServerClient.baseUrl+ AdSdk.adPath,params,false),"");
                            }
		    				if(resultBytes != null)adTextType8 = new String(resultBytes, "UTF-8");
		    				if(AdSdk.client.isValidResponse(adTextType8,false,true))
		    				{
		    					AdSdk.client.storeResponse((!AdSdk.cacheEnabled||AdSdk.forceRefresh||!AdSdk.cacheAvailable),adTextType8,8);
		    					dispatchResults(2,(!AdSdk.cacheEnabled||AdSdk.forceRefresh||!AdSdk.cacheAvailable));
		    				}
		    				else AdSdk.client.storeResponse((!AdSdk.cacheEnabled||AdSdk.forceRefresh||!AdSdk.cacheAvailable),"",8);
		    				params = buildParams(adCategories[0],"0");
		    				if(AdSdk.requestMode ==1 )
                            {
                                AdSdk.markActivity();
                                resultBytes = AdSdk.client.request(AdSdk.buildUrl(AdServerClient.altBaseUrl  + AdSdk.adPath,params,false),"");
                            }
                            else
                            {
                                AdSdk.markActivity();
                                resultBytes = AdServerClient.requestDirect(AdSdk.buildUrl(AdServerClient.baseUrl+ AdSdk.adPath,params,false),"");
                            }
		    				adTextType7 = "";
							if(resultBytes != null)
							adTextType7 = new String(resultBytes, "UTF-8");
		    				if(AdSdk.client.isValidResponse(adTextType7,false,true))
		    				{
		    					AdSdk.client.storeResponse((!AdSdk.cacheEnabled||AdSdk.forceRefresh||!AdSdk.cacheAvailable),adTextType7,7);
		    					dispatchResults(1,(!AdSdk.cacheEnabled||AdSdk.forceRefresh||!AdSdk.cacheAvailable));
		    				}
		    				else AdSdk.client.storeResponse((!AdSdk.cacheEnabled||AdSdk.forceRefresh||!AdSdk.cacheAvailable),"",7);
		    			}
		    			else if(AdSdk.adMode==1&&!AdSdk.fetchCategories)
		    			{
		    				// Mode 1 with a cache and without fetchCategories: the same two
		    				// requests as the first branch, but storeResponse and dispatchResults
		    				// take cacheEnabled itself as their flag.
		    				String params[] = buildParams(AdServerClient.categories[0],"-1");
		    				byte resultBytes[];
		    				adTextType1 = "";
		    				if(AdSdk.requestMode ==1 )
                            {
                                AdSdk.markActivity();
                                resultBytes = AdSdk.client.request(AdSdk.buildUrl(AdServerClient.altBaseUrl  + AdSdk.adPath,params,false),"");
                            }
                            else
                            {
                                AdSdk.markActivity();
                                resultBytes = AdServerClient.requestDirect(AdSdk.buildUrl(AdServerClient.baseUrl+ AdSdk.adPath,params,false),"");
                            }
		    				if(resultBytes != null)adTextType1 = new String(resultBytes, "UTF-8");
		    				if(AdSdk.client.isValidResponse(adTextType1,false,true))
		    				{
		    					AdSdk.client.storeResponse(AdSdk.cacheEnabled,adTextType1,8);
		    					dispatchResults(2,AdSdk.cacheEnabled);
		    				}
		    				else AdSdk.client.storeResponse(AdSdk.cacheEnabled,"",8);
		    				params = buildParams(AdServerClient.categories[0],"0");
		    				if(AdSdk.requestMode ==1 )
                            {
                                AdSdk.markActivity();
                                resultBytes = AdSdk.client.request(AdSdk.buildUrl(AdServerClient.altBaseUrl  + AdSdk.adPath,params,false),"");
                            }
                            else
                            {
                                AdSdk.markActivity();
                                resultBytes = AdServerClient.requestDirect(AdSdk.buildUrl(AdServerClient.baseUrl+ AdSdk.adPath,params,false),"");
                            }
		    				adTextType2 = "";
							if(resultBytes != null)
                            adTextType2 = new String(resultBytes, "UTF-8");
		    				if(AdSdk.client.isValidResponse(adTextType2,false,true))
		    				{
		    					AdSdk.client.storeResponse(AdSdk.cacheEnabled,adTextType2,7);
		    					dispatchResults(1,AdSdk.cacheEnabled);
		    				}
		    				else AdSdk.client.storeResponse(AdSdk.cacheEnabled,"",7);
		    			}
		    			else if(AdSdk.adMode==3)
		    			{
		    				// Mode 3 sends a single request whose offer id is
		    				// AdServerClient.categories[1]; the reply goes to slot 9 and dispatch
		    				// order 3.
		    				String params[] = buildParams(AdServerClient.categories[0],AdServerClient.categories[1]);
		    				byte resultBytes[];
		    				adTextType3 = "";
		    				if(AdSdk.requestMode ==1 )
                            {
                                AdSdk.markActivity();
                                resultBytes = AdSdk.client.request(AdSdk.buildUrl(AdServerClient.altBaseUrl  + AdSdk.adPath,params,false),"");
                            }
                            else
                            {
                                AdSdk.markActivity();
                                resultBytes = AdServerClient.requestDirect(AdSdk.buildUrl(AdServerClient.baseUrl+ AdSdk.adPath,params,false),"");
                            }
		    				if(resultBytes != null)adTextType3 = new String(resultBytes, "UTF-8");
		    				if(AdSdk.client.isValidResponse(adTextType3,false,true))
		    				{
		    					AdSdk.client.storeResponse(AdSdk.cacheEnabled,adTextType3,9);
		    					dispatchResults(3,AdSdk.cacheEnabled);
		    				}
		    				else AdSdk.client.storeResponse(AdSdk.cacheEnabled,"",9);
		    			}
			    // Reached after whichever branch ran, or straight away when adMode is neither 1
			    // nor 3.
			    AdSdk.adsLoaded = true;
			    // A mode 1 run calls reload only while retryCount is below 2; starting from 0,
			    // that allows two reloads.
			    if(AdSdk.adMode==1&&AdSdk.retryCount<2)
			    {
			    	AdSdk.retryCount++;
			    	AdServerClient.reload();
			    }
				// reload above is called while AdServerClient.loading is still true; it is cleared
				// only afterwards.
				AdServerClient.loading = false;
	    		AdSdk.markActivity();
				AdSdk.setState(1);
	    		return;
		}
		catch(Exception ex)
		{
			// Any Exception, such as non-numeric text in adCategories[6] or a failed cast in
			// dispatchResults, ends the run in the same final state, but skips the retry reload.
			AdSdk.adsLoaded = true;
			AdServerClient.loading = false;
			AdSdk.markActivity();
			AdSdk.setState(1);
	    	return;
    	}
	}
	/**
	 * adCategories becomes null here rather than a new 8-entry array.
	 */
	public static void clearCache()
	{
		adIds = null;
		extraIds = null;
		adCategories = null;
		slotResults = null;
	}
	/**
	 * For slots 0 to count-1, reads the first entry of slotResults[i]: a Vector whose element 0 is
	 * the type as decimal text, element 2 the main image id and element 3 a second image id or
	 * "-1". Types 1 and 2 download images, and any other type is skipped. order and shouldDispatch
	 * are passed unchanged to storeAdImages.
	 */
	private void dispatchResults(int order,boolean shouldDispatch)
	{
		// Example: "3" gives slots 0, 1 and 2, so slotResults must have at least three entries.
		int noOfResults = Integer.parseInt(adCategories[6]);
		for(int i=0;i<noOfResults;i++)
		{
			secondaryImage = null;
			// only the first entry of each slot is used
			Vector singleResult = (Vector)slotResults[i].elementAt(0);
			int type = Integer.parseInt((String)singleResult.elementAt(0));
			switch(type)
				{
					case(1): {
								 // Type 1 skips a slot whose main id is "-1"; type 2 has no such
								 // test.
								 if(((String)singleResult.elementAt(2)).equals("-1"))break;
								 // Pairs of key and value: indices 4 and 5 hold ii and the main
								 // id, so the second request reuses the array by replacing only
								 // those two.
								 String []params9 = {"cn",AdSdk.clientName ,"ca",adCategories[0],"ii",(String)singleResult.elementAt(2),"w",AdSdk.screenWidth,"h",AdSdk.screenHeight};
								 if(AdSdk.requestMode ==1 )
                                 {
                                     AdSdk.markActivity();
                                     adImageA = AdSdk.client.request(AdSdk.buildUrl(AdServerClient.altBaseUrl  + AdSdk.imagePath,params9,false),"");
                                 }
                                 else
                                 {
                                     AdSdk.markActivity();
                                     adImageA = AdServerClient.requestDirect(AdSdk.buildUrl(AdServerClient.baseUrl+ AdSdk.imagePath,params9,false),"");
                                 }
								 if(!((String)singleResult.elementAt(3)).equals("-1"))
						     	 {
							     	 // Example: the pair ii,<element 2> becomes ai,<element 3>,
							     	 // while cn, ca, w and h stay as they were.
							     	 params9[4] = "ai";
						     	 	 params9[5] = (String)singleResult.elementAt(3);
						     	     if(AdSdk.requestMode ==1 )
                                     {
                                         AdSdk.markActivity();
                                         secondaryImage = AdSdk.client.request(AdSdk.buildUrl(AdServerClient.altBaseUrl  + AdSdk.imagePath,params9,false),"");
                                     }
                                     else
                                     {
                                         AdSdk.markActivity();
                                         secondaryImage = AdServerClient.requestDirect(AdSdk.buildUrl(AdServerClient.baseUrl+ AdSdk.imagePath,params9,false),"");
                                     }
						   	     }
						   	     // A slot with neither image stores nothing. Otherwise the vector
						   	     // holds the main image first and then the second, so a lone
						   	     // second image sits at index 0.
						   	     if(adImageA == null && secondaryImage == null)break;
						   	     adImageVector = new Vector();
						   	     if(adImageA != null)adImageVector.addElement(adImageA);
					   		     if(secondaryImage != null)adImageVector.addElement(secondaryImage);
					   		     // The third argument is true only for slot 0.
					   		     if(i==0)AdSdk.client.storeAdImages(shouldDispatch,order,true,adImageVector);
								 else AdSdk.client.storeAdImages(shouldDispatch,order,false,adImageVector);
								 break;}
					case(2): {
								 // Same steps as type 1, but the main image goes to adImageB.
								 String []params8 = {"cn",AdSdk.clientName ,"ca",adCategories[0],"ii",(String)singleResult.elementAt(2),"w",AdSdk.screenWidth,"h",AdSdk.screenHeight};
								 if(AdSdk.requestMode ==1 )
                                 {
                                     AdSdk.markActivity();
                                     adImageB = AdSdk.client.request(AdSdk.buildUrl(AdServerClient.altBaseUrl  + AdSdk.imagePath,params8,false),"");
                                 }
                                 else
                                 {
                                     AdSdk.markActivity();
                                     adImageB = AdServerClient.requestDirect(AdSdk.buildUrl(AdServerClient.baseUrl+ AdSdk.imagePath,params8,false),"");
                                 }
								 if(!((String)singleResult.elementAt(3)).equals("-1"))
						     	 {
							     	 params8[4] = "ai";
						     	 	 params8[5] = (String)singleResult.elementAt(3);
							     	 if(AdSdk.requestMode ==1 )
                                     {
                                         AdSdk.markActivity();
                                         secondaryImage = AdSdk.client.request(AdSdk.buildUrl(AdServerClient.altBaseUrl  + AdSdk.imagePath,params8,false),"");
                                     }
                                     else
                                     {
                                         AdSdk.markActivity();
                                         secondaryImage = AdServerClient.requestDirect(AdSdk.buildUrl(AdServerClient.baseUrl+ AdSdk.imagePath,params8,false),"");
                                     }
						   	     }
						   	     if(adImageB == null && secondaryImage == null)break;
						   	     adImageVector = new Vector();
						   	     if(adImageB != null)adImageVector.addElement(adImageB);
					   		     if(secondaryImage != null)adImageVector.addElement(secondaryImage);
					   		     if(i==0)AdSdk.client.storeAdImages(shouldDispatch,order,true,adImageVector);
								 else AdSdk.client.storeAdImages(shouldDispatch,order,false,adImageVector);
								 break;}
				}
		}


	}
	/**
	 * Returns a new 16-entry array of eight key and value pairs: cn, s (the first session id), ca,
	 * oi, v (a fixed value), w, h and ci. Callers supply only the category and the offer id.
	 */
	private static String[] buildParams(String category,String offerId)
	{
		String params[];
	    params = new String[16];
	    params[0] = "cn";
	    params[1] = AdSdk.clientName;
	    params[2] = "s";
	    params[3] = AdServerClient.sessionIds[0];
	    params[4] = "ca";
	    params[5] = category;
	    params[6] = "oi";
	    params[7] = offerId;
	    params[8] = "v";
	    params[9] = "18972";
	    params[10] = "w";
        params[11] = AdSdk.screenWidth;
        params[12] = "h";
        params[13] = AdSdk.screenHeight;
        params[14] = "ci";
        params[15] = AdSdk.clientId;
	    return params;
	}
}
