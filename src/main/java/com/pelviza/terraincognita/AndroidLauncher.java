/*
 * Hosts the libGDX game in a fullscreen Android activity and overlays AdMob banner and
 * interstitial ads on top of it. onCreate builds a RelativeLayout, adds the game view, creates
 * both ads through AddAdMob, and only then sets the layout as content. Game code reaches the
 * activity through IActivityRequestHandler and showInter, and those calls only post messages to a
 * Handler, which changes the banner's visibility or shows the interstitial. The banner is paused,
 * resumed and destroyed along with the activity.
 */
package com.pelviza.terraincognita;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AndroidLauncher extends AndroidApplication implements OnClickListener, IActivityRequestHandler {

	protected View gameView;

	private InterstitialAd inter;
	AdView adMob;
	RelativeLayout.LayoutParams adParams;
	AdRequest request;
	int W,H;

	public void openURL(String url) {
		Uri marketUri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
		startActivity(intent);            
    }
	RelativeLayout layout;
	
	/**
	 * The adMob field used by onPause, onResume and onDestroy is only created here, through
	 * AddAdMob.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layout = new RelativeLayout(this);

		// Make the application fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// Starts the game
		gameView = initializeForView(new TerraIncognita(this));
		layout.addView(gameView);
		AddAdMob();
		// The content is set last because requestWindowFeature, called above, is rejected once
		// content has been added.
		setContentView(layout);

	}

	public void AddAdMob()
	{
		
		 // WRAP_CONTENT lets the banner keep its own size, and the rules below pin it at the
		 // bottom centre over the game view.
		 int w =RelativeLayout.LayoutParams.WRAP_CONTENT;
	     int h =RelativeLayout.LayoutParams.WRAP_CONTENT;
	     
	     
	     adParams = new  RelativeLayout.LayoutParams(w, h);
	     adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	     adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	     	     
		// One request object is shared by the banner, the first interstitial load and every later
		// interstitial reload.
		request = new AdRequest.Builder().build();
		
		adMob = new AdView(this);
		adMob.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
		adMob.setAdSize(AdSize.BANNER);
		adMob.loadAd(request);
		adMob.setAdListener(new AdListener() {
			public void onAdLoaded() {
				// Re-attach the banner with its bottom-centered layout once it has loaded
				layout.removeView(adMob);
				layout.addView(adMob, adParams);
			};
			public void onAdFailedToLoad(int errorCode) {
			};
		});
		
		inter = new InterstitialAd(this);
		  inter.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
		inter.loadAd(request);
		inter.setAdListener(new AdListener() {
			public void onAdClosed() {
			};
			
		});
	}

	public void AddLeadBolt()
	{
	}
	
	public void log(String str)
	{
		Gdx.app.log("",str);
	}
	public void log(int i)
	{
		Gdx.app.log("",Integer.toString(i));
	}
	public void log(float f)
	{
		Gdx.app.log("",Float.toString(f));
	}
		
	@Override
	public void onPause()
	{
		adMob.pause();
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		adMob.resume();
	}
	
	@Override
	public void onDestroy()
	{
	  adMob.destroy();
	  super.onDestroy();
	}
	/**
	 * These are message codes for the handler below, and are read from msg.what.
	 */
	final private int HIDE_ADS = 0;
	final private int SHOW_ADS = 1;
	final private int SHOW_INTER = 2;
	
	// Ad visibility changes are posted here so they run on the UI thread
	protected Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	switch(msg.what) {
	case HIDE_ADS: {
	    adMob.setVisibility(View.GONE);
	    break;
	}
	case SHOW_ADS: {
	    adMob.setVisibility(View.VISIBLE);
	    break;
	}
	case SHOW_INTER: {
	    // If no interstitial has finished loading, nothing is shown, but a new load is still
	    // requested.
	    if (inter.isLoaded()) 
	    {
	        inter.show();
	    }
	   
	    // The reload always runs, so a later showInter call can find an ad ready.
	    inter.loadAd(request);
	    break;
	}
	}
	}
	};

	public void showInter()
	{
	handler.sendEmptyMessage(SHOW_INTER);
	}

	@Override
	public void ShowAds(boolean Show) {
	// Passing false posts HIDE_ADS, and View.GONE also frees the space the banner took in the
	// layout.
	handler.sendEmptyMessage(Show ? SHOW_ADS : HIDE_ADS);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onClick(View v) {

	}

	}
