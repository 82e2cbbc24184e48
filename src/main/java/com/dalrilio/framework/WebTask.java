/*
 * Runs each HTTP GET on its own thread named WebTask, reads the whole body into memory as UTF-8,
 * and passes the result to the listener through the given activity's runOnUiThread. Any failure
 * becomes a null result instead of an exception, so the listener is called once per Get either
 * way.
 */
package com.dalrilio.framework;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a page off the UI thread and hands its text to the listener on the UI thread.
 */
public class        WebTask
{
    public interface StringListener
    {
        /**
         * webString is the body read as UTF-8, or null when the request failed.
         */
        void onComplete(String webString);
    }

    Activity                    m_Activity;

    public WebTask(Activity activity)
    {
        m_Activity = activity;
    }

    public void Get(final String url, final StringListener listener)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String webString = ReadUrl(url);
                m_Activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(webString);
                    }
                });
            }
        }, "WebTask").start();
    }

    private static String ReadUrl(String url)
    {
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // HttpURLConnection throws here for an error status such as 404, so a missing file on
            // the server also comes back as null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int iRead;
            while((iRead = in.read(buffer)) != -1)
                out.write(buffer, 0, iRead);
            in.close();
            return out.toString("UTF-8");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
        finally
        {
            // Disconnect runs after success and failure alike; conn stays null only when building
            // or opening the URL threw.
            if(conn != null)
                conn.disconnect();
        }
    }
}
