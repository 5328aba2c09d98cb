/*
 * Application subclass that configures the Batch SDK at startup and provides a single, lazily
 * created analytics Tracker shared across the app.
 */
package com.norvera.hercule.tools;

import android.app.Application;

import com.batch.android.Batch;
import com.batch.android.Config;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.norvera.hercule.R;

/** 
 * Provide methods about the application.
 */

public class HerculeApplication extends Application 
{
	

  	private Tracker tracker;



	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 * @return tracker
	 */
  	public synchronized Tracker getTracker() 
  	{
		// Because the method is synchronized, concurrent first calls create only one tracker,
		// built from the hercule_tracker XML with advertising id collection enabled.
		if (tracker == null) 
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(R.xml.hercule_tracker);
			tracker.enableAdvertisingIdCollection(true);
		}
    return tracker;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		// Batch is configured in onCreate so that it is set before any activity or receiver runs.
		Batch.Push.setGCMSenderId("YOUR_GCM_SENDER_ID");
		Batch.setConfig(new Config("YOUR_BATCH_API_KEY"));
	}

}
