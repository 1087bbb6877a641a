/*
 * Builds cooking timers from remote database rows, keeps them as JSON in shared preferences, and
 * drives their step alarms. A timer is made asynchronously: a minimize request finds the timer
 * row, then a second request loads its cooking steps (and, for weighted timers, the formulas), and
 * only then does the ITimerCreatedListener get the finished timer. The static methods are the
 * public entry points: each reads the whole stored map of timers, changes one timer and writes the
 * map back, so instance state persists only through saveTimer or saveTimers. A separate preference
 * holds the unique ids of the active timers and another holds how many of them have finished.
 * Starting and pausing convert the logged time into absolute or relative start times for each step
 * and schedule or cancel alarms through AlarmManagerBroadcastReceiver.
 */
package com.galrorix.and.timer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galrorix.and.timer.database.TimerApiRequest;
import com.galrorix.and.timer.database.TimerDatabaseManager;
import com.galrorix.and.timer.database.model.getRow.MTimer;
import com.galrorix.and.timer.database.model.getRows.MCookingStepsRow;
import com.galrorix.and.timer.database.model.getRows.MFormulaRow;
import com.galrorix.and.timer.database.model.getRows.MGetRowsResponse;
import com.galrorix.and.timer.database.model.minimize.MApiResponseMinimize;
import com.galrorix.and.util.AlarmManagerBroadcastReceiver;
import com.galrorix.and.util.AppUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

import utils.BBUtils;
import utils.GsonUtils;

/**
 * Instances are serialized to JSON with Gson, so every non-static field below is what gets stored
 * and restored between calls.
 */
public class Timer implements Serializable {

	
	/**
	 * Request ids key the responses held by one TimerDatabaseManager, which are read back through
	 * getApiResponse with the same id.
	 */
	private static final int REQUEST_ID_TIMER = 0;
	private static final int REQUEST_ID_STEPS = 1;
	private static final int REQUEST_ID_MINIMIZE = 2;
	private static final int REQUEST_ID_FORMULAS = 3;
	
	//shared preferences keys
	private static final String PREF_TIMERS_JSON = "com.galrorix.and.PREF_TIMERS_JSON";
	/**
	 * Holds a JSON array of the unique ids of the active timers, in the order passed to activate.
	 */
	public static final String PREF_ACTIVE_TIMERS_JSON = "com.galrorix.and.PREF_ACTIVE_TIMERS_JSON";
	/**
	 * Counts active timers that have reached their end; areAllActiveTimersComplete compares it
	 * with the number of active ids.
	 */
	private static final String PREF_ACTIVE_FINISHED_TIMERS_COUNT = "com.galrorix.and.PREF_ACTIVE_FINISHED_TIMERS_COUNT";
	
	//states used for keeping track of state of timer
	public static final int TIMER_STATE_RUNNING = 0;
	public static final int TIMER_STATE_PAUSED = 1;
	public static final int TIMER_STATE_INITIALIZED = 2;
	public static final int TIMER_STATE_FINISHED = 3;
	
	//keeping track of multiple active timers
	public static final int START_TOGETHER = 0;
	public static final int END_TOGETHER = 1;
	
	//static values that will be added to step array before first step
	public static final int STEP_WAITING_ID = -1;
	/**
	 * Length of the waiting step placed at index 0 of every configured timer; reset restores the
	 * waiting step to this length.
	 */
	public static final int STEP_WAITING_DURATION_SECONDS = 15;
	
	//marker values for fields that have not been set yet
	public static final int FIELD_START_TIMER_INITIALIZED = -1;
	/**
	 * Both markers are -1, a value neither a real epoch time nor a real weight can take.
	 */
	public static final int FIELD_WEIGHT_IN_OUNCES_INITIALIZED = -1;
	
	/**
	 * Source retention means the annotation only marks int fields and returns for tooling and is
	 * dropped from the compiled class.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@interface TimerState {}
	/**
	 * Epoch millis of the first start; start sets it only while it still holds the marker, so
	 * resuming after a pause keeps it.
	 */
	private long mStartTime = FIELD_START_TIMER_INITIALIZED;
	/**
	 * Sum of all step durations, including the waiting step and any padding added to it.
	 */
	private int mDurationSeconds;
	/**
	 * Creation time in millis, used as the key in the stored timer map and in the active id list.
	 */
	private long mUniqueId;
	/**
	 * Epoch millis when the current state began; it is -1 until the first start.
	 */
	private long mStateStartTimeMillis;
	/**
	 * Milliseconds spent running in earlier running intervals, added to on each pause and cleared
	 * by reset.
	 */
	private int mTimeLoggedExcludingTimeSpentInCurrentRunningStateMillis;
	/**
	 * Filled from a matching formula row; it stays 0 when no row matches.
	 */
	private int mWeightDependentStepDurationSeconds;
	private int mTimerTableRowId;
	@TimerState
	private int mState;
	private String mMeat;
	private String mThickness;
	private String mDoneness;
	private String mTemperature;
	private String mMethod;
	private String mInstructions;
	private String mPreCookingInstructions;
	/**
	 * Stays -1 for timers made without a weight; the notification text leaves out a weight of -1
	 * or 0.
	 */
	private int mWeightInOunces = FIELD_WEIGHT_IN_OUNCES_INITIALIZED;
	/**
	 * Once configured, index 0 holds the waiting step and the remaining entries follow the order
	 * of the step rows.
	 */
	private List<Step> mSteps = new ArrayList<>();
	
	
	/**
	 * Gives Gson a no-argument constructor to use when it reads timers back from JSON.
	 */
	private Timer() {
	}
	
