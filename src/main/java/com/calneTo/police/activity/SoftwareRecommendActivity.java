/*
 * Shows a remote recommendation page in a WebView with JavaScript enabled. Links on the same host
 * as the start page load inside the view. Other links are handed to the system as ACTION_VIEW
 * intents. allPageNum counts in-view navigations beyond the start page; it controls whether the
 * back image is visible and whether the back key steps back or opens the exit dialog.
 */
package com.calneTo.police.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.calneTo.police.R;
import com.calneTo.police.ads.AdsActivitySoftware;
import com.calneTo.police.utils.AppConstants;
import com.calneTo.police.utils.ExitDialog;

public class SoftwareRecommendActivity extends AdsActivitySoftware {
	
	private ImageView imgBackToSoftwarecommend;
	private WebView wbSoftwarerecommend;
	/**
	 * Number of same-host pages loaded on top of the start page; the back image is shown while
	 * this is above zero.
	 */
	private int allPageNum = 0;
	private String TAG = "SoftwareRecommendActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.softwarerecommend);
		findView();
		wbSoftwarerecommend.loadUrl("http://www.apps-site.example/ringtone/recommend/index.html");
		wbSoftwarerecommend.getSettings().setJavaScriptEnabled(true); // 可用JS 
		wbSoftwarerecommend.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				Log.v(TAG,"1 url = "+url);  
                Uri uriCurrent = Uri.parse(url);
                Uri uriHome = Uri.parse("http://www.apps-site.example/ringtone/recommend/index.html");
                // Hosts are compared case-insensitively. A URL without a host gives null, which
                // never equals the home host, so it is opened outside the app.
                if(uriHome.getHost().equalsIgnoreCase(uriCurrent.getHost())){
                	wbSoftwarerecommend.loadUrl(url);
                	// Each in-view load adds one step that the back image or back key later
                	// undoes.
                	allPageNum++;
                	imgBackToSoftwarecommend.setVisibility(View.VISIBLE);
                }else {
                    Log.v(TAG,"2 url = "+url);  
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);  
                    installIntent.setData(Uri.parse(url));  
                    try {
                    	startActivity(installIntent);   
                    } catch (ActivityNotFoundException e) {
                    	// no app on the device opens this link: stay on the page
                    }
				}
                // Returning true stops the WebView from loading the URL itself; same-host pages
                // were already loaded explicitly above.
                return true; 
            }
		});
		setLinster();
	}

	private void findView(){
		wbSoftwarerecommend = findViewById(R.id.wbSoftwarerecommend);
		imgBackToSoftwarecommend = findViewById(R.id.imgBackToSoftwarecommend);
	}
	
	private void setLinster() {
		imgBackToSoftwarecommend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps back only when the WebView has history, and hides the image once the count
				// returns to zero.
				if (wbSoftwarerecommend.canGoBack()) {  
					wbSoftwarerecommend.goBack();
					allPageNum--;
					if(allPageNum == 0){
						imgBackToSoftwarecommend.setVisibility(View.INVISIBLE);
					}
                }  
			}
		});
		
	}
	
	@Override
	protected void onPause() {
		// Records this activity in AppConstants.activityRunning.
		AppConstants.activityRunning = this;
		super.onPause();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no in-view pages loaded, back opens the exit dialog; otherwise it steps back
		// through the WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK && allPageNum == 0) {  
			new ExitDialog(this).showDialog();
		}else if (keyCode == KeyEvent.KEYCODE_BACK){
			if (wbSoftwarerecommend.canGoBack()) {  
				wbSoftwarerecommend.goBack();
				allPageNum--;
				if(allPageNum == 0){
					imgBackToSoftwarecommend.setVisibility(View.INVISIBLE);
				}
            } 
		}
		 // The back key is always consumed here; other keys go to the default handling.
		 return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
