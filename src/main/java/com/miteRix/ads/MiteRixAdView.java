/*
 * A LinearLayout that loads text and image ads over HTTP on a background RefreshThread and shows
 * each one as an AdButton child. refreshAd starts that thread. loadAd reads or obtains a stored
 * client id, sends the start request, and refreshes the string settings when the language code or
 * token has changed; prepareAds then fetches the ads description and the image bytes. Replies are
 * '|'-separated fields that nextField reads through the static parseOffset/parseEnd cursor into
 * the static responseFields and responseValues arrays, and later requests send values from those
 * arrays back. A Timer calls refreshAd at the set interval while the view is attached and focused,
 * and AdFlipper plays the second half of the flip that swaps one ad for the next.
 */
package com.miteRix.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * MiteRix's text ad view.
 *
 */
public class MiteRixAdView extends LinearLayout
{

    /**
     * Static, so every MiteRixAdView in the process shares the parse state, cookies, client id
     * and ad lists; two views refreshing at once overwrite each other's results.
     */
    private static String currentCode, storedCode, currentToken, storedToken;

    /**
     * Created by refreshAd on the first thread that calls it, which must have a Looper, normally
     * the UI thread; RefreshThread posts the placement work through it.
     */
    static Handler uiHandler;

    /**
     * Holds the eight fields of the last start reply, filled by parseResponse. Index 0 is an error
     * number (-1 ends parsing), 1 becomes the client id, 3 and 4 are the language code and
     * settings token, and 5 decides noOfferings.
     */
    protected static String[] responseFields = new String[8];
    /**
     * Holds the eight header values of the last ads reply, filled by parseAdsResponse. Index 0 is
     * sent back as "ca", 1 becomes lastCategoryId, 6 is the ad count and 7 the number of image
     * ids.
     */
    static String[] responseValues = new String[8];
    /**
     * Shared cursor for nextField: parseOffset is where the next field starts, and parseEnd is the
     * index of the '|' that ends it, or -1 when none is left.
     */
    private static int parseOffset, parseEnd;
    /**
     * "-1" means no id yet; loadAd then asks the server for one and saves it to clientid.txt.
     */
    protected static String clientId = "-1";
    /**
     * Every Set-Cookie value seen by fetchBytes or openStreamReader is appended here followed by
     * "; " and sent on later requests; the string only grows.
     */
    private static String cookies = "";
    private static int defaultRefreshMillis = 5000;
    /**
     * One flag per ad of the last reply, made anew when a reply lists a different number of ads.
     */
    protected static boolean[] adShown;
    /**
     * Image ids listed at the end of the ads reply; prepareAds fetches one image for each id.
     */
    private static String[] adIds;
    /**
     * Result of the latest parseResponse; true keeps loadAd from sending the second start request.
     */
    private static boolean noOfferings;
    /**
     * Each element is a two-item Vector: the ad's index in adUnits as an Integer, then the record
     * Vector of an image ad of type 8 or 10 or a text ad of type 11. requestCampaign sets all
     * three lists to null before each ads reply.
     */
    private static Vector bannerAds, fullScreenAds, textAds;
    /**
     * requestCampaign resets all three to -1.
     */
    private static int bannerIndex = -1, fullScreenIndex = -1, requestIndex = -1;

    /**
     * Also the old ad that gets removed or flipped away when a new one arrives; setVisibility
     * clears it when the view is hidden.
     */
    AdButton adContainer;  // will be null before the first ad is loaded
    /**
     * Milliseconds between timed refreshes, 0 for none. setRequestInterval stores either 0 or a
     * value from 15000 to 600000.
     */
    private int refreshIntervalMs;
    /**
     * Non-null only while a refresh schedule is active; scheduleRefresh changes it under
     * synchronized(this).
     */
    private Timer refreshTimer;
    /**
     * refreshAd sets this before it starts a RefreshThread. The thread clears it when it ends
     * without an ad, and PlaceAdRunnable clears it after placing one, so a view has one refresh in
     * flight at a time.
     */
    boolean refreshing;

    /**
     * loadAd sets campaignId to "0" and sends it as "ca". lastCategoryId holds responseValues[1]
     * of the last ads reply that had ads, and mode 7 uses it.
     */
    private String campaignId, lastCategoryId;
    /**
     * RefreshThread assigns this from getContext() before loadAd runs; file, permission, asset and
     * AdItem calls go through it.
     */
    Context context;
    /**
     * Image bytes for the entries of bannerAds, in the same order, filled by prepareAds.
     */
    private Vector bannerBytes;  
    /**
     * Image bytes for the entries of fullScreenAds, in the same order, filled by prepareAds.
     */
    private Vector fullScreenBytes;

    private int slotTypeOne = 1; 
    private int slotTypeTwo = 2;
    private int slotTypeThree = 3;
    private int slotTypeFour = 4;
    private int slotTypeFive = 5;
    private int slotTypeSix = 6;
    private int slotTypeSeven = 7;

    private int altTypeTwo = 2;
    private int altTypeThree = 3;
    private int altTypeFour = 4;
    private int altTypeFive = 5;
    private int altTypeSix = 6;
    private int altTypeSeven = 7;

    /**
     * Raw text of the latest start reply.
     */
    private String lastResponse = "";
    /**
     * Text of the latest ads reply. requestCampaign sets it and prepareAds parses it; it is empty
     * when the download returned no bytes.
     */
    private String responseBody = "";

    private int styleOne = 1;
    private int styleTwo = 2;
    private int styleFour = 4;
    private int styleFive = 5;
    private int styleSix = 6;

    private int bannerStyle = styleFour;
    private int fullScreenStyle = styleFour;
    private int textStyle = styleFive;
    /**
     * Index into adUnits of the ad to show. prepareAds sets it to 0 when a reply has ads, and
     * RefreshThread reads the AdItem at that index.
     */
    protected int currentAdIndex = -1;
    /**
     * One AdItem per ad of the last ads reply, in reply order, so an ad's index in the reply is
     * its index here.
     */
    protected AdItem[] adUnits;

    /**
     * Extra values that follow an ad of type 4; each such ad replaces the array.
     */
    private String[] extraValues;
    /**
     * For each ad, a Vector holding one record Vector: the type as a string followed by the ad's
     * raw fields.
     */
    private Vector[] adRecords;

    /**
     * Constructor used for layout inflation; it delegates with defStyle 0.
     */
    public MiteRixAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the custom XML attributes, stores opaque colors and, when the view is visible, starts
     * the first refresh at once.
     */
    public MiteRixAdView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
        // The view is focusable and clickable, and FOCUS_AFTER_DESCENDANTS offers focus to the
        // children before the view itself.
        this.setFocusable(true);
        this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        this.setClickable(true);