	/**
	 * Issues the minimize request for the given ids; its completion issues the steps request, and
	 * the steps completion configures the steps and calls back.
	 */
	Timer(Context context, int meat, int method, int thickness, int doneness, final ITimerCreatedListener callback) {
		final TimerDatabaseManager timerDatabaseManager = TimerDatabaseManager.newInstance();
		
		final TimerApiRequest minimizeRequest = new TimerApiRequest.Builder()
				.minimizeTimer(REQUEST_ID_MINIMIZE, meat, method, thickness, doneness)
				.build();
		
		timerDatabaseManager.executeRequest(context, minimizeRequest, new TimerApiRequest.IOnTimerRequestsCompleteListener() {

			@Override
			public void onRequestsComplete() {
				// When the minimize response is null, no steps request is made and the callback is
				// never called.
				if (timerDatabaseManager.getApiResponse(REQUEST_ID_MINIMIZE) != null) {
					MTimer minimizeResult = (MTimer) ((MApiResponseMinimize) timerDatabaseManager.getApiResponse(REQUEST_ID_MINIMIZE)).getResult();
					
					// The steps are looked up by the id of the timer row the minimize request
					// returned.
					final TimerApiRequest stepsRequest = new TimerApiRequest.Builder()
							.cookingSteps(REQUEST_ID_STEPS, String.valueOf(minimizeResult.getId()))
							.build();
					timerDatabaseManager.executeRequest(context, stepsRequest, new TimerApiRequest.IOnTimerRequestsCompleteListener() {

						@Override
						public void onRequestsComplete() {
							configureStepsForTimerWithoutWeightDependency(context, Timer.this, ((MGetRowsResponse<MCookingStepsRow>)timerDatabaseManager.getApiResponse(REQUEST_ID_STEPS)));
							callback.onTimerCreated(Timer.this);
						}

						@Override
						public void onRequestComplete(int requestId) {
						}
						
					});
					
					// These fields are assigned after the steps request has been issued, from the
					// same minimize result.
					mTimerTableRowId = minimizeResult.getId();
					mMeat = minimizeResult.getMeat().getRemoteData().getName();
					mInstructions = minimizeResult.getInstructions().getRemoteData().getInstructions();
					mPreCookingInstructions = minimizeResult.getPreCookingInstructions();
					// Thickness, doneness and method may be absent; their fields then stay null,
					// and recalculateStepTimes skips empty values when it builds notification
					// text.
					if (minimizeResult.getThickness() != null) {
						mThickness = minimizeResult.getThickness().getRemoteData().getThickness();
					}
					if (minimizeResult.getDoneness() != null) {
						mDoneness = minimizeResult.getDoneness().getRemoteData().getDoneness();
						mTemperature = minimizeResult.getDoneness().getRemoteData().getTemperatureRange();
					}
					if (minimizeResult.getMethod() != null) {
						mMethod = minimizeResult.getMethod().getRemoteData().getMethod();
					}
					
					
				}
				
			}

			@Override
			public void onRequestComplete(int requestId) {
			}
		});
		
		// These run at the end of the constructor; mStateStartTimeMillis takes the -1 marker
		// because mStartTime has not been set yet.
		mUniqueId = System.currentTimeMillis();
		mState = TIMER_STATE_INITIALIZED;
		mStateStartTimeMillis = mStartTime;
	}
	
	/**
	 * Weighted variant: the steps request also fetches formulas, and the step with no fixed
	 * duration gets a length computed from the weight.
	 */
	Timer(final Context context, final Map<String, Integer> filters, int weightInOunces, ITimerCreatedListener callback) {
		final TimerDatabaseManager timerDatabaseManager = TimerDatabaseManager.newInstance();
		// Stored before any request so the formula handler and the notification text can use it.
		mWeightInOunces = weightInOunces;
		TimerApiRequest timerRequest = new TimerApiRequest.Builder()
				.minimize(REQUEST_ID_MINIMIZE, TimerDatabaseManager.TIMER_DATABASE_ID_TIMERS, filters)
				.build();
		
		timerDatabaseManager.executeRequest(context, timerRequest, new TimerApiRequest.IOnTimerRequestsCompleteListener() {

			@Override
			public void onRequestsComplete() {
				if (timerDatabaseManager.getApiResponse(REQUEST_ID_MINIMIZE) != null) {
					MTimer minimizeResult = (MTimer) ((MApiResponseMinimize) timerDatabaseManager.getApiResponse(REQUEST_ID_MINIMIZE)).getResult();
					
					// Formulas are fetched by meat only; method, doneness and weight are matched
					// locally against each row.
					final Map<String, String> formulaFilters = new HashMap<>();
					formulaFilters.put("meat", String.valueOf(filters.get("meat")));
					final Map<String, String> formulaQuery = new HashMap<>();
					formulaQuery.put("limit", TimerDatabaseManager.LIMIT_MAX);
					final TimerApiRequest stepsRequest = new TimerApiRequest.Builder()
							.cookingSteps(REQUEST_ID_STEPS, String.valueOf(minimizeResult.getId()))
							.getRows(REQUEST_ID_FORMULAS, TimerDatabaseManager.TIMER_DATABASE_ID_FORMULAS, formulaFilters, formulaQuery)
							.build();
					
					timerDatabaseManager.executeRequest(context, stepsRequest, new TimerApiRequest.IOnTimerRequestsCompleteAdapter() {

						@Override
						public void onRequestComplete(int requestId) {
							// Only the formulas response is handled here; the steps response is
							// read once all requests are complete.
							if (requestId == REQUEST_ID_FORMULAS) {
								MGetRowsResponse<MFormulaRow> formulaResponse = (MGetRowsResponse<MFormulaRow>) timerDatabaseManager.getApiResponse(requestId);
								// A filter that is missing is treated as id 0, so only rows whose
								// method or doneness id is 0 can match it.
								int methodId = filters.containsKey("method") ? filters.get("method") : 0;
								int donenessId = filters.containsKey("doneness") ? filters.get("doneness") : 0;

								// The first row matching both ids whose weight range includes the
								// weight wins; the bounds are inclusive on both ends.
								for (MFormulaRow row : formulaResponse.getRows()) {
									if (row.getMethodRemoteValueId() == methodId 
										&& row.getDonenessRemoteValueId() == donenessId 
										&& row.getWeightMinOz() <= weightInOunces 
										&& row.getWeightMaxOz() >= weightInOunces) {
										
										// Ounces become pounds, times minutes per pound, times 60;
										// for example 32 oz at 10 minutes per pound gives 2 × 10 ×
										// 60 = 1200 s, truncated to an int.
										mWeightDependentStepDurationSeconds = (int) (weightInOunces / 16.0F * row.getMinsPerLb() * 60.0F);
										break;
									}
								}
							}
						}

						@Override
						public void onRequestsComplete() {
							super.onRequestsComplete();
							// Uses whatever mWeightDependentStepDurationSeconds the formula
							// handler stored by now, 0 if no row matched.
							configureStepsForTimerWithWeightDependency(context, Timer.this, ((MGetRowsResponse<MCookingStepsRow>)timerDatabaseManager.getApiResponse(REQUEST_ID_STEPS)));
							callback.onTimerCreated(Timer.this);
						}
						
					});
										
					mTimerTableRowId = minimizeResult.getId();
					mMeat = minimizeResult.getMeat().getRemoteData().getName();
					mInstructions = minimizeResult.getInstructions().getRemoteData().getInstructions();
					mPreCookingInstructions = minimizeResult.getPreCookingInstructions();
					if (minimizeResult.getThickness() != null) {
						mThickness = minimizeResult.getThickness().getRemoteData().getThickness();
					}
					if (minimizeResult.getDoneness() != null) {
						mDoneness = minimizeResult.getDoneness().getRemoteData().getDoneness();
						mTemperature = minimizeResult.getDoneness().getRemoteData().getTemperatureRange();
					}
					if (minimizeResult.getMethod() != null) {
						mMethod = minimizeResult.getMethod().getRemoteData().getMethod();
					}
					
					
				}
				
			}

			@Override
			public void onRequestComplete(int requestId) {
			}
		});

		mUniqueId = System.currentTimeMillis();
		mState = TIMER_STATE_INITIALIZED;
		mStateStartTimeMillis = mStartTime;
	}
	
