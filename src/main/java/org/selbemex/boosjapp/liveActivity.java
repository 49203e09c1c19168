/*
 * Shows a live page in a WebView, taking the title and the page address from static fields of
 * videoInfoU rather than from the intent. init sets the title and loads the page only when the
 * matching field is non-empty. onPause pauses the WebView and replaces its content with a tiny
 * document, and onResume loads the address again.
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import org.selbemex.vUtils.videoInfoU;

public class liveActivity extends Activity{
	private TextView nameText;
	private View backBtn;
	private String liveName;
	private String liveWebUrl;
	private WebView liveWeb;
	
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_l);
		intent = getIntent();
		init();
	}
	private void init(){
		backBtn = findViewById(R.id.titleBar);
		nameText = (TextView)findViewById(R.id.nameText);
		backBtn.setOnClickListener(clickBtn);
		liveName = videoInfoU.liveName;
		// An empty name keeps the layout's own title; both fields must be non-null, since equals
		// is called on them.
		if(!liveName.equals("")){
			nameText.setText(liveName);
		}
		liveWeb = (WebView)findViewById(R.id.liveWeb);
		liveWebUrl = videoInfoU.liveWeb;
		if(!liveWebUrl.equals("")){
			liveWeb.setWebChromeClient(new WebChromeClient());
			// Drops any JavaScript bridge object of that name before scripts are enabled, so the
			// loaded page cannot reach it.
			liveWeb.removeJavascriptInterface("searchBoxJavaBridge_");
			WebSettings settings = liveWeb.getSettings();
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			settings.setJavaScriptEnabled(true);
			liveWeb.loadUrl(videoInfoU.liveWeb);
		}
	}
	private View.OnClickListener clickBtn = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			switch(v.getId()){
			case R.id.titleBar:
				finish();
				break;
			}
		
		}
	};
	@Override
	protected void onPause(){
		try{
			// Called through reflection with all errors swallowed, so super.onPause still runs;
			// loading an empty snippet afterwards stops the live page from playing in the
			// background.
			liveWeb.getClass().getMethod("onPause").invoke(liveWeb);
			liveWeb.loadData("<a></a>", "text/html", "utf-8");
		}catch(Exception e){}
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		try{
			// Also called through reflection, with errors ignored. The live page is loaded again in
			// place of the tiny document that onPause loaded.
			liveWeb.getClass().getMethod("onResume").invoke(liveWeb);
			if(!liveWebUrl.equals("")){
				liveWeb.loadUrl(liveWebUrl);
			}
		}catch(Exception e){}
		super.onResume();
	}
}
