package com.solrotia.gwtclient.GwtClient;

import android.app.Application;

public class myapp extends Application {
private String data;

public String getdata() {
	return data;
}

public void setdata(String data) {
	this.data = data;
} 
}
