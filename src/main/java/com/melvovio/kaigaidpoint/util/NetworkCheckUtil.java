/*
 * Offers two connectivity checks. isConnect asks the system whether the active network is
 * connected. checkConnection opens a real connection to a URL through OcspURLConnection, returning
 * true only if connecting completes without an IOException.
 */
package com.melvovio.kaigaidpoint.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.ixvano.android.ocsplib.OcspURLConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

public class NetworkCheckUtil {

    /**
     * Is connect
     *
     * @param context context
     * @return network is connect property is true
     */
    public static boolean isConnect(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network yields false without checking connection state.
        if (connectivityManager.getActiveNetworkInfo() != null) {
            return connectivityManager.getActiveNetworkInfo().isConnected();
        }

        return false;
    }

    /**
     * Check connection
     *
     * @param url url
     * @return boolean
     */
    public static boolean checkConnection(String url) {
        boolean result = false;
        try {
            URL connectedUrl = new URL(url);
            HttpURLConnection con = (HttpURLConnection) connectedUrl.openConnection();
            // Only the connect phase is bounded, at 1500 ms; a timeout raises an IOException and
            // gives false.
            con.setConnectTimeout(1500);

            new OcspURLConnection(con).connect();
            con.disconnect();

            result = true;
        } catch (SSLPeerUnverifiedException e) {
            Log.e("Network", "exception", e);
        } catch (SSLHandshakeException e) {
            Log.e("Network", "exception", e);
        } catch (IOException e) {
            Log.e("Network", "exception", e);
        }

        return result;
    }

}
