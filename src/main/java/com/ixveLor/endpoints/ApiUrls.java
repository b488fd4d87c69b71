/*
 * Builds the full URLs of a remote service's SDK endpoints for a given host. Each endpoint string
 * is a format pattern whose %1$s is replaced, through String.format, by the platformUrl argument.
 * Endpoints ending in "?" get a query string from buildQuery appended, while the others return the
 * bare formatted URL. All members are static and no state is kept between calls.
 */
package com.ixveLor.endpoints;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ApiUrls {
    /**
     * Format pattern shared by every endpoint; the endpoint constants below copy its value once
     * when the class is initialised, so assigning a new baseUrl later does not change them.
     */
    public static String baseUrl = "https://%1$s/sdkmobilev2/";
    /**
     * Endpoints ending in "?" expect buildQuery output appended; with a null map, or one whose
     * values are all blank, the URL ends with the bare "?".
     */
    private final static String categoryListEndpoint = baseUrl + "categories/list?";
    private final static String categoryForumsEndpoint = baseUrl + "categories/forums?";
    private final static String forumPostsEndpoint = baseUrl + "forums/posts?";
    private final static String postViewEndpoint = baseUrl + "posts/view?";
    private final static String postSearchEndpoint = baseUrl + "posts/search?";
    private final static String requestListEndpoint = baseUrl + "requests/list?";
    private final static String requestCommentsEndpoint = baseUrl + "requests/comments?";
    private final static String requestUpdateEndpoint = baseUrl + "requests/update";
    private final static String requestViewEndpoint = baseUrl + "requests/view?";
    private final static String requestCreateEndpoint = baseUrl + "requests/create";
    private final static String saveTokenEndpoint = baseUrl + "system/savetoken";
    private final static String deleteTokenEndpoint = baseUrl + "system/deltoken";
    private final static String createUserEndpoint = baseUrl + "system/createuser";
    private final static String updateUserEndpoint = baseUrl + "system/updateuser";
    private final static String entryUserEndpoint = baseUrl + "system/entryuser";
    private final static String getUserEndpoint = baseUrl + "system/getuser?";
    private final static String attachmentCreateEndpoint = baseUrl + "attachments/create";

    /**
     * Unlike the private endpoints above, these four are public, so callers can read the
     * unformatted pattern that still contains %1$s.
     */
    public final static String kchatUploadEndpoint = baseUrl + "attachments/kchatupload";
    public final static String requestScoreEndpoint = baseUrl + "requests/score";
    public final static String systemInitEndpoint = baseUrl + "system/init";
    public final static String kchatMessageCountEndpoint = baseUrl + "kchat/getmessagecount?";

    public static String initUrl(String platformUrl) {
        String url = String.format(systemInitEndpoint, platformUrl);
        return url;
    }

    public static String requestViewUrl(String platformUrl, Map<String, String> param) {
        String url = String.format(requestViewEndpoint, platformUrl) + buildQuery(param);
        return url;
    }

    /**
     * Returns the key=value pairs joined by "&" in ascending key order, or an empty string when
     * param is null.
     */
    private static String buildQuery(Map<String, String> param) {
        String query = "";
        if (param == null) {
            return query;
        } else {
            StringBuilder sb = new StringBuilder();
            // Copying into a TreeMap sorts the keys lexicographically, so the same entries always
            // yield the same query whatever map type the caller passed.
            Map<String, String> returnMap = new TreeMap<String, String>();
            returnMap.putAll(param);
            Iterator<String> it = returnMap.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                // Entries whose value is null or only whitespace are dropped; e.g. {b="2", a="1",
                // c=" "} becomes "a=1&b=2".
                if (!TextUtils.equals(param.get(key), null) && !TextUtils.equals(param.get(key).trim(), "")) {
                    // separate from the previous appended pair, skipped entries leave no trailing "&"
                    if (sb.length() > 0) {
                        sb.append("&");
                    }
                    // Key and value are appended exactly as given, with no percent-encoding, and
                    // the untrimmed value is used.
                    sb.append(key).append("=").append(param.get(key));
                }
            }
            return sb.toString();

        }
    }


    public static String requestScoreUrl(String platformUrl) {
        String url = String.format(requestScoreEndpoint, platformUrl);
        return url;
    }

    public static String requestCommentsUrl(String platformUrl, Map<String, String> param) {
        String url = String.format(requestCommentsEndpoint, platformUrl) + buildQuery(param);
        return url;
    }

    public static String kchatUploadUrl(String platformUrl) {
        String url = String.format(kchatUploadEndpoint, platformUrl);
        return url;
    }

    public static String requestListUrl(String platformUrl, Map<String, String> param) {
        String url = String.format(requestListEndpoint, platformUrl) + buildQuery(param);
        return url;
    }

    /**
     * Declared final, unlike its neighbours, which only stops a subclass from hiding it; the
     * result is built the same way as in the other builders that take no query.
     */
    public final static String attachmentCreateUrl(String platformUrl) {
        String url = String.format(attachmentCreateEndpoint, platformUrl);
        return url;
    }

    public final static String postSearchUrl(String platformUrl, Map<String, String> param) {
        String url = String.format(postSearchEndpoint, platformUrl) + buildQuery(param);
        return url;
    }

    public static String entryUserUrl(String platformUrl) {
        String url = String.format(entryUserEndpoint, platformUrl);
        return url;
    }


    public static String postViewUrl(String platformUrl, Map<String, String> param) {
        String url = String.format(postViewEndpoint, platformUrl) + buildQuery(param);
        return url;
    }

    public static String createUserUrl(String platformUrl) {
        String url = String.format(createUserEndpoint, platformUrl);
        return url;
    }


    public static String forumPostsUrl(String platformUrl, Map<String, String> param) {
        String url = String.format(forumPostsEndpoint, platformUrl) + buildQuery(param);
        return url;
    }

    public static String requestCreateUrl(String platformUrl) {
        String url = String.format(requestCreateEndpoint, platformUrl);
        return url;
    }

    public static String categoryForumsUrl(String platformUrl, Map<String, String> param) {
        String url = String.format(categoryForumsEndpoint, platformUrl) + buildQuery(param);
        return url;
    }

    public static String requestUpdateUrl(String platformUrl) {
        String url = String.format(requestUpdateEndpoint, platformUrl);
        return url;
    }

    public static String categoryListUrl(String platformUrl, Map<String, String> param) {
        String url = String.format(categoryListEndpoint, platformUrl) + buildQuery(param);
        return url;
    }
}