	/**
	 * Returns true if there is at least one active timer.
	 * <p/>
	 * Usage:
	 * <br/>
	 * <code>
	 * if (Timer.areTimersActive(context)) { //DO SOMETHING IF TIMERS ARE ACTIVE }
	 * </code>
	 * @return
	 */
	public static boolean areTimersActive(Context context) {
		// Reads the active id list fresh from preferences; an absent key gives an empty list and
		// so false.
		return !getListOfActiveTimerUniqueIds(context).isEmpty();
	}
	

	/**
	 * Adds a waiting step followed by every cooking step of the response, using their durations as they are.
	 * 
	 * @param context
	 * @param timer
	 * @param stepRowResponse
	 */
	private static void configureStepsForTimerWithoutWeightDependency(Context context, Timer timer, MGetRowsResponse<MCookingStepsRow> stepRowResponse) {
		//waiting step before step 1, titled like the first step
		Step step = new Step();
		// The waiting step uses id -1 so it cannot be taken for a step row.
		step.setId(STEP_WAITING_ID);
		step.setDurationSeconds(context, STEP_WAITING_DURATION_SECONDS);
		
		// With a null or empty response the timer gets no steps at all and a duration of 0, not
		// even the waiting step.
		if (stepRowResponse != null && stepRowResponse.hasRows()) {
			MCookingStepsRow row = stepRowResponse.getRows().get(0);
			if (row != null) {
				step.setTitle(row.getTitle());
			}
			timer.mDurationSeconds += STEP_WAITING_DURATION_SECONDS;
			timer.mSteps.add(step);
			
			// For example, rows of 120 s and 300 s give three steps and a duration of 15 + 120 +
			// 300 = 435 s.
			for (MCookingStepsRow rowIter : stepRowResponse.getRows()) {
				timer.mDurationSeconds += rowIter.getDurationSeconds();
				timer.mSteps.add(new Step(rowIter));
			}
		}
		
	}

	
	/**
	 * Like the unweighted variant, except that the first row with a zero duration takes the
	 * duration computed from the weight.
	 */
	private static void configureStepsForTimerWithWeightDependency(Context context, Timer timer, MGetRowsResponse<MCookingStepsRow> stepRowResponse) {
		//waiting step before step 1, titled like the first step
		Step step = new Step();
		step.setId(STEP_WAITING_ID);
		step.setDurationSeconds(context, STEP_WAITING_DURATION_SECONDS);
		
		if (stepRowResponse != null && stepRowResponse.hasRows()) {
			List<MCookingStepsRow> stepRows = stepRowResponse.getRows();
			MCookingStepsRow row = stepRows.get(0);
			if (row != null) {
				step.setTitle(row.getTitle());
			}
			timer.mDurationSeconds += STEP_WAITING_DURATION_SECONDS;
			timer.mSteps.add(step);
			
			//the first step without a duration gets the weight dependent duration
			boolean weightDependentStepAdded = false;
			for (MCookingStepsRow rowIter : stepRowResponse.getRows()) {
				// Only the first zero-duration row is replaced; later zero rows keep 0. For
				// example, rows of 0 s and 300 s with a weight duration of 1200 s give 15 + 1200 +
				// 300 = 1515 s.
				if (!weightDependentStepAdded && rowIter.getDurationSeconds() == 0) {
					timer.mDurationSeconds += timer.mWeightDependentStepDurationSeconds;
					timer.mSteps.add(new Step(context, rowIter, timer.mWeightDependentStepDurationSeconds));
					weightDependentStepAdded = true;
					continue;
				}
				
				timer.mDurationSeconds += rowIter.getDurationSeconds();
				timer.mSteps.add(new Step(rowIter));
			}
		}

	}

	
	public long getUniqueId() {
		return mUniqueId;
	}
	
