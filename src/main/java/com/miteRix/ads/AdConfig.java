package com.miteRix.ads;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

/**
 * Configuration used for ad requests.
 * <p>
 * Holds the device information, the values read from properties.txt and the
 * server strings read from strings.txt (either the cached copy or the asset).
 */
public final class AdConfig {
	static{ Log.i("miteRix SDK", "miteRix SDK version is 2062"); } 
	
    /**
     * Enabled flag, set by setEnabled(boolean).
     */
    private static boolean enabled = false;

    /**
     * Portal value read from properties.txt (IA-X-portal).
     */
    private static String portal = "";

    /**
     * Nick name read from properties.txt (IA-X-nickName).
     */
    private static String nickName = "";

    /**
     * User ID read from properties.txt (IA-X-userID).
     */
    private static String userId = "";

    /**
     * Age read from properties.txt (IA-X-age), -1 when not set.
     */
    private static int age = -1;

    /**
     * Gender read from properties.txt (IA-X-gender).
     */
    private static Gender gender;

    protected static String adsPath;

    protected static String imagePath;

    /**
     * Path used when reporting clicks.
     */
    protected static String clickPath;

    protected static String settingsPath;

    /**
     * Screen width in pixels.
     */
    protected static String screenWidth;

    /**
     * Screen height in pixels.
     */
    protected static String screenHeight;

    /**
     * Device ID from the TelephonyManager.
     */
    protected static String deviceId;

    private static String settingU = "";

    /**
     * Cached user agent string.
     */
    static String userAgent;

    /**
     * Host part of the base URL.
     */
    protected static String host;

    /**
     * Host of the base URL with port 82.
     */
    private static String hostWithPort;

    /**
     * Base URL up to "ClientStart".
     */
    protected static String clientStartUrl;

    /**
     * Path of the base URL, starting at its first slash.
     */
    private static String urlPath;

    /**
     * First path segment of the base URL, with both slashes.
     */
    protected static String basePath;

    /**
     * Content name read from properties.txt (IA-X-contentName).
     */
    private static String contentName;

    private static String settingV = "";

    private static String settingW = "";

    private static String settingX = "";

    private static String settingY = "";

    private static String settingZ = "";

    private static String settingA = "";

    private static String settingB = "";

    private static String settingC = "";

    private static String settingD = "";

    private static String settingE = "";

    private static String settingF = "";

    private static String settingGG = "";

    private static String settingH2 = "";

    private static String settingI2 = "";

    private static String settingJ2 = "";

    private static String settingK = null;

    private static String settingL = null;

    private static String settingM = null;

    private static String settingN = null;

    private static String settingO = null;

    private static String settingP = null;

    private static String settingQ = "";

    /**
     * Base URL of the ad server, without its query string.
     */
    protected static String baseUrl = "";

    private static String settingR = "";

    private static String settingS = "";

    private static String settingT = "";

    private static String settingU2 = "";

    private static String settingV2 = "";

    private static String settingW2 = "";

    /**
     * Direction setting; contains "right-to-left" for right-to-left layouts.
     */
    private static String direction = "";

    private static String settingZ2 = "";

    private static int pendingCount = 0;

    /**
     * Layout mode read from the configuration, -1 until set.
     */
    private static int layoutMode = -1;

    private static int displayMode = -1;

    /**
     * Auto-refresh value read from the configuration.
     */
    private static int refreshInterval;
   
    private static String settingSecond = "";

    private static String animationType = "";
    
    protected static byte mode;  

    /**
     * Transition style; contains "inverted" for inverted transitions.
     */
    private static String transitionStyle = "";

    /**
     * True when the direction setting contains "right-to-left".
     */
    private static boolean rightToLeft;

    /**
     * True when the transition style contains "inverted".
     */
    private static boolean inverted;

    private static String settingAi;

    private static String settingAj;

    private static String settingAk;

    private static String settingAl;

    private static String settingAm;

    private static String settingAn;

