/*
 * Helpers for URL strings: matching special prefixes and constant URLs, pulling out the host, base
 * URL or site label through java.net.URI, UTF-8 form encoding and conditional decoding, comparison
 * that ignores a trailing slash, MIME lookup by file extension and pattern validation. The parsing
 * helpers log and return null on URISyntaxException instead of throwing. The encode and decode
 * helpers throw AssertionError only if UTF-8 is unavailable.
 */
package com.alrarel.browser.utilities;

import android.util.Patterns;
import android.webkit.MimeTypeMap;

import com.alrarel.browser.constants.AlraRelUrlConstants;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.chromium.base.Log;
import org.chromium.chrome.browser.UrlConstants;

public class UrlUtils {
    private static final String TAG = UrlUtils.class.getSimpleName();

    public static final String QUERY_PLACE_HOLDER = "%s";

    /**
     * Case-insensitive. Group 1 is an http or https prefix, an inline, data, about or javascript
     * scheme, or any text with a colon before an @; group 2 is the rest.
     */
    private static final Pattern ACCEPTED_URI_SCHEMA = Pattern.compile("(?i)((?:http|https)://|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");

    public static boolean isSpecialURL(String url) {
        boolean res = false;


        for(String prefix: AlraRelUrlConstants.getSpecialUrlPrefixes()){
           if(url.startsWith(prefix)){
               res = true;
               break;
           }
        }
        return res;
    }

    /*
    Gets the domain name from a url
     */
    public static String getDomainFromUrl(String urlString) {
        String domainName = null;

        try {
            URI uri = new URI(urlString);
            domainName = uri.getHost();


            if (domainName == null) {
                domainName = null;
            } else if (domainName.startsWith("www.")) {
                domainName = domainName.substring(4);
            }
        } catch (URISyntaxException urise) {
            Log.e(TAG, "exception while getting domain name from " + urlString);
        }

        return domainName;
    }

    public static String getBaseUrl(String urlString) {
        String baseUrl = null;

        try {
            URI uri = new URI(urlString);
            baseUrl = uri.getScheme()+"://"+ uri.getHost();
        }
        catch (URISyntaxException|NullPointerException urise) {
            Log.e(TAG, "exception while getting the base url from " + urlString);
        }

        return baseUrl;
    }

    /**
     * Returns the first dot-separated label of the domain, or the second when the first is "m",
     * "us" or "in"; "m.example.com" gives "example".
     */
    public static String getWebsiteName(String urlString) {
        String websiteName = null;
        String domainName = getDomainFromUrl(urlString);

        if (domainName == null) {
            websiteName = null;
        } else {
            String[] words = domainName.split("\\.");
            Set<String> skipPrefix = new HashSet<>();
            skipPrefix.addAll(Arrays.asList("m", "us", "in"));
            // This only takes first word and throws away everything
            // for example sports.espn.com wil return sports
            websiteName = skipPrefix.contains(words[0]) ? words[1] : words[0];
        }


        return websiteName;
    }

    public static String encodeURL(String url) {
        //Encoding the url and storing into string
        String s="";
        try {
            s=URLEncoder.encode(url,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError("UTF-8 not supported");
        }
        return s;
    }

    /**
     * Only strings that start with an encoded http or https scheme are decoded, and only once.
     * Plain URLs pass through unchanged.
     */
    public static String decodeURL(String encodedUrl) {
        //Getting the original url
        if(urlIsEncoded(encodedUrl)){
            try {
                encodedUrl = URLDecoder.decode(encodedUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError("UTF-8 not supported");
            }
        }
        return encodedUrl;
    }

    private static boolean urlIsEncoded(String url) {
        return (url.startsWith("http%3A") || url.startsWith("https%3A"));
    }

    /*
    Compares 2 url strings by removing / if it present at the last of the URL
    returns true is they are same, otherwise returns false
     */
    public static boolean sameURLs(String s1, String s2) {
        // At most one trailing slash is removed from each side. s1 must not be null, while a null
        // s2 simply gives false.
        return removeSlashAtLastPos(s1).equals(removeSlashAtLastPos(s2));
    }

    public static String removeSlashAtLastPos(String url) {
        String temp;
        if (url == null) {
            temp = url;
        }
        else {
            temp = (((url.length() > 0) && (url.charAt(url.length() - 1) == '/')) ?
                    url.substring(0, url.length() - 1) :
                    url);
        }

        return temp;
    }

    /**
     * A URL with no known extension gives null.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * The whole string must match Android's Patterns.WEB_URL, not just a part of it.
     */
    public static boolean isValidUrl(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }


    /**
     * Compares the URL by reflection with the value of every field declared in UrlConstants. The
     * first field that cannot be accessed ends the search and gives false.
     */
    public static boolean isAlrarelUrl(String url) {
        boolean isAlrarelUrl = false;

        for (Field f: UrlConstants.class.getDeclaredFields()) {
            try {
                if(url.equals(f.get(null))) {
                    isAlrarelUrl = true;
                    break;
                }
            } catch (IllegalAccessException e) {
                break;
            }
        }
        return isAlrarelUrl;
    }

}