	/**
	 * Returns -1 until the timer has been started, and again after a reset.
	 */
	public long getStartTime() {
		return mStartTime;
	}
	
	private void setStartTime(long startTime) {
		mStartTime = startTime;
	}
	
	private void setStateStartTimeMillis(long stateStartTimeMillis) {
		mStateStartTimeMillis = stateStartTimeMillis;
	}
	
	private void setState(int state) {
		mState = state;
	}
	
	private void setUniqueId(long uniqueId) {
		mUniqueId = uniqueId;
	}
	
	public int getTimerTableRowId() {
		return mTimerTableRowId;
	}
	
	private void start(Context context) {
		// A running timer is left as it runs: starting it again would restart its running
		// interval and set its alarms a second time.
		if (mState == TIMER_STATE_RUNNING) {
			return;
		}
		
		// One clock reading is used for both the start time and the state start, so they agree on
		// a first start.
		long currentTime = System.currentTimeMillis();
		if (getStartTime() == FIELD_START_TIMER_INITIALIZED) {
			setStartTime(currentTime);
		}
		
		// Marks the start of this running interval; pause adds the time since then to the logged
		// total.
		mStateStartTimeMillis = currentTime;
		
		mState = TIMER_STATE_RUNNING;
		
		// In the running state this assigns absolute start times to the steps and schedules alarms
		// for the future ones.
		recalculateStepTimes(context);
	}
	
	/**
	 * Each timer is started and saved one at a time through the static start; null entries come
	 * from active ids with no stored timer.
	 */
	public static void startActiveTimers(Context context) {
		for (Timer timer: getAllActiveAsList(context)) {
			if (timer != null) {
				start(context, timer);
			}
		}
	}
	
	/**
	 * Ends all timers together. A timer with the longest end time will stay as is, while the rest of the timers will have a delay added to them.
	 * 
	 * @param context
	 */
	public static void startActiveTimersSoThatTheyEndTogether(Context context) {
		// Keyed by unique id in active-list order; values can be null.
		LinkedHashMap<Long, Timer> activeTimers = getAllActive(context);
		long longestTimerDuration = 0;
		for (Map.Entry<Long, Timer> entry: activeTimers.entrySet()) {
			Timer t = entry.getValue();
			// Null entries come from active ids that have no stored timer, as in startActiveTimers.
			if (t != null && t.getDurationSeconds() > longestTimerDuration) {
				longestTimerDuration = t.getDurationSeconds();
			}
		}
		
		//lengthen timers with shorter duration so that all timers will end at the same time
		for (Map.Entry<Long, Timer> entry: activeTimers.entrySet()) {
			Timer t = entry.getValue();
			if (t != null && t.getDurationSeconds() < longestTimerDuration) {
				// The difference is added to the first step, which is the waiting step, and to the
				// timer's duration. For example, with durations of 600 s and 900 s, the shorter
				// timer's first step goes from 15 s to 315 s and its duration to 900 s.
				t.getSteps().get(0).setDurationSeconds(context, t.getSteps().get(0).getDurationSeconds() + (longestTimerDuration - t.getDurationSeconds()));
				t.mDurationSeconds = (int) longestTimerDuration;
			}
		}
		
		// The padded steps must be saved before startActiveTimers, because it reloads the timers
		// from preferences. They go into the stored timers, so the inactive ones stay.
		LinkedHashMap<Long, Timer> timers = getAll(context);
		// Active entries overwrite their stored versions by id, while timers not in the active
		// list are kept as loaded.
		timers.putAll(activeTimers);
		saveTimers(context, timers);
		
		// Starts from the saved, padded timers, so every timer ends at its start time plus the
		// longest duration.
		startActiveTimers(context);
	}
		
