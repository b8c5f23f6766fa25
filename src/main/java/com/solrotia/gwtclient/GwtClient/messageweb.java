package com.solrotia.gwtclient.GwtClient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

public class messageweb extends Activity {
	private WebView webview;
	@Override
	public void onCreate(Bundle savedInstanceState) {     
        super.onCreate(savedInstanceState);     
        Intent intent = getIntent();
        webview = new WebView(this);
        webview.getSettings().setJavaScriptEnabled(true);
        String Url = intent.getStringExtra("Weburl");
        Log.v(Url,"messageweb");
        webview.loadUrl(Url);
        setContentView(webview);
	}
}