    /**
     * Initializes the required settings for ad request.
     * @param context the activity context.
     */
    static void initialize(Context context) {
        // Screen size is captured as strings here because the click report in AdItem appends them
        // directly as the w= and h= values; both stay null until this method has run.
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        screenWidth = String.valueOf(d.getWidth());
        screenHeight = String.valueOf(d.getHeight());

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
        Log.i("miteRix SDK", "device ID =  " + deviceId);

        // If properties.txt cannot be read or parsed, initialization stops here and strings.txt is
        // never applied, so every server setting keeps its default and baseUrl stays "".
        try {
            String[] userInfo = readAssetLines(context, "properties.txt");
            parseUserInfo(userInfo);
        } catch (Exception e) {
            return;
        }

        try {
        	String[] setAttrs;
            try {
                // The cached copy written by saveStrings wins over the asset; it is re-saved only
                // after applyConfig has accepted it without throwing.
                setAttrs = loadStrings(context);
                // loadStrings returns null when the cached file is missing, empty or unreadable,
                // so this branch is the normal first-run path.
                if (setAttrs == null) {
                    setAttrs = readAssetLines(context, "strings.txt");
                    applyConfig(setAttrs);
                } else {
                    applyConfig(setAttrs);
                    saveStrings(context, setAttrs);
                }
            } catch (Exception e) {
                // fall back to the strings shipped in the assets
                setAttrs = readAssetLines(context, "strings.txt");
                applyConfig(setAttrs);
            }
        } catch (Exception e) {
            // An exception from the asset fallback itself ends up here; some settings may already
            // have been assigned by the partial applyConfig call.
            e.printStackTrace();
        }
    }

