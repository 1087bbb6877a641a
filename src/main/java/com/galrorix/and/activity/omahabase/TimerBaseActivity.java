package com.galrorix.and.activity.omahabase;

import com.galrorix.and.timer.database.TimerDatabaseManager;

/**
 * Base of the timer screens: one {@link TimerDatabaseManager} for the activity, whose calls are
 * cancelled when the activity goes.
 */
public abstract class TimerBaseActivity extends OmahaBaseActivity {

	private final TimerDatabaseManager mTimerDatabaseManager = TimerDatabaseManager.newInstance();

	public TimerDatabaseManager getTimerDatabaseManager() {
		return mTimerDatabaseManager;
	}

	@Override
	protected void doDestroy() {
		super.doDestroy();
		mTimerDatabaseManager.cancelAllCalls();
	}
}
