/*
 * Lets the user choose the post date for the Entry passed in the intent extras: either a date and
 * time picked in dialogs, or the current moment, selected with a radio group. onCreate seeds the
 * chosen date and the fields year through second from the entry's createOn, or from now if that is
 * null. The date and time dialogs feed listeners that rebuild the chosen date from those six
 * fields. The radio group decides which Date the confirm button writes into the entry before it
 * returns the entry with RESULT_OK under the same extra key.
 */
package jp.co.alvelor.jugem.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.alvelor.jugem.api.bean.Entry;

public class DateActivity extends Activity {
	
	/** Tracker */
	private Tracker tracker = null;

	/**
	 * Entry received under "extra_key_set_date"; its createOn seeds the chosen date, and on
	 * confirm it is overwritten and sent back under the same key.
	 */
	private Entry tmpEntry = null;
	
	/**
	 * Rebuilt from date each time a picker opens, so each dialog starts at the last chosen value.
	 */
	private Calendar calendar;
	
	private EditMode editMode;
	
	private DatePickerDialog datePickerDialog = null;
	
	private TimePickerDialog timePickerDialog = null;
	
	private Button dateButton = null;
	
	private Button timeButton = null;
	
	private Button nowDateButton = null;
	
	/**
	 * The user-chosen moment, rebuilt by both picker listeners from the six fields below and shown
	 * split across dateButton and timeButton.
	 */
	private Date date = null;
	
	/**
	 * Refreshed whenever the "now" radio becomes checked, so the saved value is the time of that
	 * check, not the time of confirming.
	 */
	private Date nowDate = null;


	/**
	 * These six fields hold the parts of date; month is kept 1-based (January is 1), unlike
	 * Calendar.MONTH and DatePicker, which are 0-based.
	 */
	private int year = 0;
	
	private int month = 0;
	
	private int day = 0;
	
	private int hour = 0;
	
	private int minute = 0;
	
