/*
 * Start screen that shows a splash layout chosen by screen orientation, then after three seconds
 * starts MainActivity with fromsplash=1 and finishes itself, logging the start and end to
 * androidlog.txt through FileUtil. It also offers private-file read and write helpers, and a
 * nested thread that fetches XML from the configured message server and writes it to aaa.xml.
 */
package com.solrotia.gwtclient.GwtClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.solrotia.gwtclient.R;
import com.solrotia.gwtclient.util.FileUtil;
import com.solrotia.gwtclient.util.PreferanceUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EncodingUtils;

public class splash extends Activity {         
	/* 欢迎界面显示时间*/
   private final int SPLASH_DISPLAY_LENGHT = 3000; 
   String response;
   String reads=null;
   HttpGetClass http=null;  
   private static final String TAG = "FreeRDP.Splash";    
   static Context context;   

   /**
    * Sizes the buffer from available() and reads the file in one call; any exception yields an
    * empty string.
    */
   public String readFileData(String fileName){
		String res="";
		try{
		FileInputStream fin = openFileInput(fileName);
		int length = fin.available();
		byte [] buffer = new byte[length];
		fin.read(buffer);
		res = EncodingUtils.getString(buffer, "UTF-8");
		fin.close();
		}
		catch(Exception e){
		e.printStackTrace();
		}
		return res;
		}

	public void writeFileData(String fileName,String message){
		// MODE_PRIVATE replaces any earlier content; the bytes use the platform default charset,
		// and try-with-resources closes the stream.
		try(FileOutputStream fout = openFileOutput(fileName,MODE_PRIVATE)){
		byte [] bytes = message.getBytes();
		fout.write(bytes);
		}
		catch(Exception e){
		e.printStackTrace();
		}
		}
   
   
   
   @Override
   public void onCreate(Bundle savedInstanceState) { 
	   // Must come before setContentView, which is why it precedes super.onCreate and the layout
	   // choice.
	   requestWindowFeature(Window.FEATURE_NO_TITLE);
	   super.onCreate(savedInstanceState);
	   int paddingOritation=getResources().getConfiguration().orientation; 
	   if(paddingOritation==Configuration.ORIENTATION_PORTRAIT)
          setContentView(R.layout.ruiyousplash1);
	   else
	 	   setContentView(R.layout.ruiyousplash); 
     
 
     
   // Runs on the main thread after SPLASH_DISPLAY_LENGHT milliseconds.
   new Handler().postDelayed(new Runnable(){           
        @Override            
        public void run() { 
        	int splashend=1;
        	FileUtil fileUtil = new FileUtil(splash.this);
        	fileUtil.saveToSDCard("androidlog.txt", "splash start\r\n");
            Intent mainIntent = new Intent(splash.this,MainActivity.class);  
            mainIntent.putExtra("fromsplash", splashend);
            splash.this.startActivity(mainIntent);  
            splash.this.finish();  
            fileUtil.saveToSDCard("androidlog.txt", "splash end\r\n");
        }     
     }, SPLASH_DISPLAY_LENGHT);     
   }
            class    MyThread   extends   Thread{  
            	                 
                  @Override             
        public   void   run() { 
                	     	
                	
                	// The request URL is the stored message server address followed by the getxml
                	// query for the Android platform.
                	String url=PreferanceUtil.getMessageServer(splash.this)+"/index.php?cmd=getxml&MID=0&Platform=Android";
        			 http = new HttpGetClass(url);		         	
        	         try {
        			    	http.Execute();
        			     } catch (ClientProtocolException e2) {
        			     } catch (IOException e2) {
        					}
        			 response=http.gethttpstr();
        			 Log.d(TAG,"response received");
        			 
        			
        			splash.context = splash.this;
        		    try {
        				// Creates the file before writing and returns without writing if this
        				// fails; writeFileData then reopens it and stores the reply.
        				splash.context.openFileOutput("aaa.xml", Context.MODE_WORLD_READABLE).close();
        					} catch (IOException e1) {
        				    Log.e("FileNotFoundException","can't create FileOutputStream");
        				    return;
        					}
        			     	
        			    writeFileData("aaa.xml",response);   	
        			   		 
                	}
        			
                  
                  }
    
    }