	/**
	 * Sets the state before reading the clock; recalculateStepTimes then cancels alarms and
	 * switches the steps to relative start times.
	 */
	private void pause(Context context) {
		mState = TIMER_STATE_PAUSED;
		
		long currentTime = System.currentTimeMillis();
		// For example, a running interval begun at 10,000 ms and paused at 70,000 ms adds 60,000
		// ms to the logged total.
		mTimeLoggedExcludingTimeSpentInCurrentRunningStateMillis += currentTime - mStateStartTimeMillis;
		
		recalculateStepTimes(context);
	}
	
	
	/**
	 * Keeps track of how many finished timers there are. Used for notifying user.
	 * 
	 * @param context
	 */
	@SuppressLint("ApplySharedPref")
	public static void timerFinished(Context context){
		// Reads, increments and writes back the count with a synchronous commit.
		int timersCount = getSharedPreferences(context).getInt(PREF_ACTIVE_FINISHED_TIMERS_COUNT, 0);
		getSharedPreferences(context).edit()
		.putInt(PREF_ACTIVE_FINISHED_TIMERS_COUNT, ++timersCount)
		.commit();
	}
	
	
	public static int getActiveFinishedTimersCount(Context context) {
		return getSharedPreferences(context).getInt(PREF_ACTIVE_FINISHED_TIMERS_COUNT, 0);
	}
	
	
	@SuppressLint("ApplySharedPref")
	public static void cancel(Context context, long uniqueId) {
		// A timer whose last step has come (no next step) was counted finished by the alarm
		// receiver, so cancelling it must take it off the finished count, or
		// areAllActiveTimersComplete would stop matching.
		if (get(context, uniqueId).getNextStep() == null) {//remove from finished count
			getSharedPreferences(context).edit()
			.putInt(PREF_ACTIVE_FINISHED_TIMERS_COUNT, getActiveFinishedTimersCount(context) - 1).commit();
		}
		
		// Reset runs first because it loads the timer by id and saves it back to the stored map.
		reset(context, uniqueId);

		deactivate(context, uniqueId);
	}
	
	
	@SuppressLint("ApplySharedPref")
	public static void cancelAllTimers(Context context) {
		// Clearing the count first matches removing every active timer below.
		getSharedPreferences(context).edit()
		.putInt(PREF_ACTIVE_FINISHED_TIMERS_COUNT, 0).commit();
		
		// Must run before deactivateAll, because resetAllActive finds the timers through the
		// active id list that deactivateAll removes.
		resetAllActive(context);
		
		deactivateAll(context);
	}
	
	
	private static void reset(Context context, long uniqueId) {
		Timer timer = get(context, uniqueId);
		
		// Index 0 is taken to be the waiting step placed there when the steps were configured; for
		// example, a 315 s waiting step on a 900 s timer brings the duration back to 600 s.
		Step waitingStep = timer.getSteps().get(0);
		// Resetting puts the waiting step back to 15 s, which drops any padding added by
		// startActiveTimersSoThatTheyEndTogether, from the step and from the duration.
		timer.mDurationSeconds -= waitingStep.getDurationSeconds() - STEP_WAITING_DURATION_SECONDS;
		waitingStep.setDurationSeconds(context, STEP_WAITING_DURATION_SECONDS);
		
		// All timing fields go back to their unset markers, so the next start behaves like a first
		// start.
		timer.setStartTime(FIELD_START_TIMER_INITIALIZED);
		timer.setStateStartTimeMillis(FIELD_START_TIMER_INITIALIZED);
		timer.mTimeLoggedExcludingTimeSpentInCurrentRunningStateMillis = 0;
		timer.setState(TIMER_STATE_INITIALIZED);

		
		saveTimer(context, timer);
	}
	
	
	/**
	 * Each reset loads and saves the whole stored map once per active id.
	 */
	private static void resetAllActive(Context context) {
		List<Long> uniqueIds = getListOfActiveTimerUniqueIds(context);
		for (long uniqueId: uniqueIds) {
			reset(context, uniqueId);
		}
	}
	
	/**
	 * Replaces the whole active list with the ids given; it does not add to the existing list.
	 */
	@SuppressLint("ApplySharedPref")
	public static void activate(Context context, List<Long> uniqueIds) {
		getSharedPreferences(context).edit()
		.putString(PREF_ACTIVE_TIMERS_JSON, GsonUtils.getGson().toJson(uniqueIds))
		.commit();
	}
	
	/**
	 * Boxes the primitive ids so they can be serialized as a list of longs.
	 */
	public static void activate(Context context, long[] uniqueIds) {
		activate(context, Arrays.asList(ArrayUtils.toObject(uniqueIds)));
	}
	
	
	/**
	 * A long argument cannot narrow to the index overload of remove, so it is boxed and
	 * remove(Object) removes the matching id; an id that is not present leaves the list unchanged.
	 */
	public static void deactivate(Context context, long uniqueId) {
		List<Long> uniqueIds = getListOfActiveTimerUniqueIds(context);
		uniqueIds.remove(uniqueId);
		activate(context, uniqueIds);
	}
	
	
	@SuppressLint("ApplySharedPref")
	private static void deactivateAll(Context context) {
		getSharedPreferences(context).edit()
		.putString(PREF_ACTIVE_TIMERS_JSON, null).commit();
	}
	
	@SuppressLint("ApplySharedPref")
	public static List<Long> getListOfActiveTimerUniqueIds(Context context) {
		// The list is parsed fresh on every call, so changes made to it persist only when passed
		// back to activate.
		return getSharedPreferences(context).contains(PREF_ACTIVE_TIMERS_JSON) ? GsonUtils.getGson().fromJson(getSharedPreferences(context).getString(PREF_ACTIVE_TIMERS_JSON, "[]"), new TypeToken<List<Long>>(){}.getType()) : new ArrayList<Long>();
	}

	
	/**
	 * With no active timers and a count of 0 this returns true.
	 */
	public static boolean areAllActiveTimersComplete(Context context) {
		return getListOfActiveTimerUniqueIds(context).size() == getActiveFinishedTimersCount(context);
	}
	
	
	/**
	 * A timer counts as complete when it is not among the active ids, which includes every case in
	 * which the list is empty.
	 */
	public static boolean isTimerComplete(Context context, long uniqueId) {
		List<Long> activeTimerUniqueIds = getListOfActiveTimerUniqueIds(context);
		return BBUtils.isEmpty(activeTimerUniqueIds) || !activeTimerUniqueIds.contains(uniqueId); //if there's no active timers, the current one we're checking on is complete
	}
	
	@TimerState
	public int getState() {
		return mState;
	}
	
	public int getTimeLoggedExcludingTimeSpentInCurrentRunningStateMillis() {
		return mTimeLoggedExcludingTimeSpentInCurrentRunningStateMillis;
	}
	
	public String getMeat() {
		return mMeat;
	}
	
	public String getThickness() {
		return mThickness;
	}
	
	public String getDoneness() {
		return mDoneness;
	}
	
	public String getTemperature() {
		return mTemperature;
	}
	
	
	public String getMethod() {
		return mMethod;
	}
	
	public int getDurationSeconds() {
		return mDurationSeconds;
	}
	
	/**
	 * For example, a duration of 435 s gives 435,000 ms.
	 */
	public int getTotalTimeMillis() {
		return mDurationSeconds * 1000;
	}
	
	public String getInstructions() {
		return mInstructions;
	}
	
	public int getWeightInOunces() {
		return mWeightInOunces;
	}
	
	public String getPreCookingInstructions() {
		return mPreCookingInstructions;
	}
	
	public long getTimeLoggedMillis() {
		return getTimeLoggedMillis(System.currentTimeMillis());
	}
	
