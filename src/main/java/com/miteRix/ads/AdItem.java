package com.miteRix.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

/**
 * AdItem - stores the data values of a single ad and handles its click.
 */
public final class AdItem {

    /**
     * Each AdItem has a sequential integer (the adIndex)
     * used to identify the ad when reporting. -1 means it is not set.
     */
    private int adIndex = -1;

    /**
     * The AdItem image data (if this is a image type)
     */
    private byte[] imageData;

    /**
     * The AdItem text
     */
    private String text;

    /**
     * The AdItem click url.
     */
    private String clickUrl;

    /**
     * The AdItem ad type
     */
    private int adType;

    /**
     * The AdItem action type
     */
    private int actionType;

    /**
     * The phone number that we would like to dial to.
     */
    private String phoneNumber;

    /**
     * This is the Android context.
     */
    private Context context;

    /**
     * Declaring the ad click interface.
     */
    private AdClickListener listener;

    /**
     * Constructor of AdItem.
     */
    private AdItem() {
    }

    /**
     * This creates an item
     * @return the AdItem created
     */
    public static AdItem create(final Context context) {
        AdItem adItem = new AdItem();
        adItem.context = context;
        return adItem;
    }

    /**
     * Opens the given URL in a new activity.
     * @return true if succeeded, false if there was a problem.
     */
    private boolean openUrl(String url) {
        boolean result = false;
        try {
            // create the intent for starting the browser
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // start the browser (ie Activity)
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            result = true;
        } catch (Exception e) {
            Log.e("miteRix", "Could not open browser on ad click to " + url, e);
        }
        return result;
    }