	private int second = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date);
		
		// Get tracker.
		tracker = GoogleAnalytics.getInstance(getApplicationContext()).getTracker("UA-XXXXXXXX-X");

		tracker.setStartSession(true);

		// Send a screen view
		tracker.trackView("/DateActivity");

		// Set header title.
		TextView textTitle = (TextView)((RelativeLayout)findViewById(R.id.header)).findViewById(R.id.text_header_title);
		textTitle.setText(R.string.label_select_date);
		
		// Get data in bundle.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			this.tmpEntry = (Entry)bundle.getSerializable("extra_key_set_date");
			editMode = (EditMode)bundle.getSerializable("extra_key_edit_mode");
		}
		
		// Initialize widgets.
		final RadioGroup dateRadioGroup = (RadioGroup)findViewById(R.id.radiogroup_date);
		final RadioButton dateRadio = (RadioButton)findViewById(R.id.radio_date);
		final RadioButton nowDateRadio = (RadioButton)findViewById(R.id.radio_now_date);
		
		/*
		 * Create listeners.
		 */
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener(){
			@Override
			public void onDateSet(DatePicker datePicker, int dYear, int dMonthOfYear,
					int dDayOfMonth) {
				year = dYear;
				// DatePicker reports months 0-based, so March arrives as 2 and is stored as 3 to
				// match the "MM" field of the parse pattern.
				month = dMonthOfYear + 1;
				day = dDayOfMonth;
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// Joining the stored hour, minute and second keeps the earlier time when only
					// the day changes; the parts are unpadded (e.g. "9:5:0"), which
					// SimpleDateFormat still parses. On ParseException date keeps its previous
					// value, and the button shows that value.
					date = sdf.parse(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				dateButton.setText(parseDate(date));
			}
		};
			
		TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker timepicker, int dHour,
					int dMinute) {
				hour = dHour;
				minute = dMinute;
				// TimePicker gives only hour and minute, so seconds are reset to 0.
				second = 0;
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					date = sdf.parse(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Only the time label changes here, because the date part of date is unchanged.
				timeButton.setText(parseTime(date));
			}
		};
		
		// Create button.
		dateButton = (Button)findViewById(R.id.btn_setting_date);
		timeButton = (Button)findViewById(R.id.btn_setting_time);
		
		// Set default value.
		if(tmpEntry.getCreateOn() != null) {
			date = tmpEntry.getCreateOn();
		} else {
			date = new Date();
		}
		dateButton.setText(parseDate(date));
		timeButton.setText(parseTime(date));
		calendar = createCalendar(date);

		// Seeding the fields from date lets the first listener call combine the new half (day or
		// time) with the correct other half.
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);

		
		// Open the DatePickerDialog when the set date button is pressed.
		dateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Calendar.MONTH is already 0-based, which is what DatePickerDialog expects, so no
				// adjustment is needed here.
				calendar = createCalendar(date);
				
				datePickerDialog = new DatePickerDialog(
						DateActivity.this, 
						dateSetListener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();

				// Select the date radio button.
				dateRadioGroup.check(R.id.radio_date);
			}
		});
		
		// Open the TimePickerDialog when the set time button is pressed.
		timeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				calendar = createCalendar(date);
				
				// The final true opens the dialog in 24-hour mode, matching the "HH" used by
				// parseTime.
				timePickerDialog = new TimePickerDialog(
						DateActivity.this,
						timeSetListener,
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE),
						true);
				timePickerDialog.show();

				// Select the date radio button.
				dateRadioGroup.check(R.id.radio_date);
			}
		});
		
		// Create button.
		nowDateButton = (Button)findViewById(R.id.btn_now_date);
		
		/*
		 * Create listeners.
		 */
		nowDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checking the radio fires the listener below, which refreshes nowDate and its
				// label.
				dateRadioGroup.check(R.id.radio_now_date);
			}
		});
		
		// Set default value.
		this.nowDate = new Date();
		nowDateButton.setText(parseDate(nowDate) + " " + parseTime(nowDate));
		
		// Create a callback used by the RadioGroup when the check changes.
		dateRadioGroup.check(R.id.radio_date);
		// The initial check happens before the listener is attached, so the listener does not run
		// for it and the colour is set here by hand.
		dateRadio.setTextColor(getResources().getColor(R.color.text_blue));
		dateRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
					case R.id.radio_date:
						dateRadio.setTextColor(getResources().getColor(R.color.text_blue));
						nowDateRadio.setTextColor(getResources().getColor(R.color.text_black));
						break;
					case R.id.radio_now_date:
						
						// Set date.
						nowDate = new Date();
						// Refreshing here means nowDate always reflects the last time the "now"
						// option was chosen.
						nowDateButton.setText(parseDate(nowDate) + " " + parseTime(nowDate));	
						
						dateRadio.setTextColor(getResources().getColor(R.color.text_black));
						nowDateRadio.setTextColor(getResources().getColor(R.color.text_blue));
						break;
				}
			}
		});
		
		// Create button.
		Button dateBtn = (Button)findViewById(R.id.button_date);
		
		// Create listeners.
		dateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checked radio picks which Date is stored; if no radio is checked, createOn
				// is left as it was and the entry is still returned.
				switch(dateRadioGroup.getCheckedRadioButtonId()) {
					case R.id.radio_date:
						tmpEntry.setCreateOn(date);
						
						// Send a event action.
						tracker.trackEvent(
								"post_date", 
								"set", 
								"select", 
								1L);
						
						break;
					case R.id.radio_now_date:
						tmpEntry.setCreateOn(nowDate);
						
						// Send a event action.
						tracker.trackEvent(
								"post_date", 
								"set", 
								"now", 
								1L);
						
						break;
				}
				
				// The same entry object is returned, under the key it arrived with.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("extra_key_set_date", tmpEntry);
				
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	/**
	 * For a given Date, returns the formatted date string in year/month/day format.
	 */
	private String parseDate(final Date date) {
		// Month and day are unpadded, e.g. month 3 and day 7 give "/3/7".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d");
		return sdf.format(date);
	}
	
	/**
	 * For a given Date, returns the formatted time string in hour:minute:second format.
	 */
	private String parseTime(final Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		return sdf.format(date);
	}
	
	/**
	 * Create and return a Calendar based off of the provided date.
	 */
	private Calendar createCalendar(final Date date) {
		// Uses the device's default time zone and locale.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

}