	/**
	 * While running, the current interval is added; for example, 20,000 ms logged and a state
	 * start 5,000 ms before currentTime give 25,000 ms.
	 */
	public long getTimeLoggedMillis(long currentTime) {
		
		if ((mState == TIMER_STATE_RUNNING)) {
			return mTimeLoggedExcludingTimeSpentInCurrentRunningStateMillis + (currentTime - mStateStartTimeMillis);
		}
		
		return mTimeLoggedExcludingTimeSpentInCurrentRunningStateMillis;
	}
	
	
	public long getTimeRemainingMillis() {
		return getTimeRemainingMillis(System.currentTimeMillis());
	}
	
	
	/**
	 * Goes negative once the logged time passes the duration, since nothing clamps it.
	 */
	public long getTimeRemainingMillis(long currentTime) {
		
	    return getTotalTimeMillis() - getTimeLoggedMillis(currentTime);
	}
	
	
	/**
	 * Returns next step for timer, or null if there is none left.
	 * <li>If timer is running, the next step is the first step whose time to start has not passed yet.</li>
	 * <li>Otherwise, the next step is the first step that starts at or after the time logged so far.</li>
	 * 
	 * @return
	 */
	public Step getNextStep() {
		
		// When not running, start offsets are rebuilt from the step durations: with steps of 15,
		// 120 and 300 s and 100,000 ms logged, the offsets 0 and 15,000 are passed and the third
		// step, at offset 135,000, is returned.
		long currentTime = System.currentTimeMillis();
		
		if (getState() == TIMER_STATE_RUNNING) {
			for (int i = 0; i < getSteps().size(); i++) {
				
				// Uses the absolute start times set by recalculateStepTimes in the running state.
				if (getSteps().get(i).getTimeToStartStepMillis() >= currentTime) {
					return getSteps().get(i);
				}
			}
		}
		else {
			long relativeStepTime = 0;
			for (int i = 0; i < getSteps().size(); i++) {
				
				if (getTimeLoggedExcludingTimeSpentInCurrentRunningStateMillis() <= (relativeStepTime)) {
					return getSteps().get(i);
				}
				
				relativeStepTime += getSteps().get(i).getDurationMillis();

			}
		}
		
		return null;
		
	}
	
	/**
	 * Keeps each step's two timing fields consistent with the state: absolute start times with
	 * alarms while running, relative offsets otherwise.
	 */
	private void recalculateStepTimes(Context context) {
		long currentTime = System.currentTimeMillis();
		
		switch (mState) {
			case Timer.TIMER_STATE_RUNNING:
				int timeToNextStep = 0;
				int numberOfSteps = mSteps.size();
				for (int index = 0; index < numberOfSteps; index++) {
					Step s = mSteps.get(index);
					// For example, at 1,000,000 ms with 20,000 ms logged and steps of 15 s and 120
					// s, the starts are 980,000, 995,000 and 1,115,000 ms, and only the last one
					// is in the future.
					s.setTimeToStartStep((currentTime + timeToNextStep) - mTimeLoggedExcludingTimeSpentInCurrentRunningStateMillis);
					// -1 marks the relative time as unused while absolute times are in force.
					s.setRelativeStartTime(-1); 
					
					timeToNextStep += s.getDurationMillis();
					
					//build the notification text, one detail per line
					StringBuilder sb = new StringBuilder("");
					// The same text is rebuilt for each step from the meat, doneness, method,
					// thickness and weight that are present, one per line.
					if (!TextUtils.isEmpty(getMeat())) {
						sb.append(getMeat());
					}
					if (!TextUtils.isEmpty(getDoneness())) { //put newline only if !empty stringbuilder
						if (!BBUtils.isEmpty(sb)) {
							sb.append("\n"); 
						}
						sb.append(getDoneness());
					}
					if (!TextUtils.isEmpty(getMethod())) { //puts newline only if !empty stringbuilder
						if (!BBUtils.isEmpty(sb)) {sb.append("\n");}
						sb.append(getMethod());
					}
					if (!TextUtils.isEmpty(getThickness())) { //put newline only if !empty stringbuilder
						if (!BBUtils.isEmpty(sb)) {sb.append("\n");}
						sb.append(getThickness());
						
					}
					if (getWeightInOunces() != 0 && getWeightInOunces() != FIELD_WEIGHT_IN_OUNCES_INITIALIZED) { //puts newline only if !empty stringbuilder
						if (!BBUtils.isEmpty(sb)) {sb.append("\n");}
						sb.append(AppUtils.getWeightInLbs(context, getWeightInOunces()));
					}
					
					//set notifications for timer step if there is a time to do it at. the step that this is done on HAS TO HAVE A FUTURE START TIME.
					if (s.getTimeToStartStepMillis() > System.currentTimeMillis()) {
						// The last argument tells the receiver whether this alarm belongs to the
						// final step of the timer.
						AlarmManagerBroadcastReceiver.setSingularTimer(context, s.getTimeToStartStepMillis(), s.getTitle(), (!BBUtils.isEmpty(sb)) ? sb.toString() : "", getUniqueId(), index == (numberOfSteps - 1));
					}
					
				}
				
				break;
				
			//a paused timer drops its pending notifications, then is handled like an initialized one
			case Timer.TIMER_STATE_PAUSED:
				// Removes this timer's scheduled alarms, so none set during the last running
				// interval fire while it is paused.
				AlarmManagerBroadcastReceiver.cancelTimerNotificationsForSingularTimer(context, getUniqueId());
			case Timer.TIMER_STATE_INITIALIZED:
				
				int stepOffsetMillis = 0;
				for(Step s : mSteps) {
					s.setTimeToStartStep(FIELD_START_TIMER_INITIALIZED);
					//EXAMPLE (relative start time): Step 1: relative start time is 0, with 2 minute duration. 
					//Step 2's relative start time would be 2 min (start of when it should go). Step 3 relative start would be 2 min + (duration of step 2 in seconds * 1000 for millis).... etc etc etc etc
					s.setRelativeStartTime(stepOffsetMillis - mTimeLoggedExcludingTimeSpentInCurrentRunningStateMillis);
					
					// Offsets add up in millis, so with 20,000 ms logged, steps of 15 s and 120 s
					// get relative starts of -20,000 and -5,000 ms.
					stepOffsetMillis += s.getDurationMillis();
				}
				break;
		}
	}
	

	
	/**
	 * Returns the live list, so changes such as the padding in
	 * startActiveTimersSoThatTheyEndTogether affect this timer directly.
	 */
	public List<Step> getSteps() {
		return mSteps;
	}
	
	
	/**
	 * Stores the new timer before passing it to the caller's listener.
	 */
	public static void create(final Context context, int meat, int method, int thickness, int doneness, final ITimerCreatedListener onTimerCreatedListener) {
		new Timer(context, meat, method, thickness, doneness, new ITimerCreatedListener() {
			
			@Override
			public void onTimerCreated(Timer timer) {
				saveTimer(context, timer);
				onTimerCreatedListener.onTimerCreated(timer);
			}
		});
	}
	
