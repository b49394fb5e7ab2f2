/*
 * Performs blocking HTTP GET or POST requests with form-encoded parameters and an optional bearer
 * token. It returns either the response body or a string starting with "ERROR:", which callers can
 * test with hasError. send picks the token from stored preferences, then sendHttpCall builds the
 * URL or body, applies the shared static timeouts, turns certain status codes into exceptions and
 * reads the body through readResponse. getUrlResponseMessage follows the same steps but only
 * reports "SUCCESS" instead of reading the body. A 401 seen by sendHttpCall triggers forceLogout.
 */
package net.selsavan.eisdigital.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import net.selsavan.eisdigital.base.service.AppNavigatorLib;
import net.selsavan.eisdigital.base.service.PrefHelper;

public class HttpUtil {

    private static final String LOG_TAG = "EISDIG_HttpUtil";

    /**
     * Connect timeout in milliseconds, applied to every connection; if never set it stays 0, which
     * HttpURLConnection treats as waiting forever.
     */
    public static int httpTimeoutConnect;
    /**
     * Read timeout in milliseconds, shared the same way as the connect timeout; 0 also means no
     * limit.
     */
    public static int httpTimeoutRead;

    /**
     * Returns the server body or an "ERROR:" string. The stored student token replaces pToken only
     * when all of these hold: pToken is non-null, a student token is stored, the role is
     * "Student", and a video library URL is stored and is not contained in urlString. For example,
     * pToken "abc" with stored token "xyz" sends "xyz". A null pToken always sends no
     * authorization header, even for students.
     */
    public static String send(Context ctx, String urlString, String method, Map<String, Object> data, String pToken) {
        String studentToken = PrefHelper.get(ctx).getStudentToken();
        String role = PrefHelper.get(ctx).getRole();
        String vidLibUrl = PrefHelper.get(ctx).getVidLibUrl();
        String token = pToken;

        // Students use their own token for every server except the video library
        if (pToken != null && studentToken != null && role.equals("Student") && vidLibUrl != null && !urlString.contains(vidLibUrl)) {
            token = studentToken;
        }

        return sendHttpCall(ctx, urlString, method, data, token);
    }