    /**
     * Stores the language settings in langsettings.dat;
     * the first entry is followed by a '|' separator.
     */
    static void saveLanguageSettings(Context context, String[] attrs) {
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        try {
            // MODE_PRIVATE replaces any earlier file, so only the latest pair of entries is kept.
            fos = context.openFileOutput("langsettings.dat", Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(fos);
            for (int iAttr = 0; iAttr < attrs.length; ++iAttr) {
                // Only the first entry is followed by '|'; the remaining entries are joined with
                // no separator. loadLanguageSettings therefore splits at the first '|' only and
                // returns everything after it as one string.
                if (iAttr == 0) {
                    writer.write(attrs[iAttr]);
                    writer.append('|');
                } else {
                    writer.append(attrs[iAttr]);
                }
            }
            writer.flush();
        } catch (Exception e) {
            // the streams are closed below
        } finally {
            try {
                // If openFileOutput threw, writer and fos are still null, and the
                // NullPointerException here is not caught by the IOException handler.
                writer.close();
                fos.close();
            } catch (IOException e) {
            }
        }
    }

    /*
     * Logs the given string using Log.e and throws an IllegalArgumentException with it.
     */
    protected static void logAndThrow(String s) {
        Log.e("miteRix SDK", s);
        throw new IllegalArgumentException(s);
    }

    /**
     * Getter for the portal.
     * @return the portal read from properties.txt.
     */
    public static String getPortal() {
        return portal;
    }

    /*
     * Sets the enabled flag.
     */
    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    /*
     * Applies the configuration lines read from strings.txt.
     */
    static void applyConfig(String[] attrs) {
        // The entries are positional: each line of strings.txt maps to one field in this fixed
        // order, and an array that is too short throws ArrayIndexOutOfBoundsException partway
        // through. Fields assigned before the failure keep their new values.
        int currIndex = 0;
        settingU = trimLine(attrs[currIndex++]);
        settingV = trimLine(attrs[currIndex++]);
        settingW = trimLine(attrs[currIndex++]);
        settingX = trimLine(attrs[currIndex++]);
        settingY = trimLine(attrs[currIndex++]);
        settingZ = trimLine(attrs[currIndex++]);

        settingA = trimLine(attrs[currIndex++]);

        settingB = trimLine(attrs[currIndex++]);
        settingC = trimLine(attrs[currIndex++]);
        settingD = trimLine(attrs[currIndex++]);
        settingE = trimLine(attrs[currIndex++]);
        settingF = trimLine(attrs[currIndex++]);
        settingGG = trimLine(attrs[currIndex++]);

        settingH2 = trimLine(attrs[currIndex++]);
        settingI2 = trimLine(attrs[currIndex++]);
        settingJ2 = trimLine(attrs[currIndex++]);
        settingK = trimLine(attrs[currIndex++]);
        settingL = trimLine(attrs[currIndex++]);
        settingM = trimLine(attrs[currIndex++]);
        settingN = trimLine(attrs[currIndex++]);
        settingO = trimLine(attrs[currIndex++]);
        settingP = trimLine(attrs[currIndex++]);

        settingQ = trimLine(attrs[currIndex++]);
        settingR = trimLine(attrs[currIndex++]);
        
        String tmpBaseUrl = trimLine(attrs[currIndex++]);
        // Only the part before the first '?' is kept, so a query string never appears in baseUrl.
        int tmpIndex = tmpBaseUrl.indexOf("?");
        baseUrl = tmpBaseUrl;
        if (tmpIndex >= 0) {
            baseUrl = tmpBaseUrl.substring(0, tmpIndex);
        }
        host  = baseUrl.substring(7);
        int indexFirstSlash = host.indexOf("/");
        if (indexFirstSlash != -1) {
            host = host.substring(0, indexFirstSlash);
            // hostWithPort is set only when the base URL has a path; otherwise it keeps its
            // previous value.
            hostWithPort = host + ":82";
        }
        clientStartUrl = baseUrl.substring(0, baseUrl.indexOf("ClientStart"));
        urlPath = baseUrl.substring(7);
        // If there is no slash after the host, indexFirstSlash is -1 and this substring throws
        // StringIndexOutOfBoundsException.
        urlPath = urlPath.substring(indexFirstSlash);
        String tmp = urlPath.substring(1);
        int indexSecondSlash = tmp.indexOf("/");
        // indexSecondSlash is counted in tmp, which is one character shorter than urlPath, so +2
        // includes the second slash. If the path has no second slash, the result is just urlPath's
        // first character.
        basePath = urlPath.substring(0, indexSecondSlash + 2);
        settingW2 = trimLine(attrs[currIndex++]);

        direction = trimLine(attrs[currIndex++]);
        rightToLeft = false;
        // if this returns -1 means that it is not found.
        int indexDir = direction.indexOf("right-to-left");
        if (indexDir != -1) {
            rightToLeft = true;
        }

        String tmpAutoRefresh = trimLine(attrs[currIndex++]);
        // An empty or non-numeric value leaves refreshInterval unchanged from any earlier call.
        if (!tmpAutoRefresh.equals("")) {
            try {
                refreshInterval = Integer.valueOf(tmpAutoRefresh);
            } catch (Exception e) {
                // ignore invalid values
            }
        }

        settingZ2 = trimLine(attrs[currIndex++]);
        settingS = trimLine(attrs[currIndex++]);
        settingT = trimLine(attrs[currIndex++]);
        settingU2 = trimLine(attrs[currIndex++]);
        settingV2 = trimLine(attrs[currIndex++]);

        // A layout mode of 0 or 1 that was already set is kept, so the value from this file is
        // used only when the mode is unset or outside that range. The entry's slot is consumed
        // either way by the increment below, which keeps the following indexes aligned.
        if (layoutMode == -1 || (layoutMode != 0 && layoutMode != 1)) {
            String tmpMode = trimLine(attrs[currIndex]);
            if (!tmpMode.equals("")) {
                try {
                    layoutMode = Integer.valueOf(tmpMode);
                } catch (Exception e) {
                    // A non-numeric entry falls back to 0, but an empty entry leaves the current
                    // value in place.
                    layoutMode = 0;
                }
            }
        }
        currIndex++;
        
        animationType = trimLine(attrs[currIndex++]); 
        transitionStyle = trimLine(attrs[currIndex++]);
        inverted = false;
        // if this returns -1 means that it is not found.
        int indexInverted = transitionStyle.indexOf("inverted");
        if (indexInverted != -1) {
            inverted = true;
        }

        settingAi = trimLine(attrs[currIndex++]);  
        adsPath = trimLine(attrs[currIndex++]);  
        imagePath = trimLine(attrs[currIndex++]);  
        clickPath = trimLine(attrs[currIndex++]);   
        settingsPath = trimLine(attrs[currIndex++]);   
        settingAj = trimLine(attrs[currIndex++]);   
        settingAk = trimLine(attrs[currIndex++]);   
        settingAl = trimLine(attrs[currIndex++]);   
        settingAm = trimLine(attrs[currIndex++]);   
        // The method consumes 46 entries in total, which matches the 46-slot array in loadStrings.
        settingAn = trimLine(attrs[currIndex++]);      
    }
    
    /**
     * Reads a file from the assets directory and splits it into lines.
     * @param context
     * @param fileName
     * @return the lines of the file
     * @throws IOException
     */
    static String[] readAssetLines(Context context, String fileName)
                        throws IOException {
        AssetManager am = context.getAssets();  
        InputStream is = null;
        try {
            is = am.open(fileName);  
        } catch (IOException e) {
            // may happen in case that the file is not found.
            String error = e.getMessage();
            Log.e("tag", error);
            throw e;
        }
        // available() is used as the full asset size, and a single read() is assumed to fill the
        // buffer.
        int size = is.available();  
        byte[] buffer = new byte[size];  
        is.read(buffer);  
        is.close();  
        String text = new String(buffer, "UTF-8");  
        int pos = 0;
        int oldPos = 0;
        // count the number of lines
        int lineCount = 0;
        // This counts one line per '\n' plus one for the remainder, so the array size equals the
        // number of separators plus 1. Text ending in '\n' yields a final "" entry.
        while (pos != -1) {
            pos = text.indexOf('\n', oldPos);
            oldPos = pos + 1;
            lineCount++;
        }
        pos = 0;
        oldPos = 0;
        String[] lines = new String [lineCount];
        int i = 0;
        // populate lines
        while (pos != -1) {
            pos = text.indexOf('\n', oldPos);
            if (pos == -1) { //last line.
                lines[i] = text.substring(oldPos);
                // After the last line pos is -1, so continue goes straight to the loop test and
                // ends the loop, the same effect as break.
                continue;
            }
            lines[i] = text.substring(oldPos, pos);
            i++;
            oldPos = pos + 1;
        }
        return lines;
    }

    /**
     * Reads everything from the given reader and splits it into lines.
     * Unlike readAssetLines (context, fileName) the size is not known in advance,
     * so the reader is read until it ends.
     * @param isReader
     * @return the lines read, or null when the reader is null.
     * @throws IOException
     */
    synchronized static String[] readLines(InputStreamReader isReader) throws IOException {
        if (isReader != null) {
            StringBuffer sb = new StringBuffer();
            int c;
            // The stream is decoded with the platform default charset and consumed one character
            // at a time until end of stream.
            while ((c = isReader.read()) >= 0) {
                sb.append((char) c);
            }
            isReader.close();
            String result = sb.toString();
            int pos = 0;
            int oldPos = 0;
            // count the number of lines
            int lineCount = 0;
            while (pos != -1) {
                pos = result.indexOf('\n', oldPos);
                oldPos = pos + 1;
                lineCount++;
            }
            pos = 0;
            oldPos = 0;
            String[] lines = new String [lineCount];
            int i = 0;
            // populate lines
            while (pos != -1) {
                pos = result.indexOf('\n', oldPos);
                if (pos == -1) {    //last line.
                    lines[i] = result.substring(oldPos);
                    break;
                }
                lines[i] = result.substring(oldPos, pos);
                i++;
                oldPos = pos + 1;
            }

            return lines;
        }
        return null;
    }

    /**
     * Getter for Content Name 
     * @return the content name read from properties.txt.
     */
    public static String getContentName() {
        return contentName;
    }

    /**
     * Store all the string configurations we just loaded for
     * possible future use.
     * @param context
     * @param strings
     */
    static void saveStrings(Context context, String[] strings) {
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        try {
            fos = context.openFileOutput("strings.txt", Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(fos);
            for (int iAttr = 0; iAttr < strings.length; ++iAttr) {
                if (iAttr == 0) {
                    writer.write(strings[iAttr]);
                } else {
                    writer.append(strings[iAttr]);
                }
                // Every entry, including the last, is followed by the separator; loadStrings stops
                // at the last separator, so a trailing fragment without one is never returned.
                writer.append("$*sep*$");
            }
            writer.flush();
        } catch (Exception e) {
            // the streams are closed below
        } finally {
            try {
                // If openFileOutput threw, writer is still null and this line throws a
                // NullPointerException that escapes the IOException handler.
                writer.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Getter for nickName
     * @return the nick name read from properties.txt.
     */
    public static String getNickName() {
        return nickName;
    }

    /**
     * Setter for nickName
     * @param value  - value is a String of characters.
     */
    public static void setNickName(String value) {
        nickName = value;
    }

    /**
     * parse the Property strings
     * @param props
     */
    private static void parseUserInfo(String[] props) {
        // A null array leaves every field unchanged. Lines matching none of the prefixes are
        // ignored, and a key that appears more than once keeps its last value.
        if (props != null) {
            for (int i = 0; i < props.length; i++) {
                // Each value starts two characters after the first ':', which assumes the "key:
                // value" form. A line without ':' has colonIndex -1, so the value starts at index
                // 1.
                if (props[i].startsWith("IA-X-contentName")) {
                    int colonIndex = props[i].indexOf(':');
                    contentName = trimLine(props[i].substring(colonIndex + 2));
                } else if (props[i].startsWith("IA-X-portal")) {
                    int colonIndex = props[i].indexOf(':');
                    portal = trimLine(props[i].substring(colonIndex + 2));
                } else if (props[i].startsWith("IA-X-userID")) {
                    int colonIndex = props[i].indexOf(':');
                    userId = trimLine(props[i].substring(colonIndex + 2));
                } else if (props[i].startsWith("IA-X-age")) {
                    int colonIndex = props[i].indexOf(':');
                    String ageStr = trimLine(props[i].substring(colonIndex + 2));
                    try {
                        // A non-numeric age leaves the previous value, which is -1 unless a number
                        // was set earlier.
                        age = Integer.valueOf(ageStr);
                    } catch (Exception e) {}
                } else if (props[i].startsWith("IA-X-gender")) {
                    int colonIndex = props[i].indexOf(':');
                    String genderStr = trimLine(props[i].substring(colonIndex + 2));
                    // Only the exact enum names "boy" and "girl" are recognised; any other value
                    // leaves the gender unchanged.
                    if (genderStr.equals(Gender.boy.toString())) {
                        gender = Gender.boy;
                    } else if (genderStr.equals(Gender.girl.toString())) {
                        gender = Gender.girl;
                    }
                } else if (props[i].startsWith("IA-X-nickName")) {
                    int colonIndex = props[i].indexOf(':');
                    nickName = trimLine(props[i].substring(colonIndex + 2));
                }
            }
        }
    }

    /*
     * Loads the two entries stored in langsettings.dat, separated by '|'.
     */
    static String[] loadLanguageSettings(Context context) {
        // On any failure, including a file with no '|', this method returns two nulls rather than
        // throwing.
        String[] tmp = new String[2];
        FileInputStream fis = null;
        InputStreamReader isReader = null;
        try {
            fis = context.openFileInput("langsettings.dat");
            int size = fis.available();
            isReader = new InputStreamReader(fis);
            // The buffer is sized in bytes but filled with chars, so only the chars read are kept.
            char[] buffer = new char[size];
            int read = isReader.read(buffer);
            String setLangStr = new String(buffer, 0, read);
            int index = setLangStr.indexOf('|');
            tmp[0] = new String(setLangStr.substring(0, index));
            tmp[1] = new String(setLangStr.substring(index + 1, setLangStr.length()));
        } catch (Exception e) {
            // the streams are closed below
        } finally {
            try {
                // When the file is missing, isReader and fis are still null.
                if (isReader != null) {
                    isReader.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }
        return tmp;
    }

    /**
     * gets the key for the gender
     * @return "b", "g" or null when no gender is set.
     */
    static String getGenderCode() {
        String genderParam = null;
        if (gender == Gender.boy) {
            genderParam = "b";
        } else if (gender == Gender.girl) {
            genderParam = "g";
        }
        return genderParam;
    }

    /*
     * Returns "" for null or empty lines and drops the last character
     * when the line contains a carriage return.
     */
    private static String trimLine(String line) {
        if (line == null || line.equals("")) {
            return ("");
        } 
        // Only the last character is removed, on the assumption that a '\r' is always the final
        // character of the line. A '\r' elsewhere still removes the last character instead.
        if (line.indexOf("\r") != -1) {
            return (line.substring(0, line.length() - 1));
        } else {
            return (line);
        }
    }

    /**
     * Gender of the user.
     */
    public static enum Gender {
        boy, girl
    }

    /**
     * Loads the cached strings from strings.txt, split at "$*sep*$".
     * @return up to 46 strings.
     */
    private static String[] loadStrings(Context context) {
        FileInputStream fis = null;
        InputStreamReader isReader = null;
        String[] temp = null;

        try {
            fis = context.openFileInput("strings.txt");
            int size = fis.available();
            if (size > 0) {
                char[] buffer = new char[size];
                // There are never more than 46 slots; separators beyond that are ignored, and
                // unfilled slots stay null. A file with no separator therefore returns an array of
                // 46 nulls, and applyConfig's trimLine turns each one into "".
                temp = new String[46];
                isReader = new InputStreamReader(fis);
                isReader.read(buffer);
                String getStr = new String(buffer);
                int fromIndex = 0;
                int toIndex = getStr.indexOf("$*sep*$");
                for (int i = 0; i < temp.length; i++) {
                    if ((toIndex < getStr.length()) && (toIndex != -1)) {
                        temp[i] = new String(getStr.substring(fromIndex, toIndex));
                    } else {
                        break;
                    }               
                    // The consumed prefix is cut off, so the next indexOf searches from the start
                    // of the remaining text; fromIndex always stays 0.
                    getStr = getStr.substring(toIndex + "$*sep*$".length());
                    toIndex = getStr.indexOf("$*sep*$");
                }
            } else {
                temp = null;
                // For an empty file isReader is null, so only the file stream is closed below.
                isReader = null;
            }
        } catch (Exception e) {
            // the streams are closed below
        } finally {
            try {
                if (isReader != null) {
                    isReader.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    /*
     * Builds the user agent string once and caches it.
     */
    static String getUserAgent() {
        // The agent string is built once and cached; later changes to locale or build values do
        // not show up until userAgent is cleared.
        if (userAgent == null || userAgent.equals("")) {
            StringBuffer appendable = new StringBuffer();
            String androidVersion = Build.VERSION.RELEASE;
            if (androidVersion.length() > 0) {
                appendable.append(androidVersion);
            } else {
                // default to "1.0"
                appendable.append("1.0");
            }
            appendable.append("; ");
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            if (language != null) {
                appendable.append(language.toLowerCase());
                String country = locale.getCountry();
                // getCountry() returns "" rather than null when no country is set, so the string
                // may end in "-" followed by nothing.
                if (country != null) {
                    appendable.append("-");
                    appendable.append(country.toLowerCase());
                }
            } else {
                // default to "en"
                appendable.append("en");
            }
            String model = Build.MODEL;
            if (model.length() > 0) {
                appendable.append("; ");
                appendable.append(model);
            }
            String id = Build.ID;
            if (id.length() > 0) {
                appendable.append(" Build/");
                appendable.append(id);
            }
            String BASE_UA = "Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2 (miteRix-ANDROID-%s)";
            // For example, release "2.2", locale en_US, model "X" and build ID "Y" give
            // "...Android 2.2; en-us; X Build/Y) ... (miteRix-ANDROID-2062)".
            userAgent = String.format(BASE_UA, appendable, "2062");
        }
        return userAgent;
    }

    /**
     * Getter for the user ID
     * @return the user ID read from properties.txt.
     */
    public static String getUserId() {
        return userId;
    }


    /**
     * Getter for age
     * @return the age read from properties.txt, -1 when not set.
     */
    public static int getAge() {
        return age;
    }

}