        // Set attributes
        int textColor, backgroundColor;
        if (attrs != null) {
            // Custom attributes are looked up in the app's own resource namespace, which is built
            // from its package name.
            String xmlns = "http://schemas.android.com/apk/res/" + context.getPackageName();
            // Only a true "testing" value reaches AdConfig.setEnabled; false makes no call and
            // leaves AdConfig as it was.
            boolean testing = attrs.getAttributeBooleanValue(xmlns, "testing", false);
            if (testing) {
                AdConfig.setEnabled(testing);
            }
            
            // Without the attributes, the colors default to white text on black.
            textColor = attrs.getAttributeUnsignedIntValue(xmlns, "txtColor", Color.WHITE);
            backgroundColor = attrs.getAttributeUnsignedIntValue(xmlns, "bgColor", Color.BLACK);
            // refreshSlot is in seconds. The default 0 turns timed refreshes off, and a value from
            // 1 to 14 or above 600 is passed to AdConfig.logAndThrow during inflation.
            setRequestInterval(attrs.getAttributeIntValue(xmlns, "refreshSlot", 0));
            // When the isNoAd attribute is absent, the field keeps its current value, false.
            hideWhenNoAd = attrs.getAttributeBooleanValue(xmlns, "isNoAd", hideWhenNoAd);
        } else {
            textColor = Color.WHITE;
            backgroundColor = Color.BLACK;
        }

        // Explicitly set the alpha channel.
        this.textColor = textColor | 0xFF000000;
        // adContainer is null during construction because no ad has loaded yet. The colors reach
        // later buttons through getTextColor and getBackgroundColor, which RefreshThread reads.
        if (this.adContainer != null)
            this.adContainer.setTintColor(textColor);
        invalidate();

        // As with the text color, ORing in 0xFF000000 sets the alpha to 255, so an attribute value
        // of 0x336699 becomes 0xFF336699.
        this.backgroundColor = backgroundColor | 0xFF000000;
        if (this.adContainer != null)
            this.adContainer.setBackgroundColor(backgroundColor);
        invalidate();