	public static void create(final Context context, Map<String, Integer> filters, int weightInOunces, final ITimerCreatedListener onTimerCreatedListener) {
		new Timer(context, filters, weightInOunces, new ITimerCreatedListener() {
			
			@Override
			public void onTimerCreated(Timer timer) {
				saveTimer(context, timer);
				onTimerCreatedListener.onTimerCreated(timer);
			}
		});
	}
	
	/**
	 * Builds a timer without storing it; the caller can save it later with saveTimer or replace.
	 */
	public static void generate(Context context, Map<String, Integer> filters, int weightInOunces, final ITimerCreatedListener onTimerCreatedListener) {
		new Timer(context, filters, weightInOunces, new ITimerCreatedListener() {
			
			@Override
			public void onTimerCreated(Timer timer) {
				onTimerCreatedListener.onTimerCreated(timer);
			}
		});
	}
	
	public static void generate(Context context, int meat, int method, int thickness, int doneness, final ITimerCreatedListener onTimerCreatedListener) {
		new Timer(context, meat, method, thickness, doneness, new ITimerCreatedListener() {
			
			@Override
			public void onTimerCreated(Timer timer) {
				onTimerCreatedListener.onTimerCreated(timer);
			}
		});
	}
	
	
	/**
	 * Changes in memory are saved straight away so later static calls, which reload from
	 * preferences, see the running state.
	 */
	public static void start(Context context, Timer timer) {
		timer.start(context);
		saveTimer(context, timer);
	}
	
	
	/**
	 * Looks the timer up in the stored map by id before starting it.
	 */
	public static void start(Context context, long uniqueId) {
		start(context, get(context, uniqueId));
	}
	
	
	/**
	 * Saves the paused state and logged time so later reads see them.
	 */
	public static void pause(Context context, Timer timer) {
		timer.pause(context);
		saveTimer(context, timer);
	}
	
	
	public static void pause(Context context, long uniqueId) {
		pause(context, get(context, uniqueId));
	}
	

	public static void delete(Context context, Timer timer) {
		// A deleted timer is cancelled first, so it leaves the finished count and the active
		// timers, and its alarms go with it.
		cancel(context, timer.getUniqueId());
		// The map is loaded after cancel, because cancel saved the reset timer and needs it to
		// still be stored.
		LinkedHashMap<Long, Timer> timers = getAll(context);
		timers.remove(timer.getUniqueId());
		saveTimers(context, timers);
		// Cancels the alarms for this id once more after the timer has left the map.
		AlarmManagerBroadcastReceiver.cancelTimerNotificationsForSingularTimer(context, timer.getUniqueId());
	}
	
	
	public static void delete(Context context, long uniqueId) {
		delete(context, get(context, uniqueId));
	}
	
	
	/**
	 * The new timer takes over the old id, so the save overwrites the stored entry in place and
	 * the active list still points to it.
	 */
	public static void replace(Context context, long uniqueId, Timer newTimer) {
		newTimer.setUniqueId(uniqueId);
		saveTimer(context, newTimer);
	}
	
	
	/**
	 * Read-modify-write of the whole map; an entry with the same unique id is replaced.
	 */
	public static void saveTimer(Context context, Timer timer) {
		LinkedHashMap<Long, Timer> timers = getAll(context);
		timers.put(timer.getUniqueId(), timer);
		saveTimers(context, timers);
	}
	
	
	@SuppressLint("ApplySharedPref")
	private static void saveTimers(Context context, LinkedHashMap<Long, Timer> timers) {
		getSharedPreferences(context).edit()
		.putString(PREF_TIMERS_JSON, GsonUtils.getGson().toJson(timers))
		.commit();
	}
	
	
	@SuppressLint("ApplySharedPref")
	private static void saveActiveTimers(Context context, List<Timer> activeTimers) {
		getSharedPreferences(context).edit()
		.putString(PREF_ACTIVE_TIMERS_JSON, GsonUtils.getGson().toJson(activeTimers))
		.commit();
	}
	
	
	/**
	 * Returns null when nothing is stored or the id is absent.
	 */
	public static Timer get(Context context, long uniqueId) {
		LinkedHashMap<Long, Timer> timers = getAll(context);
		return !BBUtils.isEmpty(timers) ? timers.get(uniqueId) : null;
	}
	
	
	/**
	 * Parsing into a LinkedHashMap keeps the order of the stored JSON; an absent key gives a new
	 * empty map.
	 */
	public static LinkedHashMap<Long, Timer> getAll(Context context) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		if (sharedPreferences.contains(PREF_TIMERS_JSON)) {
			return GsonUtils.getGson().fromJson(sharedPreferences.getString(PREF_TIMERS_JSON, null), new TypeToken<LinkedHashMap<Long, Timer>>(){}.getType());
		}
		
