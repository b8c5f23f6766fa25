/*
 * Runs a blocking HTTP GET against the URL given at construction and keeps the response body as a
 * string for gethttpstr. gethttpstr returns null until Execute has completed once. flag picks the
 * charset for the next call only. A separately attached Handler lets callers post delayed message
 * codes.
 */
package com.solrotia.gwtclient.GwtClient;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpGetClass 
{
	Handler handler;
	static Context context;
	
    HttpGet FHttpRequest;
    HttpResponse FHttpResponse; 
    HttpPost FHttpPost; 
    
    Context FRes;
	private String FUrl;
    
    String httpstr;
    boolean flag = false;
    
    public HttpGetClass(String url)
    {
    	FUrl = url;
    }
    
    public boolean isFlag() 
    {
		return flag;
	}
	public void setFlag(boolean flag) 
	{
		this.flag = flag;
	}
	//消息绑定
    public void sethandle(Handler mhandle)
    {
    	handler = mhandle;
    }
    //发送消息
    public void postMessage(int what,int delayMillis)
    {	    	
    	// sethandle must be called first.
    	Message msg = handler.obtainMessage(what);
        handler.sendMessageDelayed(msg, delayMillis);
    }	
    public String gethttpstr()
    {
    	return httpstr;
    }
	public void Execute() throws ClientProtocolException, IOException
	{		
		FHttpRequest = new HttpGet(FUrl); 
        // A new DefaultHttpClient is built for each call and runs on the calling thread. Network
        // or protocol failures surface as the declared exceptions and leave httpstr unchanged.
        FHttpResponse = new DefaultHttpClient().execute(FHttpRequest); 
        if(FHttpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
        { 
           	// flag requests UTF-8 decoding for this call only; otherwise GB2312
           	if(flag)
           	{
           		flag = false;
           		httpstr = EntityUtils.toString(FHttpResponse.getEntity(),"UTF-8");
           	}
           	else
           	{
           		httpstr = EntityUtils.toString(FHttpResponse.getEntity(),"GB2312");
           	}
        }
        else
        {
        	// Any status other than 200 yields the literal "error" without reading the body, so
        	// callers compare against that string.
        	httpstr = "error";
        }        
	}
}
