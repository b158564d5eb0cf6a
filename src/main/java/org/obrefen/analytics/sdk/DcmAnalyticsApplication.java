/*
 * Holds fixed tracking settings for the app and builds one shared DcmTracker from them the first
 * time getTracker is called, then returns that same instance on later calls.
 */
package org.obrefen.analytics.sdk;

import android.app.Application;

import com.melvovio.kaigaidpoint.log.DcmLog;

import java.net.MalformedURLException;
import java.util.Locale;

public class DcmAnalyticsApplication extends Application {

	// アプリから設定必須
	// サイトID
	private final int daSiteid = 9;
	// DA接続基幹URL
	private final String daUrl = "https://dev.tracker.example/track/auth/spReceive/";
	private final String daSyncUrl = "https://sync.tracker.example/track/sy/";
	private final String authMethod = "gx";
	private final boolean dcmTrackLogFlg = true;
	
    DcmTracker dcmTracker;
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Synchronized so that concurrent first calls build only one tracker.
     */
    public synchronized DcmTracker getTracker() {
        if (dcmTracker != null) {
        	return dcmTracker;
        }
        // The static log flag is set before the tracker is constructed.
        DcmTracker.dcmTrackLogFlg = getDcmTrackLogFlg();
        
        // An empty URL only logs an error; construction is still attempted.
        if(getTrackerUrl().equals("") || getDaSyncUrl().equals("")) {
        	String logTagName = DcmTracker.class.getName().toUpperCase(Locale.ENGLISH);
        	DcmLog.error(logTagName,"URLを設定してください");
        }
        
        try {
			dcmTracker = new DcmTracker(getTrackerUrl());
			dcmTracker.setAuthMethod(getAuthMethod());
        } catch (MalformedURLException e) {
        	// The field stays null here, so the next call retries construction.
        	return null;
		}
        return dcmTracker;
    }
    
    
    public String getTrackerUrl() {
    	return daUrl;
    }
    
    
    public String getDaSyncUrl() {
    	return daSyncUrl;
    }
    
    public String getAuthMethod() {
    	return authMethod;
    }
    
    public Integer getSiteId() {
    	return daSiteid;
    }
    
	public String getApplicationUrl() {
		return "http://" + this.getPackageName();
	}
	
	public boolean getDcmTrackLogFlg() {
		return dcmTrackLogFlg;
	}
}
