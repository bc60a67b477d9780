/*
 * Performs one HTTP request for a `RequestTask`. A task with a non-empty body is sent as a POST
 * through the Apache client, and large bodies are gzip-compressed first. A task without a body is
 * fetched with `HttpURLConnection`, either into the task's response text or into its cache file
 * with progress reports. The active request objects are kept in volatile fields so that `cancel`
 * can abort them from another thread. A static helper also hooks packet-dumping listeners onto a
 * server connection.
 */
package com.selmerix.yms.packet.attr;

import android.text.TextUtils;

import com.selmerix.request.RequestEngineListener;
import com.selmerix.request.RequestTask;
import com.selmerix.yms.connection.ServerConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public final class HttpSender
{

    /**
     * These are overwritten on each request and never cleared, so `cancel` acts on the most recent
     * POST and GET objects.
     */
    private volatile HttpPost httpPost;
    private volatile HttpURLConnection connection;
    /**
     * Used only to report download progress when a GET writes into the cache file.
     */
    private RequestEngineListener listener;

    public HttpSender()
    {
        listener = null;
    }

    public HttpSender(RequestEngineListener requestengineistener)
    {
        listener = null;
        listener = requestengineistener;
    }

    // Decompresses a gzip-encoded body into a string
    private static String ungzip(byte abyte0[]) throws IOException
    {
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
        BufferedInputStream bufferedinputstream = new BufferedInputStream(new GZIPInputStream(bytearrayinputstream));
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        // The input array is reused as a 1 KB read buffer, since its data is already wrapped by
        // the input stream.
        abyte0 = new byte[1024];
        do
        {
            int i = bufferedinputstream.read(abyte0);
            if(i <= 0)
                break;
            bytearrayoutputstream.write(abyte0, 0, i);
        } while(true);
        // The decompressed bytes are decoded with the platform default charset.
        String s = bytearrayoutputstream.toString();
        bytearrayinputstream.close();
        bufferedinputstream.close();
        bytearrayoutputstream.close();
        return s;
    }

    public static void attachLoggers(ServerConnection serverconnection)
    {
        // Received packets are dumped with the prefix `recv:` and sent packets with the prefix
        // `send:`.
        serverconnection.addPacketListener(new PrefixWriter("recv:"), null);
        serverconnection.addSendListener(new PrefixWriter("send:"));
    }

    public final void cancel()
    {
        if(httpPost != null)
            httpPost.abort();
        if(connection != null)
            connection.disconnect();
    }

    // Sends a POST when the task has a body, otherwise a GET; returns the HTTP status or -1 on failure
    public final int sendRequest(RequestTask requesttask)
    {
        (new StringBuilder("sendRequest thread id:")).append(Thread.currentThread().getId());
        // Stays -1 when any step throws, so callers see -1 for any failure.
        int i = -1;
        try
        {
            String s = requesttask.getUrl();
            String body = requesttask.getBody();
            BasicHttpParams basichttpparams = new BasicHttpParams();
            // Both connect and socket-read timeouts are 30 seconds.
            HttpConnectionParams.setConnectionTimeout(basichttpparams, 30000);
            HttpConnectionParams.setSoTimeout(basichttpparams, 30000);
            DefaultHttpClient defaulthttpclient = new DefaultHttpClient(basichttpparams);
            // A null or empty body selects the GET branch below.
            if(!TextUtils.isEmpty(body))
            {
                httpPost = new HttpPost(s);
                StringEntity stringentity = new StringEntity(body, "UTF-8");
                // Large bodies are sent gzip-compressed
                if(stringentity.getContentLength() > 10240L)
                {
                    // The extra headers carry the uncompressed length, e.g. a 20000-byte body is
                    // announced as 20000 while far fewer gzip bytes are sent.
                    httpPost.addHeader("Selmerix-Encoding", "gzip");
                    httpPost.addHeader("Selmerix-Content-length", (new StringBuilder()).append(stringentity.getContentLength()).toString());
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(new GZIPOutputStream(bytearrayoutputstream));
                    bufferedoutputstream.write(body.getBytes());
                    bufferedoutputstream.close();
                    byte abyte0[] = bytearrayoutputstream.toByteArray();
                    bytearrayoutputstream.close();
                    ByteArrayEntity bytearrayentity = new ByteArrayEntity(abyte0);
                    httpPost.setEntity(bytearrayentity);
                    // The compressed size, which is the number of bytes actually sent, is passed
                    // here.
                    requesttask.addRetry((int)bytearrayentity.getContentLength());
                } else
                {
                    httpPost.setEntity(stringentity);
                    requesttask.addRetry((int)stringentity.getContentLength());
                }
                (new StringBuilder("HTTP POST\r\n\r\n")).append(s).append("\r\n").append(body).toString();
                // Asks the server for a compressed reply through the custom header.
                httpPost.addHeader("Selmerix-Accept-Encoding", "gzip,deflate");
                HttpResponse httpresponse = defaulthttpclient.execute(httpPost);
                i = httpresponse.getStatusLine().getStatusCode();
                // Any status other than 200 is returned as is, and no response is set.
                if(i == HttpURLConnection.HTTP_OK)
                {
                    Header aheader[] = httpresponse.getHeaders("Content-Encoding");
                    // Only a gzip header sets the response; any other Content-Encoding leaves it
                    // unset, and it then reads as empty.
                    if(aheader != null && aheader.length > 0)
                    {
                        int k = aheader.length;
                        int j = 0;
                        while(j < k) 
                        {
                            Header header = aheader[j];
                            // Every header is checked. Only a `gzip` value triggers decompression
                            // of the entity.
                            if(header.getValue().compareToIgnoreCase("gzip") == 0)
                                requesttask.setResponse(ungzip(EntityUtils.toByteArray(httpresponse.getEntity())));
                            j++;
                        }
                    } else
                    {
                        // With no `Content-Encoding` header, the entity is read as UTF-8 text.
                        requesttask.setResponse(EntityUtils.toString(httpresponse.getEntity(), "UTF-8"));
                    }
                }
            } else
            {
                (new StringBuilder("HTTP GET\r\n")).append(s).toString();
                URL url = new URL(s);
                // Stored in the field so that `cancel` can disconnect it.
                connection = (HttpURLConnection)url.openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                // `getInputStream` already connects the connection, so the later `connect` call
                // has no further effect. For error statuses it throws, and the method then returns
                // -1 instead of the status code.
                InputStream inputstream = connection.getInputStream();
                connection.connect();
                i = connection.getResponseCode();
                // This is -1 when the server sends no length.
                int contentLength = connection.getContentLength();
                if(i == HttpURLConnection.HTTP_OK)
                    if(requesttask.getCacheDir() == null)
                    {
                        // Decodes with the platform default charset.
                        BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));
                        StringBuilder stringbuilder = new StringBuilder();
                        char ac[] = new char[1024];
                        do
                        {
                            int n = bufferedreader.read(ac);
                            if(n < 0)
                                break;
                            stringbuilder.append(ac, 0, n);
                        } while(true);
                        requesttask.setResponse(stringbuilder.toString());
                    } else
                    {
                        // Download into the target file, reporting progress
                        requesttask.getCacheDir().delete();
                        byte abyte1[] = new byte[65536];
                        // The file is deleted first and then opened in append mode, so each
                        // download starts from an empty file.
                        FileOutputStream fileoutputstream = new FileOutputStream(requesttask.getCacheDir(), true);
                        try
                        {
                            int j = inputstream.read(abyte1);
                            int j1 = j;
                            while(j1 > 0) 
                            {
                                // j holds the running byte total, e.g. 32768 of 65536 gives 50. No
                                // progress is reported when the server sends no length.
                                if(contentLength > 0)
                                {
                                    // The product is computed in long to avoid overflow:
                                    // 30,000,000 bytes times 100 would exceed the int range.
                                    int progress = (int)((j * 100L) / contentLength);
                                    listener.setProgress(progress);
                                }
                                fileoutputstream.write(abyte1, 0, j1);
                                j1 = inputstream.read(abyte1);
                                // At end of stream `j1` is -1 and is added to `j`, but the loop
                                // exits before `j` is used again.
                                j += j1;
                            }
                        }
                        finally
                        {
                            fileoutputstream.close();
                        }
                    }
            }
            // Releases the connection on success; on an exception the catch below calls it.
            cancel();
            // A response that was never set (downloads, non-200 POST replies) reads as empty.
            requesttask.addRetry(requesttask.getResponse().length());
        }
        catch(Exception exception)
        {
            exception.toString();
            i = -1;
            // Aborts or disconnects whatever was opened before the failure.
            cancel();
        }
        return i;
    }

}