    /**
     * Dial.
     * @param phoneNumber the phone number to dial.
     * @return true if succeeded, false if there was a problem.
     */
    private boolean dial(String phoneNumber) {
        boolean result = false;
        try {
            // Any exception thrown here or by startActivity makes the method return false instead
            // of propagating.
            MiteRixAdView.enforceCallPermission(context);
            // create the intent for dialing the phone number
            Intent intent = new Intent(Intent.ACTION_DIAL, 
                            Uri.fromParts("tel", phoneNumber, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // start dialing.
            context.startActivity(intent);
            result = true;
        } catch (Exception e) {
            //do nothing.
        }
        return result;
    }

    /**
     * Gets the adIndex.
     * @return the adIndex of this ad.
     */
    public int getAdIndex() {
        return adIndex;
    }

    /**
     * Sets the adIndex
     * @param adIndex - The current Ad index
     */
    public void setAdIndex(int adIndex) {
        this.adIndex = adIndex;
    }

    /**
     * Sets the ad click listener
     * @param listener - the listener to the ad click event
     */
    public void setListener(AdClickListener listener) {
        this.listener = listener;
    }

    /**
     * Setting the phone number.
     * @param phoneNumber
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Sets the image data
     * @param data - the encoded byte array of the image
     */
    public void setImageData(byte[] data) {
        imageData = data;
    }

    /**
     * Gets the AdItem action type
     * @return actionType - The action type of the ad.
     */
    public int getActionType() {
        return actionType;
    }

    /**
     * Sets the text value
     * @param text - the text value
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Sets the action type value
     * @param actionType - the action type value
     */
    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /**
     * Gets the AdItem ad type
     * @return adType  - The ad type of the ad.
     */
    public int getAdType() {
        return adType;
    }

    /**
     * Sets the ClickUrl value
     * @param clickUrl  - the clickUrl value
     */
    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /**
     * Sets the ad type value
     * @param adType - the ad type value
     */
    public void setAdType(int adType) {
        this.adType = adType;
    }

    /**
     * Gets the AdItem phone number.
     * @return the phone number of the ad.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Gets the image data
     * @return the image as a bitmap, or null when there is no image data.
     */
    public Bitmap getImage() {
        Bitmap bmp = null;
        if (imageData != null) {
            bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        }
        return bmp;
    }

    /**
     * Compares two ad items by their string representation.
     * @param o - The other ad data object.
     * @return true when both have the same text, otherwise false.
     */
    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (o instanceof AdItem) {
            AdItem other = (AdItem) o;
            // Equality, like hashCode, depends only on the text, so two ads with the same text are
            // equal even if their images, URLs or indexes differ.
            result = this.toString().equals(other.toString());
        }
        return result;
    }

    /**
     * Handles a click on the ad in a background thread.
     */
    public void click() {
        Log.i("miteRix", "Ad clicked.");
        // Clicks are handled only for an ad whose index is set and whose entry in adShown is true;
        // an index outside that array throws on the caller's thread.
        if (adIndex != -1) {
            final AdItem item = this;        
            Log.w("miteRix", "adIndex = " + adIndex 
                    + " adRequestsArray[adIndex] = " + MiteRixAdView.adShown[adIndex]);
            if (MiteRixAdView.adShown[adIndex]) {
                // The network request and the activity start run off the calling thread.
                // onAdClickEnd is always called after the try block, even when onAdClickStart or
                // the handling threw.
                Thread t = new Thread() {
                    public void run() {

                        try {

                            if (item.listener != null) {
                                item.listener.onAdClickStart(); 
                            }

                            // The exit data has the form "1-<ad type>-1"; for example, ad type 8
                            // gives "1-8-1".
                            StringBuffer exitData = new StringBuffer("1-");
                            exitData.append(item.getAdType());
                            exitData.append("-1");
                            // The action type decides what happens here: 4 reports the click
                            // to the server, 6 opens the built URL in the browser, and 2 dials the
                            // phone number. Any other value does nothing beyond the listener
                            // callbacks.
                            if (item.getActionType() == 6 || item.getActionType() == 2 || item.getActionType() == 4) {
                                // The same millisecond timestamp is used both in the d= field and
                                // in the request parameters, so the two values match.
                                String date = String.valueOf(System.currentTimeMillis());
                                StringBuffer sOR_URLPart = new StringBuffer("cn=");
                                sOR_URLPart.append(AdConfig.getContentName());
                                sOR_URLPart.append("/oi=");
                                sOR_URLPart.append(MiteRixAdView.responseValues[1]);
                                sOR_URLPart.append("/s=");
                                sOR_URLPart.append(MiteRixAdView.responseFields[0]);
                                sOR_URLPart.append("/ei=");
                                sOR_URLPart.append(item.getAdIndex());
                                sOR_URLPart.append("/v=");                              
                                
                                sOR_URLPart.append("2062");       

                                sOR_URLPart.append("/pe=100/sc=0/le=0/w=");
                                sOR_URLPart.append(AdConfig.screenWidth);
                                sOR_URLPart.append("/h=");
                                sOR_URLPart.append(AdConfig.screenHeight);
                                sOR_URLPart.append("/d=");
                                sOR_URLPart.append(date);
                                sOR_URLPart.append("/po=");
                                sOR_URLPart.append(AdConfig.getPortal());
                                sOR_URLPart.append("/ci=");
                                sOR_URLPart.append(MiteRixAdView.clientId);
                                String sOR_URL = sOR_URLPart.toString();
                                String targetUrl;
                                
                                if (item.getActionType() == 4) {
                                    // report the click to the server
                                    String[] sdOR_URL = MiteRixAdView.buildRequestParams(date, item.getAdIndex());
                                    StringBuffer infoPart = new StringBuffer(String.valueOf(AdConfig.clientStartUrl));
                                    infoPart.append(AdConfig.clickPath);
                                    
                                    try {                               
                                        MiteRixAdView.fetchBytes(MiteRixAdView.buildUrl(infoPart.toString(), sdOR_URL, true), new String(exitData));
                                    } catch (Exception e) {
                                        Log.w("miteRix", "failed during updating miteRix server");
                                    }
                                    
                                } else {
                                    if (item.getActionType() == 6) { // opened in the browser.
                                        targetUrl = "http://" + AdConfig.host + AdConfig.basePath + AdConfig.clickPath + "/" + sOR_URL + "/ed=" + exitData;
                                        try {
                                            // openUrl catches and logs its own exceptions and
                                            // returns false, so this handler is rarely reached.
                                            item.openUrl(targetUrl);
                                        } catch (Exception e) {
                                            Log.e("miteRix", "Could not open browser on ad click to " + targetUrl, e);
                                        }
                                    }
                                    if (item.getActionType() == 2) { // "call" ad - the phone number is dialed.
                                        try {
                                            item.dial(item.getPhoneNumber());
                                        } catch (Exception e) {
                                            Log.e("miteRix", "Could not generate a call to " + item.getPhoneNumber(), e);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e("miteRix", "problem occures at click() " + e);
                        }
                        if (item.listener != null) {
                            item.listener.onAdClickEnd();
                        }
                    }
                };
                t.start();
            }
        }
    }

    /**
     * this method returns the hash code of the string representation.
     * @return the Hash code.
     */
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    /**
     *  This method returns a string representation of the object.  
     * @return the text value, or "" when there is none.
     */
    @Override
    public String toString() {
        return (text == null ? "" : text);
    }

    /**
     * Notifies on click events
     */
    static interface AdClickListener {

        /**
         * Called when handling of an ad click starts.
         */
        void onAdClickStart();

        /**
         * Called when handling of an ad click ends.
         */
        void onAdClickEnd();
    }
}