    private static String sendHttpCall(Context ctx, String strURL, String method, Map<String, Object> data, String token) {
        URL url = null;
        DataOutputStream os = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        String response = "ERROR: Unable to connect server ( internet connection issue / 1).";
        try {
            StringBuilder sb = new StringBuilder();
            // Only values are URL-encoded, keys are appended raw, and pairs follow the map's key
            // iteration order; for example {a:1, b:"x y"} becomes "a=1&b=x+y".
            if (data != null && !data.isEmpty()) {
                for (String key : data.keySet()) {
                    sb.append(key)
                            .append("=")
                            .append(URLEncoder.encode(data.get(key).toString(), "UTF-8"))
                            .append("&");
                }
                // Drops the trailing "&" left by the last pair; this is reached only when at least
                // one pair was appended, so the builder is never empty here.
                sb.deleteCharAt(sb.length() - 1);
            }
            String payload = sb.toString();

            // For GET the payload travels as the query string; an empty payload leaves the URL
            // unchanged so no bare "?" is added.
            if (method.equalsIgnoreCase("GET")) {
                if (payload.length() == 0) {
                    url = new URL(strURL);
                } else {
                    url = new URL(strURL + "?" + payload);
                }
            }

            if (method.equalsIgnoreCase("POST")) {
                url = new URL(strURL);
            }

            // Both branches store into the same HttpURLConnection variable; the https branch only
            // narrows the cast, and the settings below apply the same way to both.
            if (url.getProtocol().toLowerCase().equals("https")) {
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            if (token != null) {
                // The scheme word is sent in lowercase as "bearer" in the "authorization" header.
                String authorizationHeader = "bearer " + token;
                conn.setRequestProperty("authorization", authorizationHeader);
            }

            conn.setReadTimeout(httpTimeoutRead);
            conn.setConnectTimeout(httpTimeoutConnect);
            conn.setDoInput(true);

            // Failures while opening or writing the body are printed and swallowed, so the request
            // still goes on to connect and read the status code.
            if (method.equalsIgnoreCase("POST")) {
                try {
                    conn.setDoOutput(true);
                    // With an empty payload no output stream is opened, and the POST goes out with
                    // no body.
                    if (payload.length() == 0) {
                        os = null;
                    } else {
                        os = new DataOutputStream(conn.getOutputStream());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    os = null;
                }

                if (os != null) {
                    try {
                        os.writeBytes(payload);
                        os.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // If getOutputStream already opened the connection, this call is ignored by
            // HttpURLConnection.
            conn.connect();

            int responseCode = conn.getResponseCode();
            // A 401 logs the user out but does not throw. The following getInputStream then throws
            // an IOException, as HttpURLConnection does for error statuses, so the caller receives
            // the "/ 3" message. Statuses not listed here, such as 400, take the same path.
            if (responseCode == 401) {
                Log.e(LOG_TAG, "ERROR: 401, Security error, force logout, Method: " + method + ", URL: " + strURL);
                forceLogout(ctx);
            } else if (responseCode == 408) {
                // These exceptions land in the generic catch and become "ERROR: " plus the
                // message, for example 404 gives "ERROR: Page not found".
                throw new Exception("Session timeout");
            } else if (responseCode == 500) {
                throw new Exception("Server failed to process request");
            } else if (responseCode == 403) {
                throw new Exception("Security error");
            } else if (responseCode == 404) {
                throw new Exception("Page not found");
            }

            is = conn.getInputStream();
            response = readResponse(is);

        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "ERROR: Invalid URL" + e + ", Method: " + method + ", URL: " + strURL);
            response = "ERROR: Invalid URL";
        } catch (SocketTimeoutException e) {
            Log.e(LOG_TAG, "ERROR: Connection Timeout, too long waiting." + e + ", Method: " + method + ", URL: " + strURL);
            response = "ERROR: Connection Timeout, too long waiting.";
        } catch (ConnectException e) {
            Log.e(LOG_TAG, "ERROR: Unable to connect server ( internet connection issue / 1)." + e + ", Method: " + method + ", URL: " + strURL);
            response = "ERROR: Unable to connect server ( internet connection issue / 1).";
        } catch (UnknownHostException e) {
            Log.e(LOG_TAG, "ERROR: Unable to connect server (internet connection issue / 2)." + e + ", Method: " + method + ", URL: " + strURL);
            response = "ERROR: Unable to connect server ( internet connection issue / 2 ).";
        } catch (IOException e) {
            Log.e(LOG_TAG, "ERROR: Unable to connect server (internet connection issue / 3)." + e + ", Method: " + method + ", URL: " + strURL);
            response = "ERROR: Unable to connect server ( internet connection issue / 3 ).";
        } catch (Exception e) {
            Log.e(LOG_TAG, e + ", Method: " + method + ", URL: " + strURL);
            response = "ERROR: " + e.getMessage();
        } finally {
            // Streams are closed before the connection is disconnected; an IOException here is
            // only logged and leaves the response unchanged.
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "" + e);
            }
        }

        return response;
    }

    /**
     * Sends a request like sendHttpCall but only checks the status and never reads the body. The
     * token is used exactly as given, with no student substitution. 401 is treated the same as 403
     * without logging out. Any status not listed, such as 200, 302 or 400, yields "SUCCESS".
     */
    public static String getUrlResponseMessage(Context ctx, String urlString, String method, Map<String, Object> fields, String token) {
        URL url = null;
        DataOutputStream os = null;
        HttpURLConnection conn = null;
        String result = "ERROR: Unable to connect server (internet connection issue / 3a).";

        try {
            // Encode all Fileds ......................
            StringBuilder sb = new StringBuilder();
            if (fields != null && !fields.isEmpty()) {
                for (String key : fields.keySet()) {
                    sb.append(key)
                            .append("=")
                            .append(URLEncoder.encode(fields.get(key).toString(), "UTF-8"))
                            .append("&");
                }
                sb.deleteCharAt(sb.length() - 1);
            }
            String payload = sb.toString();
            if (method.equalsIgnoreCase("GET")) {
                if (payload.length() == 0) {
                    url = new URL(urlString);
                } else {
                    url = new URL(urlString + "?" + payload);
                }
            }

            if (method.equalsIgnoreCase("POST")) {
                url = new URL(urlString);
            }

            if (url.getProtocol().toLowerCase().equals("https")) {
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            if (token != null) {
                String authorizationHeader = "bearer " + token;
                conn.setRequestProperty("authorization", authorizationHeader);
            }

            conn.setReadTimeout(httpTimeoutRead);
            conn.setConnectTimeout(httpTimeoutConnect);
            conn.setDoInput(true);

            // If POST, Write Filed to OutPut Stream .........................
            if (method.equalsIgnoreCase("POST")) {
                conn.setDoOutput(true);
                if (payload.length() != 0) {
                    os = new DataOutputStream(conn.getOutputStream());
                    os.writeBytes(payload);
                    os.flush();
                } else {
                    os = null;
                }
            }


            // Connect to Target URL .........................
            conn.connect();

            int responseCode = conn.getResponseCode();
            if (responseCode == 408) {
                throw new Exception("Session timeout");
            } else if (responseCode == 500) {
                throw new Exception("Server failed to process request, Method: " + method + ", URL: " + urlString);
            } else if (responseCode == 401 || responseCode == 403) {
                throw new Exception("Security error");
            } else if (responseCode == 404) {
                throw new Exception("Page not found");
            }

            result = "SUCCESS";

        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "ERROR: Invalid URL" + e + ", Method: " + method + ", URL: " + urlString);
            result = "ERROR: Invalid URL";
        } catch (SocketTimeoutException e) {
            Log.e(LOG_TAG, "ERROR: Connection Timeout, too long waiting." + e + ", Method: " + method + ", URL: " + urlString);
            result = "ERROR: Connection Timeout, too long waiting.";
        } catch (ConnectException e) {
            Log.e(LOG_TAG, "ERROR: Unable to connect server (internet connection issue / 1a)." + e + ", Method: " + method + ", URL: " + urlString);
            result = "ERROR: Unable to connect server (internet connection issue / 1a).";
        } catch (UnknownHostException e) {
            Log.e(LOG_TAG, "ERROR: Unable to connect server (internet connection issue - 2a)." + e + ", Method: " + method + ", URL: " + urlString);
            result = "ERROR: Unable to connect server (internet connection issue / 2a).";
        } catch (IOException e) {
            // The result is not reassigned here, so it keeps its initial value, which is already
            // the "/ 3a" message.
            Log.e(LOG_TAG, "ERROR: Unable to connect server (internet connection issue / 3a)." + e + ", Method: " + method + ", URL: " + urlString);
        } catch (Exception e) {
            Log.e(LOG_TAG, e + ", Method: " + method + ", URL: " + urlString);
            result = "ERROR: " + e.getMessage();
        } finally {
            try {
                if (os != null)
                    os.close();
                if (conn != null)
                    conn.disconnect();
            } catch (IOException e) {
                Log.e(LOG_TAG, "" + e);
            }
        }

        return result;
    }

    /**
     * Delegates to the navigator's logout; any exception it throws is printed and swallowed, so
     * the calling request carries on.
     */
    public static void forceLogout(Context ctx) {
        try {
            Log.e(LOG_TAG, "Force Logout");
            AppNavigatorLib.logout(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the lines without separators, so "a\nb" becomes "ab". It decodes with the platform
     * default charset and leaves closing the stream to the caller.
     */
    public static String readResponse(InputStream is) throws IOException {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader in = new BufferedReader(isr);
        String inputLine;
        StringBuilder sb = new StringBuilder();
        while ((inputLine = in.readLine()) != null) {
            sb.append(inputLine);
        }

        return sb.toString();
    }

    /**
     * Matches "error" case-insensitively after trimming, so " Error: x" is true; a null text is
     * also counted as an error.
     */
    public static boolean hasError(String txt) {
        if (txt != null) {
            return txt.trim().toLowerCase().startsWith("error");
        } else {
            return true;
        }
    }

    /**
     * Same test as hasError but for a "failed" prefix; null also returns true.
     */
    public static boolean isFailed(String txt) {
        if (txt != null) {
            return txt.trim().toLowerCase().startsWith("failed");
        } else {
            return true;
        }
    }
}