		return new LinkedHashMap<Long, Timer>();
	}
	
	/**
	 * The key holds only ids, so the list can contain null for ids that no stored timer has.
	 */
	public static List<Timer> getActiveTimers(Context context) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		if (sharedPreferences.contains(PREF_ACTIVE_TIMERS_JSON)) {
			// The key holds the ids of the active timers, which are looked up in the stored timers.
			return getAllActiveAsList(context);
		}
		
		return new ArrayList<Timer>();
	}
	
	/**
	 * Values are copied in map order into a list sized to match.
	 */
	public static List<Timer> getAllAsList(Context context) {
		LinkedHashMap<Long, Timer> timerMap = getAll(context);
		List<Timer> timers = new ArrayList<>(timerMap.size());
		
		for (Map.Entry<Long, Timer> entry: timerMap.entrySet()) {
			timers.add(entry.getValue());
		}
		
		return timers;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof Timer) {
			return getUniqueId() == ((Timer) o).getUniqueId();
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
	
	/**
	 * Each active id maps to its stored timer, or to null when none is stored.
	 */
	public static LinkedHashMap<Long, Timer> getAllActive(Context context) {
		LinkedHashMap<Long, Timer> timers = getAll(context);
		List<Long> uniqueIds = getListOfActiveTimerUniqueIds(context);
		LinkedHashMap<Long, Timer> activeTimers = new LinkedHashMap<>(uniqueIds.size());
		
		for (long uniqueId: uniqueIds) {
			activeTimers.put(uniqueId, timers.get(uniqueId));
		}
		
		return activeTimers;
	}
	
	/**
	 * Same lookup as getAllActive, returned as a list in active-id order.
	 */
	public static List<Timer> getAllActiveAsList(Context context) {
		LinkedHashMap<Long, Timer> timerMap = getAll(context);
		List<Long> uniqueIds = getListOfActiveTimerUniqueIds(context);
		List<Timer> activeTimers = new ArrayList<>(uniqueIds.size());
		
		for (long uniqueId: uniqueIds) {
			activeTimers.add(timerMap.get(uniqueId));
		}
		
		return activeTimers;
	}
	
 	
	/**
	 * All keys used by this class live in this one private preferences file.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE);
 	}
	
	/**
	 * One phase of a timer; it holds a display duration string next to the numeric duration and
	 * two timing fields set by recalculateStepTimes.
	 */
	public static class Step implements Serializable {
		private int mId;
		/**
		 * Display text such as "5m 15s", taken from the row or rebuilt by setDurationSeconds.
		 */
		private String mDuration;
		private long mDurationSeconds;
		private int mStepNumber;
		private String mTitle;
		private String mSubtitle;
		/**
		 * Epoch millis when the step starts while the timer runs; -1 otherwise.
		 */
		private long mTimeToStartStep;
		/**
		 * Start offset in millis relative to the logged time when not running; -1 while running.
		 */
		private long mRelativeStartTime;
		
		Step() {}
		
		/**
		 * Copies the row values as they are, including its duration text.
		 */
		Step(MCookingStepsRow row) {
			mDuration = row.getDuration();
			mDurationSeconds = row.getDurationSeconds();
			mStepNumber = row.getStepNumber();
			mId = row.getId();
			mTitle = row.getTitle();
			mSubtitle = row.getSubtitle();
		}
		
		/**
		 * Copies the row, then replaces both the seconds and the display text with the given
		 * duration.
		 */
		Step(Context context, MCookingStepsRow row, int overrideDurationSeconds) {
			this(row);
			setDurationSeconds(context, overrideDurationSeconds);
		}

		public int getId() {
			return mId;
		}
		
		public String getDuration() {
			return mDuration;
		}
		
		public long getDurationSeconds() {
			return mDurationSeconds;
		}
		
		/**
		 * For example, 315 s gives 315,000 ms.
		 */
		public long getDurationMillis() {
			return mDurationSeconds * 1000;
		}

		public int getStepNumber() {
			return mStepNumber;
		}
		
		public String getTitle() {
			return mTitle;
		}
		
		public String getSubtitle() {
			return mSubtitle;
		}
		
		public void setTimeToStartStep(long timeToStartStep) {
			mTimeToStartStep = timeToStartStep;
		}
		
		/**
		 * Keeps the display text in step with the seconds: 3725 s gives 1 h and 125 s left, so 2 m
		 * and 5 s, shown as "1h 2m".
		 */
		void setDurationSeconds(Context context, long durationSeconds) {
			mDurationSeconds = durationSeconds;
			
			long hours = mDurationSeconds / 3600; 
		    long remainder = mDurationSeconds % 3600; 
		    long minutes = remainder / 60; 
		    long seconds = remainder % 60; 
		    mDuration = "";
		    if (hours != 0) {
		        mDuration += hours + "h ";
		    }
		    if (minutes != 0) {
		        mDuration += minutes + "m ";
		    }
		    // Seconds are shown only when there are no hours, so 315 s gives "5m 15s" and 0 s
		    // gives an empty string.
		    if (hours == 0 && seconds != 0) {
		        mDuration += seconds + "s";
		    }
		    
		    mDuration = mDuration.trim();
		}
		
		public long getTimeToStartStepMillis() {
			return mTimeToStartStep;
		}
		
		public void setId(int id) {
			mId = id;
		}
		
		public void setTitle(String title) {
			mTitle = title;
		}
		
		public long getRelativeStartTime() {
			return mRelativeStartTime;
		}
		

		public void setRelativeStartTime(long relativeStartTime) {
			mRelativeStartTime = relativeStartTime;
		}
		

	}
	
	/**
	 * Called once the timer's steps have been configured after its requests complete.
	 */
	public interface ITimerCreatedListener {
		public void onTimerCreated(Timer timer);
	}
	

}
