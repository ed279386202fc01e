/*
 * Sends a JSON object as an HTTP POST body and parses the reply as a JSON array. Call_API picks
 * the transport from ClsDeclaration.APIType: 1 uses a default Apache client, 2 builds a client
 * with explicit http and https schemes, and 0 or any other value returns null without a request.
 * Both senders set a Basic Authorization header and a JSON content type, read the whole body into
 * one string, and return null when the request, the read or the parse fails. A null result
 * therefore means either that calls are switched off or that the call failed.
 */
package org.pridefen.red;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClsAPIFunction {


    /*
    * Method to Execute API
    * */
    public static JSONArray Call_API(String strAPI, JSONObject jsonData) {

        JSONArray jsonResponse = null;

        switch (ClsDeclaration.APIType) {
            case 0:
                jsonResponse = null;
                break;

            case 1:
                jsonResponse = Execute_WebAPI(strAPI, jsonData);
                break;

            case 2:
                jsonResponse = Execute_WebAPI_SSL(strAPI, jsonData);
                break;

            default:
                jsonResponse = null;
                break;
        }

        return jsonResponse;

    }

    /*
    * API Call without SSL
    * */
    public static JSONArray Execute_WebAPI(String strAPI, JSONObject jsonData) {
        HttpPost request = null;
        HttpResponse response = null;
        InputStream inputStream = null;
        JSONArray jResult = null;

        try {
            request = new HttpPost(strAPI);// Build post request
            String basicAuth = "Basic YOUR_CREDENTIALS";
            request.setHeader("Authorization", basicAuth);// Setting the Basic
            // authentication
            StringEntity se = new StringEntity(jsonData.toString());
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json")); // Post AppParam in Json format
            request.setEntity(se);

            // A new client is made for each call, and the body is read whatever the status; a
            // reply that is not a JSON array ends in a JSONException and a null result.
            response = new DefaultHttpClient().execute(request);
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream));
            String result = "";
            String line = null;
            // readLine drops line breaks, so lines are joined with nothing between them; for JSON
            // this only removes whitespace between tokens.
            while ((line = reader.readLine()) != null) {
                result += line;
            }

            inputStream.close();

            try {
                // The body must be a top-level array; an object such as {"a":1} fails to parse and
                // leaves jResult null.
                jResult = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        }
        return jResult;
    }

    /*
   * API Call with SSL
   * */
    public static JSONArray Execute_WebAPI_SSL(String strAPI, JSONObject jsonData) {
        SSLSocketFactory sslFactory;
        DefaultHttpClient client = null;
        HttpPost request = null;
        HttpResponse response = null;
        InputStream inputStream = null;
        JSONArray jResult = null;

        try {
            // https uses the library's shared default SSL socket factory with the
            // browser-compatible host name rule.
            sslFactory = SSLSocketFactory.getSocketFactory();
            sslFactory
                    .setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            HttpParams params = new BasicHttpParams();
            // HTTP/1.1 and a UTF-8 content charset go on the params shared by the connection
            // manager and the client.
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            // Registering http and https port constrol to make the httpclient
            // to be able to execute the uri having http and https protocols
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sslFactory, 443));

            // The pooled connection manager is built per call and shut down in finally, so no
            // connection outlives the call.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, schemeRegistry);
            client = new DefaultHttpClient(ccm, params);
            request = new HttpPost(strAPI);// Build post request
            String basicAuth = "Basic YOUR_CREDENTIALS";
            request.setHeader("Authorization", basicAuth);// Setting the Basic
            // authentication
            StringEntity se = new StringEntity(jsonData.toString());
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json")); // Post AppParam in Json format
            request.setEntity(se);
            // HttpPost outgoing data
            response = client.execute(request);

            try {
                HttpEntity entity = response.getEntity();
                inputStream = entity.getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String result = "";
                String line = null;
                while ((line = reader.readLine()) != null) {
                    result += line;
                }

                inputStream.close();

                try {
                    jResult = new JSONArray(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        } finally {
            // Runs on every path, including after an exception, and releases the manager's
            // connections.
            if (client != null)
                client.getConnectionManager().shutdown();
        }
        // jResult is still null when any step failed, whether its exception was printed or dropped
        // by the outer catch.
        return jResult;
    }
}
