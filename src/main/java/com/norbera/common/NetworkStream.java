/*
 * Fetches a URL with an HTTP GET through the Apache HttpClient and returns a status code, passing
 * the response stream back through a one-element array. Credentials are held in the instance, set
 * by SetAuthentication or by a call with a non-empty user, and apply to every later request until
 * replaced. A 200 response leaves the stream open for the caller, who must close it. Other
 * statuses and exceptions are mapped to the negative constants or AUTHENTICATION_ERROR.
 * FileExistsOnNetwork opens the stream and closes it again at once, keeping only the code.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkStream {
	/**
	 * Negative values are local failures and SUCCESS is 0; AUTHENTICATION_ERROR keeps the HTTP
	 * value 401.
	 */
	public static final int ERROR = -1;
	public static final int IO_EXCEPTION = -2;
	public static final int DOES_NOT_EXIST = -3;
	public static final int MALFORMED_URL = -4;
	public static final int OUT_OF_MEMORY = -5;
	public static final int EXCEPTION = -6;
	public static final int SUCCESS = 0;
	public static final int AUTHENTICATION_ERROR = 401;
	public static final int FILE_INVALID = -7;

	/**
	 * An empty user means no credentials are sent.
	 */
	private String user = "";
	private String pass = "";
	
    private static final int IO_BUFFER_SIZE = 4096;
    
    public void SetAuthentication(String u, String p)
	{
		user = u;
		pass = p;
	}
	
    public int FileExistsOnNetwork(String url)
    {
    	InputStream[] is = new InputStream[1];
    	// Performs a full GET, so the result is SUCCESS only for a 200 response with content; the
    	// stream is closed at once.
    	int val = this.ReadStreamFromNetwork(url, is, ApplicationData.GetApplicationContext());
    	EPUtility.Close(is[0]);
    	return val;
    }
    
	public int ReadStreamFromNetwork(String urlStr, InputStream[] pStream, Context context)
	{
		return ReadStreamFromNetwork(urlStr, context, pStream, "", "");
	}
	
	public int ReadStreamFromNetwork(String urlStr, Context context, InputStream[] pStream, String u, String p)
	{
		// Stored credentials are replaced only when u is non-empty; passing "" keeps those set
		// earlier.
		if(u.length() > 0)
		{
			user = u;
			pass = p;
		}
    	// With a null context no request is made, so 0, equal to SUCCESS, is returned with pStream
    	// unchanged.
    	int retVal = 0;
    	if(context != null)
    	{
    		try
    		{
    	    	HttpParams httpParameters = new BasicHttpParams();
    	    	// Only the connection timeout, 5000 ms, is set on the client.
    	    	int timeoutConnection = 5000;
    	    	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    	    	HttpClient httpclient = new DefaultHttpClient(httpParameters);
    		    HttpGet get = new HttpGet(urlStr);
    		    // Credentials are attached only when a user name is set. The scope port is the URL's,
    		    // else the scheme's: 443 for https, otherwise 80.
    		    if(user.length() > 0)
    		    {
        	        URL url = new URL(urlStr);
        	        HttpHost hst;
        	        if(urlStr.startsWith("https"))
        	        	hst = new HttpHost(url.getHost(), url.getPort() != -1 ? url.getPort() : 443, "https");
        	        else
        	        	hst = new HttpHost(url.getHost(), url.getPort() != -1 ? url.getPort() : 80, "http");
        	        
        	        ((AbstractHttpClient)httpclient)
        	        .getCredentialsProvider()
        	        .setCredentials(
        	                new AuthScope( hst.getHostName(), hst.getPort() ),
        	                new UsernamePasswordCredentials( user,pass )
        	        );
    		    }
    			
    			HttpResponse resp = httpclient.execute(get);            			
    			retVal = resp.getStatusLine().getStatusCode();
    			// On 200 the client is not shut down, so the returned stream stays readable until
    			// the caller closes it.
    			if(retVal == 200)
    			{
                    pStream[0] = resp.getEntity().getContent();            			     
                    retVal = (pStream[0] != null) ? SUCCESS : ERROR;
    			}
    			else
    			{
    				// Consuming the entity and shutting down the connection manager releases the
    				// connection, since no stream is handed back. Example: a 500 status is logged
    				// and mapped to ERROR.
    				if(resp.getEntity() != null)
    					resp.getEntity().consumeContent();
    				httpclient.getConnectionManager().shutdown();
    				if(retVal == 401)
    				{
                		Log.e("NetworkStream", "FileExistsOnNetwork failed(" + retVal + "): " + urlStr);    					
    					retVal = AUTHENTICATION_ERROR;
    				}
    				else if(retVal == 404)
    				{
                		Log.e("NetworkStream", "FileExistsOnNetwork failed(" + retVal + "): " + urlStr);    					
    					retVal = DOES_NOT_EXIST;
    				}
    				else
    				{
                		Log.e("NetworkStream", "FileExistsOnNetwork failed(" + retVal + "): " + urlStr);    					
    					retVal = ERROR;
    				}
    			}
	        }
			catch (MalformedURLException e) {
				Log.e("NetworkStream", "MalformedURLException: " + e.getLocalizedMessage());
				retVal = MALFORMED_URL;
			}
			catch (OutOfMemoryError e) {
				// OutOfMemoryError is an Error rather than an Exception, so it needs its own
				// catch.
				Log.e("NetworkStream", "OutOfMemoryError: " + e.getLocalizedMessage());
				retVal = OUT_OF_MEMORY;
			}
	        catch (IOException e) {
				Log.e("NetworkStream", "IOException: " + e.getLocalizedMessage());
	            retVal = IO_EXCEPTION;
	        }
			catch (Exception e) {
				// Catches the rest, such as the IllegalArgumentException that HttpGet throws for a
				// malformed URI string.
				Log.e("NetworkStream", "Exception: " + e.getLocalizedMessage());
				retVal = EXCEPTION;
			}
    	}
    	return retVal;
	}
    
    
	private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        // Copies in 4096-byte chunks until read returns -1 at end of stream; neither stream is
        // closed here.
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }
	
}
