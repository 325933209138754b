/*
 * Application object for the whole process. In onCreate it publishes itself as a static singleton
 * and initialises the network helper. It also keeps every activity that registers through
 * addActivity, so that exit can finish them all and empty the list.
 */
package com.evterex.tee.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.evterex.tee.utils.NetUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * The app's Application: initialises the backend when the app starts and keeps the open
 * activities, so that exit can close them all.
 */
public class ExitApplication extends Application {
	/**
	 * Assigned in onCreate, which runs before any activity is created, so activities that call
	 * getInstance receive a non-null value.
	 */
	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static ExitApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		NetUtil.getInstance().init(this, null);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit(Context context) {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// The list is emptied after every activity is finished, so activities opened later
		// register into an empty list.
		activityList.clear();
	}
}