        // Refresh right away if visible; super.getVisibility bypasses the hide-when-no-ad override
        if (super.getVisibility() == VISIBLE) {
            Log.w("miteRix", "MiteRixAdView c'tor - before refreshAd");
            refreshAd();
        }
    }

  /**
   * Appends key=value pairs from params, given as alternating keys and values, to url and logs the
   * result; a null or odd-length array leaves url unchanged. In query mode the first pair follows
   * a new '?', or follows an existing '?' directly when url ends with it, and later pairs are
   * joined by '&'. For example, ("base", {"a","1","b","2"}, false) gives "base?a=1&b=2". In path
   * mode '/' takes the place of both '?' and '&', but each pair is still written as key=value.
   */
  static String buildUrl(String url, String[] params, boolean appendPathComponents) {
		StringBuffer urlBuffer = new StringBuffer(url);

		int i;
		boolean firstTime = true;

		if (params != null) {
			if (params.length % 2 == 0) {
				int position = url.indexOf('?');

				if (!appendPathComponents) {
					// Add only query parameters
					if (position < 0) {
						urlBuffer.append('?');
						firstTime = true;
					} else {
						// A '?' with text after it means a query already exists, so the first new
						// pair gets '&'. A '?' at the end of the url, or at index 0, lets the
						// first pair follow it directly.
						if (position > 0 && position != url.length() - 1) {
							firstTime = false;
						} else {
							firstTime = true;
						}
					}
				} else {
					// Add path parameters
					if (position < 0) {
						// Path mode with no '?' in the url starts with '/', so "base" with the
						// same two pairs gives "base/a=1/b=2".
						urlBuffer.append('/');
						firstTime = true;
					} else {
						if (position > 0 && position != url.length() - 1) {
							firstTime = false;
						} else {
							firstTime = true;
						}
					}
				}

				i = 0;

				while (i < params.length) {
					// Append added parameters
					if (!appendPathComponents) {
						// Add only query parameters
						if (firstTime) {
							firstTime = false;
						} else {
							urlBuffer.append('&');
						}
					} else {
						// append path parameters
						if (firstTime) {
							firstTime = false;
						} else {
							urlBuffer.append('/');
						}
					}
					urlBuffer.append(params[i]);
					urlBuffer.append('=');
					// Reads params[i + 1]; the even-length check above keeps this index in range.
					urlBuffer.append(params[i + 1]);
					i += 2;
				}
			}
		}

		String bufferString = urlBuffer.toString();
		Log.w("miteRix",bufferString);

		return bufferString;
	}

    /**
	 * Throws a runtime exception if the parent doesn't have permission to place calls.
	 */
    static void enforceCallPermission(Context context) 
    {
        // Throws SecurityException when neither the caller nor this process holds CALL_PHONE; with
        // a null message, the platform writes its own.
        context.enforceCallingOrSelfPermission("android.permission.CALL_PHONE", null);
    }
   
    /**
     * Starts a repeating timer when enable is true and an interval is set; otherwise cancels it.
     * Only one timer exists at a time, so calling again with true while it runs keeps the old
     * period.
     */
    private void scheduleRefresh(final boolean enable) 
    {
        // Locks on the view so that starting and cancelling the timer cannot interleave between
        // the UI thread and other threads.
        synchronized (this) {
            if (enable && refreshIntervalMs > 0) {
                // Schedule an ad request every refreshIntervalMs
                if (refreshTimer == null) {
                    refreshTimer = new Timer();
                    final MiteRixAdView adView = this;
                    // The first run comes after one interval and then repeats every interval, for
                    // example every 30000 ms for a 30-second setting. Each run calls refreshAd on
                    // the Timer's thread, where the visibility and refreshing checks decide
                    // whether a RefreshThread starts.
                    refreshTimer.schedule(new TimerTask() {
                        @Override
                        public final void run() {
                            if (Log.isLoggable("miteRix", Log.DEBUG))
                                Log.d("miteRix", "Requesting a new");

                            Log.w("miteRix", "managerefreshIntervalTimer - before refreshAd");
                            adView.refreshAd();
                        }
                    }, refreshIntervalMs, refreshIntervalMs);
                }
            } else if (!enable || refreshIntervalMs == 0) {
                // refreshIntervalMs == 0 means never schedule ads
                if (refreshTimer != null) {
                    // A cancelled Timer cannot be scheduled again, so the field is nulled and the
                    // next enable creates a fresh Timer.
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
            }
        }
    }

    /**
     * Parse the response string and set fields accordingly.
     *
     * @param response the response string we want to parse
     * @return true if the first field is -1 or the sixth field is not "0"
     */
    private static boolean parseResponse(String response)
    {
        // Resets the shared cursor to the start of the reply, with parseEnd at the first '|'.
        parseOffset = 0;
        parseEnd = findDelimiter(response);

        boolean noOffers = true;
        int i = 0;
        // Reads eight fields in order. Field 0 must be an integer or parseInt throws, and a -1
        // there returns true at once, leaving the other fields as the previous reply set them. For
        // example, "3|x|y|z|w|0|a|b|" gives false because field 5 is "0". A reply with fewer than
        // six '|'-ended fields leaves responseFields[5] null, and the equals call below then
        // throws.
        while(i < 8) {
            responseFields[i] = nextField(response);
            if (i == 0) {
                int errNo = Integer.parseInt(responseFields[i]);
                if (errNo == -1) {
                    return true;
                }
            }
            i++;
        }
        noOffers = !responseFields[5].equals("0");

        return noOffers;
    }

    /**
     * Retrieves data from a url (POST if body is non-empty, GET otherwise).
     *
     * @return The downloaded bytes
     * @throws IOException if unexpected problems are encountered
     */
    static synchronized byte[] fetchBytes(String urlString,String body) throws IOException
    {
    	// Being static synchronized, downloads from every view run one at a time on the class
    	// lock, and the same lock covers the cookies appends here.
    	HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
         // Refreshes the shared AdConfig.userAgent before every request.
         AdConfig.userAgent = AdConfig.getUserAgent();
        // A non-empty body makes the request a POST, and the body is written before the response
        // is read.
        if (!body.equals(""))
        {
            String contentLength = Integer.toString(body.length());

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Length", contentLength);
            connection.setRequestProperty("User-Agent", AdConfig.userAgent);
            if (cookies != "") {
                connection.setRequestProperty("cookie", cookies);
            }
            // getOutputStream connects, so every request property must be set before this call.
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes());
        }
        else
        {
        	
        	connection.setRequestMethod("GET");
        	connection.setRequestProperty("User-Agent", AdConfig.userAgent);
            if (cookies != "")
            {
                connection.setRequestProperty("cookie", cookies);
            }
        }
        // getResponseCode sends the request if it has not gone yet and waits for the status; any
        // code other than 200 throws, so the caller gets no body.
        int responseCode = connection.getResponseCode();
        String responseMessage = connection.getResponseMessage();
        if (responseCode != HttpURLConnection.HTTP_OK)
        {
        	Log.w("miterix", "responsecode != 200");
        	throw new IOException("HTTP response code: " + responseCode + responseMessage); 
        }
       
        int i = 0;
        // Scans every response header; header index 0 is usually the status line, whose key is
        // null, so the loop runs on the values and header names match in any case.
        while (connection.getHeaderField(i) != null)
        {    
            String headerKey = connection.getHeaderFieldKey(i);
            String value = connection.getHeaderField(i);
            if ("set-cookie".equalsIgnoreCase(headerKey))
            {
                // Each Set-Cookie value is appended whole, attributes included, and repeated
                // cookies are kept.
                cookies += value + "; ";
            }
            ++i;
        }
       
        InputStream in = connection.getInputStream();
        // getContentLength returns -1 when the header is missing.
        int contentLength = connection.getContentLength();
        int bufferLength = 128 * 100;
        boolean totallyUnknownContentLength = false;

        // With no Content-Length, the buffer grows in 12800-byte steps until end of stream; the
        // returned array is cut to the bytes read.
        if (contentLength <= 0) { 
            bufferLength = 128 * 100;
            totallyUnknownContentLength = true;
        }
        else {
            // A known length caps the first buffer at 12800 bytes: a 5000-byte reply gets a
            // 5000-byte buffer, while a 30000-byte reply starts with 12800.
            bufferLength = Math.min(contentLength, 128 * 100);
        }
        byte[] data = new byte[bufferLength];

        int bytesRead = 0;
        int offset = 0;
        // Reads until the stream ends, or with a known length until offset reaches it; a read that
        // returns 0 just loops again.
        while (bytesRead != -1)
        {
            bytesRead = in.read(data, offset, data.length - offset);
            if (bytesRead > 0)
            {
                offset += bytesRead;
            }
            if (totallyUnknownContentLength) {
                if (offset == data.length) {
                    byte[] grown = new byte[data.length + 128 * 100];
                    System.arraycopy(data, 0, grown, 0, data.length);
                    data = grown;
                    bufferLength = 128 * 1000;
                }
                else {
                    bufferLength = data.length - offset;
                }
            }
            else {
               // With a known length, reading stops once contentLength bytes are in; otherwise the
               // buffer grows by 12800 up to contentLength, so a 30000-byte reply grows 12800,
               // then 25600, then 30000.
               if (offset == contentLength) {
                  bytesRead = -1;
               }
               else if (offset == data.length) {
                  byte[] grown = new byte[Math.min(contentLength, data.length + 128 * 100)];
                  System.arraycopy(data, 0, grown, 0, data.length);
                  data = grown;
               }
            }
        }
        if (in != null)
        {
            in.close();
        }
        // Trims the buffer to the bytes actually read, so a reply shorter than its Content-Length
        // returns only what arrived.
        return Arrays.copyOf(data, offset);
    }
    /**
     * Assembles request parameters for the ad at the given index.
     *
     * @param androidId the value sent as "d"
     * @param adIndex the index of the ad, sent as "ei"
     * @return the assembled set of parameters
     */
    static String[] buildRequestParams(String androidId, int adIndex)
    {
        // Reads the shared reply arrays, so the result reflects the latest parseResponse and
        // parseAdsResponse. Both variants send the same keys, except that a non-empty nickname
        // adds "ni" and "po". With a nickname, "ca" repeats responseFields[0]; without one, "ca"
        // is responseValues[0].
        String[] ret;
        if (AdConfig.getNickName() != null && !AdConfig.getNickName().equals(""))
        {
            ret = new String[] {"cn", AdConfig.getContentName(), "s", responseFields[0],
                    "ca", responseFields[0], "oi", responseValues[1], "ei", String.valueOf(adIndex), "v",
                    "2062", "pe", Integer.toString(100), "sc", Integer.toString(0), "le", Integer.toString(0),
                    "w", AdConfig.screenWidth, "h", AdConfig.screenHeight, "ni", AdConfig.getNickName(),"d", androidId, "po", AdConfig.getPortal(), "ci", clientId};
        }
        else
        {
            ret = new String[] {"cn", AdConfig.getContentName(), "s", responseFields[0],
                    "ca", responseValues[0], "oi", responseValues[1], "ei", String.valueOf(adIndex), "v",
                    "2062", "pe", Integer.toString(100), "sc", Integer.toString(0), "le", Integer.toString(0), "w", AdConfig.screenWidth, "h", AdConfig.screenHeight, "d", androidId, "ci", clientId};
        }
        return ret;
    }

    /**
     * Resets the shared ad lists and indexes, then sends a GET to the ads path with the session
     * field, campaign and category, and leaves the reply text in responseBody for
     * parseAdsResponse.
     */
    private void requestCampaign(String campaignId, String categoryId) throws IOException
    {
        requestIndex = -1;
        bannerIndex = -1;
        fullScreenIndex = -1;
        bannerAds = null;
        fullScreenAds = null;
        textAds = null;
        // responseFields[0] from the last start reply is sent as "s".
        String[] requestParams = new String[] {"cn", AdConfig.getContentName(), "s", responseFields[0], "ca", campaignId, "oi", categoryId, "v", "2062", "w", AdConfig.screenWidth, "h", AdConfig.screenHeight, "ci", clientId};
        String url = AdConfig.clientStartUrl + AdConfig.adsPath;
        byte[] data = fetchBytes(buildUrl(url, requestParams, false), "");
        // responseBody is cleared only after the fetch succeeds; when fetchBytes throws, it still
        // holds the previous reply.
        responseBody = "";
        if (data != null)
        {
            responseBody = new String(data, "UTF-8");
        } 
    }

    /**
     * Parses an ads reply: eight '|'-ended header fields go into responseValues, field 6 is an ad
     * count followed by that many ad records, and field 7 is an image-id count followed by the
     * ids. It builds adRecords, adUnits and the banner, full-screen and text lists. It returns
     * false for "NoMoreOfferings", for an empty reply, or when a count is larger than the fields
     * left.
     */
    private boolean parseAdsResponse(String adsResponse) {
        boolean ret = true;
        // The marker is matched anywhere in the reply, before any parsing.
        if (adsResponse.indexOf("NoMoreOfferings") != -1) { 
            ret = false;  
        }
        else if (!adsResponse.equals("")) {
            parseOffset = 0;
            // Restarts the static cursor that parseResponse also uses.
            parseEnd = findDelimiter(adsResponse);
            for (int i = 0; i < 8; i++) {
                int adCount;
                int type;
                // Index 6 holds the ad count, and the ad records come right after it, before
                // header field 7.
                if (i == 6) {
                    responseValues[i] = nextField(adsResponse);
                    adCount = Integer.parseInt(responseValues[i]);
                    // The count is bounded by the '|' characters still ahead. For example, a count
                    // of 3 with only two separators left returns false before any array is built.
                    if (adCount < 0 || adCount > remainingFields(adsResponse)) {
                        return false;
                    }
                    adRecords = new Vector[adCount];
                    // adShown follows the reply's ad count; adUnits is per view and made anew for
                    // each reply, so no item keeps data of an earlier ad.
                    if (adShown == null || adShown.length != adCount) {
                    	adShown = new boolean[adCount];
                    }
                    adUnits = new AdItem[adCount];
                    for (int k=0; k<adCount; ++k)
                    {
                    	adUnits[k] = AdItem.create(this.context);
                    }
                    for (int j = 0; j < adCount; j++) {
                        // Each record starts with its type. An unknown type adds nothing and reads
                        // no further fields, so the fields that follow are read as the next
                        // record, and adRecords[j] stays null.
                        type = Integer.parseInt(nextField(adsResponse));
                        Vector v = new Vector();
                        Vector bfsVector = new Vector();
                        switch(type) {
                            // Types 1 and 2 read three fields and only fill adRecords; no AdItem
                            // setters run for them.
                            case 1:
                                v.addElement(Integer.toString(type));
                                for (int k = 0; k < 3; k++) {
                                    v.addElement(nextField(adsResponse));									
                                }
                                adRecords[j] = new Vector();
                                adRecords[j].addElement(v);
                                break;
                            case 2:
                                v.addElement(Integer.toString(type));
                                for (int k = 0; k < 3; k++) {
                                    v.addElement(nextField(adsResponse));
                                }
                                adRecords[j] = new Vector();
                                adRecords[j].addElement(v);
                                break;
                            // Type 4 reads three fields plus a count n, then n extra values into
                            // extraValues. For example, "4|a|b|c|2|x|y|" stores the record [4, a,
                            // b, c, 2] and extraValues {x, y}.
                            case 4:
                                v.addElement(Integer.toString(type));
                                for (int k = 0; k < 4; k++) {
                                    if (k == 3) {
                                        // the fourth value is the number of extra values that follow
                                        type = Integer.parseInt(nextField(adsResponse));
                                        v.addElement(Integer.toString(type));
                                    }
                                    else {
                                        v.addElement(nextField(adsResponse));
                                    }
                                }
                                adRecords[j] = new Vector();
                                adRecords[j].addElement(v);
                                if (type > 0) {
                                    // Uses the same guard as the ad count: asking for more extras
                                    // than there are '|' left fails the whole reply.
                                    if (type > remainingFields(adsResponse)) {
                                        return false;
                                    }
                                    extraValues = new String[type];
                                    for (int k = 0; k < type; k++) {
                                        extraValues[k] = nextField(adsResponse);
                                    }
                                }
                                break;
                            // Types 8 and 10 each read two fields and are set up the same way,
                            // apart from the type given to the AdItem and the list the entry
                            // joins.
                            case 8:
                            case 10:
                                v.addElement(Integer.toString(type));
                                for (int k = 0; k < 2; k++) {
                                    v.addElement(nextField(adsResponse));
                                }
                                adRecords[j] = new Vector();
                                adRecords[j].addElement(v);
                                // For image ads field 1 decides what field 2 is: 6 makes it a
                                // click URL, 2 a phone number, 4 neither. setAdType takes the ad
                                // type (8, 10 or 11).
                                if (type == 8) {
                                    // Element 0 of bfsVector is the ad's index, which prepareAds
                                    // uses to hand the fetched image to adUnits[j].
                                    bfsVector.addElement(new Integer(j));
                                    adUnits[j].setAdType(8);
                                    adUnits[j].setAdIndex(j);
                                    boolean isClickUrl = false, isPhoneNumber = false;
                                    // v holds [type, action, target], so k == 1 is the action and
                                    // k == 2 its target. An action other than 2 or 6 leaves both
                                    // flags false and the target unused. A non-numeric action
                                    // throws NumberFormatException, which prepareAds turns into
                                    // state 1.
                                    for (int k = 0; k < v.size(); k++) {
                                        if (k == 1) {
                                            int actionType = Integer.parseInt((String) v.elementAt(k));
                                            adUnits[j].setActionType(actionType);
                                            if (actionType == 6) {
                                                isClickUrl = true;
                                                isPhoneNumber = false;
                                            }
                                            else if (actionType == 2) {
                                                isPhoneNumber = true;
                                                isClickUrl = false;
                                            }
                                            else if (actionType == 4) {
                                                isClickUrl = false;
                                                isPhoneNumber = false;
                                            }
                                        }
                                        if (k == 2) {
                                            if (isClickUrl) {
                                                adUnits[j].setClickUrl((String) v.elementAt(k));
                                            }
                                            else if (isPhoneNumber) {
                                                adUnits[j].setPhoneNumber((String) v.elementAt(k));
                                            }
                                        }
                                    }
                                    bfsVector.addElement(v);
                                    if (bannerAds == null) {
                                        System.out.println("bannerAdsVector == null");
                                        bannerAds = new Vector();
                                    }
                                    bannerAds.addElement(bfsVector);
                                } 
                                else {
                                    // Follows the same steps as type 8, but the AdItem gets type
                                    // 10 and the entry joins fullScreenAds.
                                    bfsVector.addElement(new Integer(j));
                                    adUnits[j].setAdType(10);
                                    adUnits[j].setAdIndex(j);
                                    boolean isClickUrl = false, isPhoneNumber = false;
                                    for (int k = 0; k < v.size(); k++) {
                                        if (k == 1) {
                                            int actionType = Integer.parseInt((String) v.elementAt(k));
                                            adUnits[j].setActionType(actionType);
                                            if (actionType == 6) {
                                                isClickUrl = true;
                                                isPhoneNumber = false;
                                            }
                                            else if (actionType == 2) {
                                                isPhoneNumber = true;
                                                isClickUrl = false;
                                            }
                                            else if (actionType == 4) {
                                                isClickUrl = false;
                                                isPhoneNumber = false;
                                            }
                                        }
                                        if (k == 2) {
                                            if (isClickUrl) {
                                                adUnits[j].setClickUrl((String) v.elementAt(k));
                                            }
                                            else if (isPhoneNumber) {
                                                adUnits[j].setPhoneNumber((String) v.elementAt(k));
                                            }
                                        }
                                    }
                                    bfsVector.addElement(v);
                                    if (fullScreenAds == null) {
                                        System.out.println("fullScreenBannerAdsVector == null");
                                        fullScreenAds = new Vector();
                                    }
                                    fullScreenAds.addElement(bfsVector);
                                }
                                break;
                            // A text ad reads three fields (text, action type and target), so each
                            // check sits one index later than for image ads. For example,
                            // "11|Hi|6|u|" sets the text to Hi, the action to 6 and the click URL
                            // to u.
                            case 11:
                                v.addElement(Integer.toString(type));
                                for (int k = 0; k < 3; k++) {
                                    v.addElement(nextField(adsResponse));
                                }
                                adRecords[j] = new Vector();
                                adRecords[j].addElement(v);
                                bfsVector.addElement(new Integer(j));
                                adUnits[j].setAdType(11);
                                adUnits[j].setAdIndex(j);
                                boolean isClickUrl = false, isPhoneNumber = false;
                                for (int k = 0; k < v.size(); k++) {
                                    if (k == 1) {
                                        adUnits[j].setText((String) v.elementAt(k));
                                    }
                                    if (k == 2) {
                                        int actionType = Integer.parseInt((String) v.elementAt(k));
                                        adUnits[j].setActionType(actionType);
                                        if (actionType == 6) {
                                            isClickUrl = true;
                                            isPhoneNumber = false;
                                        }
                                        else if (actionType == 2) {
                                            isPhoneNumber = true;
                                            isClickUrl = false;
                                        }
                                        else if (actionType == 4) {
                                            isClickUrl = false;
                                            isPhoneNumber = false;
                                        }
                                    }
                                    if (k == 3) {
                                        if (isClickUrl) {
                                            adUnits[j].setClickUrl((String) v.elementAt(k));
                                        }
                                        else if (isPhoneNumber) {
                                            adUnits[j].setPhoneNumber((String) v.elementAt(k));
                                        }
                                    }
                                }
                                bfsVector.addElement(v);
                                if (textAds == null) {
                                    System.out.println("textAdsVector == null");
                                    textAds = new Vector();
                                }
                                textAds.addElement(bfsVector);
                                break;
                            default:
                                break;
                        }
                    }
                }
                else {
                    responseValues[i] = nextField(adsResponse);
                }
            }
            // Header field 7 is read after all the records and gives the number of image ids;
            // parseInt throws on a non-numeric value.
            int adIdLength = Integer.parseInt(responseValues[7]);
            if (adIdLength < 0 || adIdLength > remainingFields(adsResponse)) {
                return false;
            }
            adIds = new String[adIdLength];
            for (int i = 0; i < adIdLength; i++) {
                adIds[i] = nextField(adsResponse);
            }
        }
        else {
            ret = false;
        }
        return ret;
    }

    /**
     * Counts the '|' characters from parseOffset to the end, which is how many more fields
     * nextField can return. For example, with the cursor at "a|b|c" it returns 2, since the
     * trailing "c" has no '|'.
     */
    private static int remainingFields(String response)
    {
        int count = 0;
        int idx = response.indexOf('|', parseOffset);
        while (idx != -1) {
            count++;
            idx = response.indexOf('|', idx + 1);
        }
        return count;
    }

    /**
     * Returns the index of the next '|' at or after parseOffset, or -1 when there is none.
     */
    private static int findDelimiter(String response)
    {
        return response.indexOf('|', parseOffset);
    }

    /**
     * Opens a UTF-8 reader on an HTTP response (POST if body is non-empty, GET otherwise).
     */
    private synchronized InputStreamReader openStreamReader(String url, String body) throws IOException
    {
    	// Sends the request the way fetchBytes does but returns a UTF-8 reader on the body for the
    	// caller to read. It locks on this view rather than on the class, treats a null body as
    	// empty, and does not update AdConfig.userAgent.
    	HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

        if (body != null && !body.equals("")) {
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Length", Integer.toString(body.length()));
            connection.setRequestProperty("User-Agent", AdConfig.getUserAgent());
            if (cookies != "")
            {
                connection.setRequestProperty("cookie", cookies);
            }
            OutputStream os = connection.getOutputStream();
            os.write(body.getBytes());
        } 
        else { 
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", AdConfig.getUserAgent());
            if (cookies != "")
            {
            	connection.setRequestProperty("cookie", cookies);
            }
        }
        // A status other than 200 throws with only the code; response headers are scanned for
        // cookies only after success.
        int rc = connection.getResponseCode();
        if (rc != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP response code: " + rc);
        }

        int i = 0;
        while (connection.getHeaderField(i) != null) {
            String headerKey = connection.getHeaderFieldKey(i);
            String value = connection.getHeaderField(i);
            if ("set-cookie".equalsIgnoreCase(headerKey))
                cookies += value + "; ";
            ++i;
        }

        InputStream in = connection.getInputStream();
        return new InputStreamReader(in, "UTF-8");
    }

    /**
     * Returns the text from parseOffset up to parseEnd and moves the cursor past that '|'. Once no
     * '|' is left, it returns null and leaves the cursor unchanged. For example, on "7|ab|" from
     * offset 0 it returns "7", then "ab", then null.
     */
    private static String nextField(String response) {
        String ret = null;
        if (response.indexOf('|', parseOffset) != -1) {
            ret = response.substring(parseOffset, parseEnd);
            parseOffset = parseEnd + 1;
            parseEnd = findDelimiter(response);
        }
        return ret;
    }

    /**
     * Retrieves data from a URL and converts the data to a String.
     *
     * @return The contents of the page as a String
     * @throws IOException if an error occurs
     */
    private synchronized String fetchText(String url) throws IOException
    {
        // Downloads with GET and decodes the bytes as UTF-8.
        byte[] data = fetchBytes(url, "");
        return data != null ? new String(data, "utf-8") : "";
    }

    /**
     * Result of the latest loadAd, shared by all views: 0 means ads are ready or the server sent
     * error -1, 1 means failure, and 2 is set when the INTERNET permission is denied.
     * RefreshThread builds an ad only when it reads 0.
     */
    static byte adState;

    /**
     * Runs on RefreshThread and blocks on the network. It reads the saved client id, sends the
     * start request, updates the string settings when the language code or token changed, sends a
     * second start request when offers exist, and then fetches the ads. The result is stored in
     * adState and returned; failures that reach the outer handlers end as state 1.
     */
    final byte loadAd()
    {
        try {
            try {
                // A missing or unreadable clientid.txt is not an error: clientId keeps its current
                // value, and a new id is requested below when that value is "-1".
                FileInputStream fis = context.openFileInput("clientid.txt");
                // available() is taken as the file size.
                byte[] clientIdBytes = new byte[fis.available()];
                int read = fis.read(clientIdBytes);
                fis.close();
                // An empty file leaves clientId unchanged.
                if (read > 0)
                    clientId = new String(clientIdBytes);
            }
            catch (Exception e) {
                // The state-1 return in this handler is reached only if logging itself throws;
                // otherwise the method goes on.
                try {
                    Log.w("miteRix","failed to get the clientID from memory");
                } 
                catch (Exception e1) {
                    adState = 1;
                    Log.w("miteRix", "failed to load Ad :-(");
                    return adState;
                }
            }

            try {
                // Campaign "0" is sent as "ca" on the start requests, and prepareAds reads it
                // later.
                campaignId = "0";
                // A known id is sent as "ci". Otherwise the first request sends "eci" from
                // AdConfig.getUserId(), and the server returns the new id in field 1.
                if (clientId != null && !clientId.equals("-1")) {
                    String[] clientParams = new String[] {"ca", campaignId, "cn", AdConfig.getContentName(), "w", AdConfig.screenWidth, "h", AdConfig.screenHeight, "v", "2062", "po", AdConfig.getPortal(), "ci", clientId, "hid", AdConfig.deviceId};
                    String url = buildUrl(AdConfig.baseUrl, clientParams, false);
                    lastResponse = fetchText(url);
                    noOfferings = parseResponse(lastResponse);
                    // The saved language code and token are compared below with the reply's values
                    // to decide whether to fetch settings. If they can't be loaded, "-1" is
                    // stored, so any other reply value causes a fetch.
                    try{
                    	String[] languageSettings = AdConfig.loadLanguageSettings(this.context);
                        storedCode = languageSettings[0];
                        storedToken = languageSettings[1];
                    }
                    catch(Exception e){
                    	storedCode = "-1";
                        storedToken = "-1";
                    }

                }
                else { 
                    // The permission is checked only on the first-start path, before its first
                    // network call.
                    int result = this.context.checkCallingOrSelfPermission("android.permission.INTERNET");
                    if (result == PackageManager.PERMISSION_DENIED) {
                        String exceptionString = "Cannot request an ad without Internet permissions!  Open manifest.xml and just before the final </manifest> tag add:  <uses-permission android:name=\"android.permission.INTERNET\" />";
                        Log.w("miteRix", exceptionString);
                        adState = 2;
                        AdConfig.logAndThrow(exceptionString);
                    }
                    String[] firstRequestParams = new String[] {"ca", campaignId, "cn", AdConfig.getContentName(), "w", AdConfig.screenWidth, "h", AdConfig.screenHeight, "v", "2062", "po", AdConfig.getPortal(), "eci", AdConfig.getUserId(), "hid", AdConfig.deviceId};
                    String url = buildUrl(AdConfig.baseUrl, firstRequestParams, false);
                    lastResponse = fetchText(url);
                    noOfferings = parseResponse(lastResponse);

                    // A new client has no stored settings token, so it is marked "-1"; storedCode
                    // keeps its value.
                    storedToken = "-1";
                    // responseFields[1] of the start reply becomes the id and is written to
                    // clientid.txt for later starts.
                    clientId = responseFields[1];
                    Log.w("miteRix", "clientID = "+clientId);

                    // save the client id
                    try {
                        FileOutputStream fos = this.context.openFileOutput("clientid.txt", Context.MODE_PRIVATE);
                        fos.write(clientId.getBytes());
                        fos.close();
                    } 
                    catch (Exception e) {
                        Log.w("miteRix", "failed to save the clientID");
                    }
                }

                // Ends with state 0 when the server answers with error number -1.
                if (noOfferings && Integer.parseInt(responseFields[0]) == -1) {
                    adState = 0;
                    return adState;
                }

                // Fields 3 and 4 of the start reply are the current language code and settings
                // token.
                currentCode = responseFields[3];
                currentToken = responseFields[4];
                // Settings are fetched again when either value differs from the stored pair; a
                // null reply field throws here and ends as state 1.
                if (!currentToken.equals(storedToken) || !currentCode.equals(storedCode)) {
                    String[] settingsParams = new String[] {"la", currentCode, "sv", currentToken, "po", AdConfig.getPortal()};

                    // The settings URL is the part of baseUrl before "ClientStart", plus
                    // settingsPath and '?', so buildUrl adds the first pair directly after the
                    // '?'. If baseUrl lacks "ClientStart", substring throws and the load ends as
                    // state 1.
                    String settingsUrl = AdConfig.baseUrl;
                    int start = settingsUrl.indexOf("ClientStart");
                    settingsUrl = settingsUrl.substring(0,start);
                    settingsUrl = settingsUrl + AdConfig.settingsPath + "?";
                    String url = buildUrl(settingsUrl, settingsParams, false);
                    try {
                        InputStreamReader settings = openStreamReader(url,"");
                        String[] strings = AdConfig.readLines(settings);
                        // A FileNotFound or InvalidParameters reply falls back to the bundled
                        // strings.txt asset. The stored code and token stay as they were, so the
                        // next load tries the server again.
                        if(strings[0].equals("FileNotFound") || strings[0].equals("InvalidParameters")){
                        	String[] sAsset = AdConfig.readAssetLines(this.context, "strings.txt");

                            AdConfig.applyConfig(sAsset);
                            AdConfig.saveStrings(this.context, sAsset);
                        }
                        else{
                            // The stored code and token are updated only when the server reply is
                            // applied and saved; a failure here is swallowed, and the next load
                            // tries again.
                            try{
                                 AdConfig.applyConfig(strings);
                                 AdConfig.saveStrings(this.context, strings);                                 
                                 storedCode = responseFields[3];
                                 storedToken = responseFields[4];
                                 String[] newParams = new String[2];
                                 newParams[0] = storedCode;
                                 newParams[1] = storedToken;
                                 AdConfig.saveLanguageSettings(this.context, newParams);                          
                            }
                            catch (Exception e2) {

                            }
                        }
                    }
                    catch (Exception e) {
                        // A network or read failure also falls back to the asset; if that fails
                        // too, the load ends with state 1.
                        try {
                            String[] sAsset = AdConfig.readAssetLines(this.context, "strings.txt");

                            AdConfig.applyConfig(sAsset);
                            AdConfig.saveStrings(this.context, sAsset);

                        } catch (Exception e2) {
                            adState = 1;
                            return adState;
                        }
                    }

                }

                // With offers, a second start request adds the nickname, age and gender, and an
                // empty nickname is first set to "a". Its reply replaces responseFields and the
                // in-memory client id.
                if (!noOfferings) {
                    if (AdConfig.getNickName() == null || AdConfig.getNickName().equals("")) {
                        AdConfig.setNickName("a");
                    }
                    String[] secondRequestParams = new String[] {"ca", "0", "w", AdConfig.screenWidth, "h", AdConfig.screenHeight, "v", "2062", "cn", AdConfig.getContentName(), "ni", AdConfig.getNickName(), "a", String.valueOf(AdConfig.getAge()), "g", AdConfig.getGenderCode(), "s", responseFields[0], "po", AdConfig.getPortal(), "ci", clientId, "hid", AdConfig.deviceId};
                    String url = buildUrl(AdConfig.baseUrl, secondRequestParams, false);
                    lastResponse = fetchText(url);
                    noOfferings = parseResponse(lastResponse);
                    clientId = responseFields[1];
                }
                // The second reply gets the same -1 check before any ads are fetched.
                if (noOfferings && Integer.parseInt(responseFields[0]) == -1) {
                    adState = 0;
                    return adState;
                }

                // prepareAds sets adState itself; assigning its result keeps the field and the
                // return value in step.
                adState = prepareAds();
                return adState;
            }
            catch (Exception e3) {
                adState = 1;
                Log.w("miteRix", "failed to load Ad :-(");
                return adState;
            }
        } 
        catch (Throwable t) {
            adState = 1;
            Log.w("miteRix", "failed to load Ad :-("); 
            return adState;
        }

    }

    /**
     * Fetches the ads description and then every image, one blocking request at a time. It returns
     * 0 once the ads are ready, 1 on a failure, and adState unchanged when the reply has no ads.
     */
    private byte prepareAds()
    {
        try  {
            boolean hasAds;
            // AdConfig.mode picks the request. Mode 1 fetches the campaign with category 0 and
            // mode 7 the next category; any other mode sends nothing and parses the previous
            // responseBody.
            switch(AdConfig.mode) {
                case 1:
                    Log.w("miteRix", "campaignID = "+ campaignId);
                    requestCampaign(campaignId,"0");
                    break;
                case 7:
                    String oi = lastCategoryId;
                    // Asks for the next category after the last one served, or category 0 when
                    // none was served yet; lastCategoryId must be numeric or this throws and gives
                    // state 1.
                    int oiNewValue = oi == null ? 0 : Integer.parseInt(oi) + 1;
                    oi = String.valueOf(oiNewValue);
                    requestCampaign(campaignId,oi);
                    break;
                default:
                    break;
            }
            hasAds = parseAdsResponse(responseBody);
            if (hasAds) {
                // Marks every ad of the new reply as not yet shown; RefreshThread sets the flag of
                // the ad it displays.
                if (adShown != null) {
                    for (int i = 0; i < adShown.length; i++) {
                    	adShown[i] = false;
                    }
                }
                // Kept for mode 7, which next asks for this category plus one.
                lastCategoryId = responseValues[1];
                Vector adVect = new Vector();
                // Each id from the end of the reply is fetched as an image with "in" set to the
                // id.
                for (int i = 0; i < adIds.length; i++) {
                	String imageUrl = AdConfig.clientStartUrl + AdConfig.imagePath;
                    String[] imageParams = new String[] {"cn", AdConfig.getContentName(), "ca", responseValues[0], "in", adIds[i], "w", AdConfig.screenWidth, "h", AdConfig.screenHeight};
                    String url = buildUrl(imageUrl, imageParams, false);
                    byte[] data = fetchBytes(url,"");
                    adVect.insertElementAt(data, i);
                }
                if (bannerAds != null) {
                	String imageUrl = AdConfig.clientStartUrl + AdConfig.imagePath;
                    this.bannerBytes = new Vector();
                    // Banner images are fetched by the ad's index, sent as "ei", and stored both
                    // in bannerBytes and on the matching AdItem; a failed fetch ends the whole
                    // call with state 1.
                    for (int i = 0; i < bannerAds.size(); i++) {
                        Vector v = (Vector) bannerAds.elementAt(i);
                        int adIndex = ((Integer) v.elementAt(0)).intValue();
                        String[] imageParams = new String[] {"cn", AdConfig.getContentName(), "s",responseFields[0], "ca", responseValues[0], "ei", String.valueOf(adIndex), "w", AdConfig.screenWidth, "h", AdConfig.screenHeight};
                        String url = buildUrl(imageUrl, imageParams, false);
                        byte[] data = fetchBytes(url,"");
                        bannerBytes.insertElementAt(data, i);
                        adUnits[adIndex].setImageData(data);
                    }    
                }
                if (fullScreenAds != null) {
                	String imageUrl = AdConfig.clientStartUrl + AdConfig.imagePath;
                    fullScreenBytes = new Vector();
                    // Full-screen images follow the same steps and go into fullScreenBytes.
                    for (int i = 0; i < fullScreenAds.size(); i++) {
                        Vector v = (Vector) fullScreenAds.elementAt(i);
                        int adIndex = ((Integer) v.elementAt(0)).intValue();
                        String[] imageParams = new String[] {"cn", AdConfig.getContentName(), "s", responseFields[0], "ca", responseValues[0], "ei", String.valueOf(adIndex), "w", AdConfig.screenWidth, "h", AdConfig.screenHeight};
                        String url = buildUrl(imageUrl, imageParams, false);
                        byte[] data = fetchBytes(url,"");
                        fullScreenBytes.insertElementAt(data, i);
                        adUnits[adIndex].setImageData(data);
                    }   
                }
                // The first ad of the reply is the one shown.
                currentAdIndex = 0;
                adState = 0;
            }

        } catch (Exception e) {
            // Any exception, including a parse error in parseAdsResponse or a failed image fetch,
            // gives state 1.
            adState = 1;
            return adState;
        }
        return adState;
    }
    
    /**
     * Updates this MiteRixAdView in the background.  The view will not be updated if:
     *  - we are already refreshing the ad
     *  - we are not visible
     */
    public final void refreshAd()
    {
        Log.w("miteRix","refreshAd()");

        // Uses super.getVisibility, so a view hidden only by the hide-when-no-ad override can
        // still load its first ad.
        if (super.getVisibility() != VISIBLE) {
        	Log.w("miteRix", "failed to refreshAd() when the MiteRixAdView is not visible.  Call MiteRixAdView.setVisibility(View.VISIBLE) first.");
            return;
        }

        // refreshAd runs on the calling thread, which may be the UI thread or the refresh Timer's
        // thread.
        if (this.refreshing) {
            if (Log.isLoggable("miteRix", Log.DEBUG))
                Log.d("miteRix", "Ignoring refreshAd() because we are already getting a new ad");
            return;
        } else {
            this.refreshing = true;
            if (uiHandler == null) {
                uiHandler = new Handler();
            }
            // The thread runs loadAd, posts any new ad through uiHandler, and clears refreshing
            // when it is done.
            new RefreshThread(this).start();
        }   
    }

    /**
     * Sets how often new ads will be requested while the MiteRixAdView is visible.
     *
     * @param seconds between scheduled ad requests or 0 to disable scheduled requests
     */	
    public final void setRequestInterval(int seconds) {
        // Non-positive input means off. For example, 30 gives 30000 ms and starts the timer; 0 or
        // -5 gives 0 and cancels it; 10 or 700 are passed to AdConfig.logAndThrow before the value
        // is stored.
        if (seconds <= 0) {
        	seconds = 0;
        } else {
            if (seconds < 15) {
            	AdConfig.logAndThrow("MiteRixAdView.setRequestInterval(" + seconds + ") seconds must be >= 15");
            } else if (seconds > 600){
            	AdConfig.logAndThrow("MiteRixAdView.setRequestInterval(" + seconds + ") seconds must be <= 600");
            }
        }

        this.refreshIntervalMs = seconds * 1000;
        if (seconds == 0) {
            // Disable refreshes
            scheduleRefresh(false);
        } else { 
            //  Request fresh ads
            Log.i("miteRix", "Requesting fresh ads every " + seconds + " seconds.");
            // If a timer is already running, scheduleRefresh keeps it and its old period, so a new
            // interval takes effect only after refreshes are turned off and on again.
            scheduleRefresh(true);
        }
    }
    
    /** ARGB text color. */
    private int textColor;
    
    /** ARGB background color. */
    private int backgroundColor;

    /** ARGB representation of the text color. */
    public final int getTextColor() {
        return textColor;
    }

    /** ARGB representation of the background color. */
    public final int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Once true, it stays true; RefreshThread sets it whenever a load does not end in state 0.
     */
    private boolean hideWhenNoAd;
    public final void setHideWhenNoAd() {
        hideWhenNoAd = true;
    }
    
    /**
     * Get the visibility status for this view.
     */
    public int getVisibility() {
        // Reports GONE while hiding is on and no ad has been placed; the view's own visibility
        // flag is left unchanged.
        return hideWhenNoAd && (null == adContainer) ? GONE : super.getVisibility();
    }

    /** Visibility as set on the view, ignoring the hide-when-no-ad override. */
    int getSuperVisibility() {
        return super.getVisibility();
    }

    /** True while this view is attached to a window. */
    boolean attachedToWindow = false;
    
    /**
     * Notification that we're now attached to a window.
     */
    protected void onAttachedToWindow() {
        // Starts timed refreshes on attach; nothing is scheduled when no interval is set.
        this.attachedToWindow = true;
        scheduleRefresh(true);
        super.onAttachedToWindow();
    }
    
    /**
     * Notification that we're no longer attached to a window.
     */
    protected void onDetachedFromWindow() {
        // Stops the timer so that no refresh runs for a detached view.
        this.attachedToWindow = false;
        scheduleRefresh(false);
        super.onDetachedFromWindow();
    }
    
    /**
     * Applies the width and height that LinearLayout measured again, unchanged.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        setMeasuredDimension(w, h);
    }

    /** Starts or stops scheduled refreshes as the window gains or loses focus. */
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
    	// Losing focus cancels the timer, and regaining it creates a new one with the current
    	// interval.
    	this.scheduleRefresh(hasWindowFocus);
    }
    
    public void setVisibility(int visibility)
    {
        // Returns early when the value is unchanged, so setting VISIBLE twice does not start a
        // second refresh.
        if (super.getVisibility() == visibility)
            return;

        synchronized(this) {
            // Propagate visibility down to all children.
            int childCount = this.getChildCount();
            int ii = 0;
            while (ii < childCount) {
                View v = this.getChildAt(ii);
                v.setVisibility(visibility);
                ii++;
            }
        
            // Do the regular visiblity setting
            super.setVisibility(visibility);

            // If we are turning *on*
            if (visibility == View.VISIBLE) {
                Log.w("miteRix", "setVisibility - before refreshAd");    
                // Becoming visible starts a load at once.
                refreshAd();
            } else {
                // Any other value drops the current ad, so the next load while visible treats its
                // ad as the first one and fades it in.
                removeView(this.adContainer);
                this.adContainer = null;
                invalidate();
            }
        }
    }

    /**
     * Second half of the flip, run on the UI thread after the first half ends: it hides the old
     * ad, shows the new one, and plays a 700 ms FlipAnimation from 90 to 0 with a decelerating
     * interpolator.
     */
    final class AdFlipper implements Runnable { 
    	
        private AdButton nextAd, previousAd;

        public AdFlipper(final AdButton next) {
            this.nextAd = next;
        }

        public final void run() {
            // adContainer still names the old ad here; it switches to the new one only when this
            // animation ends.
            this.previousAd = adContainer;
            if (this.previousAd != null) {
                this.previousAd.setVisibility(GONE);  // make sure we can't see its text when the next ad is flipped so that it appears backwards
            }
            this.nextAd.setVisibility(VISIBLE);

            // The pivot is the view's center, for example (160, 26.5) for a 320 by 53 view.
            final float centerX = getWidth() / 2.0f;
            final float centerY = getHeight() / 2.0f;
            final AdFlipper flipper = this;
            final FlipAnimation animation = new FlipAnimation(90.0f, 0, centerX, centerY, (-0.4f * getWidth()), false);
            animation.setDuration(700);
            // setFillAfter keeps the final transform once the animation ends.
            animation.setFillAfter(true);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationEnd(Animation animation) {
                    // The old button is removed and its drawables released before the new one
                    // becomes adContainer.
                    if (flipper.previousAd != null) {
                        removeView(flipper.previousAd);
                        flipper.previousAd.releaseDrawables();
                    }
                    adContainer = flipper.nextAd;
                }
                @Override
                public final void onAnimationRepeat(Animation animation) {
                }
                @Override
                public final void onAnimationStart(Animation animation) {
                }
            });

            startAnimation(animation);
        }
    }
}
