/*
 * Shows one entry at a time from Hadisler.txt, picked by a page number from 1 to 5972 that the
 * user changes by swiping or by typing into an edit field. Each page change starts a RefreshPage
 * task, which reads the entry in the background, splits it on '|' into text, narrator and source,
 * saves the page to preferences and shows it. The busy flag ignores swipes while a load runs, and
 * activityStopped cancels loads once the activity pauses. Page, scroll offset and run count live
 * in shared preferences; after a successful Parse login they are uploaded on pause and pulled back
 * on resume when the cloud record is newer than lastSync. Banner and interstitial ads are set up
 * unless the app is ad free, and the run count drives a rating prompt and the interstitial shown
 * on destroy.
 */
package info.meltanix.hadisgezer;

import java.lang.reflect.Field;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import info.meltanix.core.essentials.IOEssentialsAndroid;
import info.meltanix.core.essentials.SystemEssentialsAndroid;
import info.meltanix.core.essentials.UIEssentialsAndroid;
import info.meltanix.core.ui.ActivitySwipeDetector;
import info.meltanix.core.ui.Boast;
import info.meltanix.core.ui.ShareText;
import info.meltanix.parse.ParseUtils;

public class MainActivity extends Activity implements ActivitySwipeDetector.SwipeInterface {
	/**
	 * Page shown before the last swipe; typed numbers above 5972 jump back to it, e.g. after
	 * swiping from 10 to 11, typing 6000 shows page 10.
	 */
	private int lastPage = 1;
	private int currentPage = 1;
	/**
	 * Count of resumes, read from preferences, incremented and written back in resume(); sync()
	 * may overwrite the stored value with the cloud copy.
	 */
	private int runCount;
	/**
	 * Set in RefreshPage.onPreExecute and cleared in onPostExecute or resume(); while set, swipes
	 * and the tap hint are ignored.
	 */
	private boolean busy = false;
	/**
	 * Volatile because doInBackground and posted runnables read it while onPause sets it on the UI
	 * thread.
	 */
	private volatile boolean activityStopped = false;
	private ShareText text;
	private ScrollView scroll;
	private EditText line;
	private Handler handler;
	private PublisherAdView adview;
	private InterstitialAd interstitial = null;
	/**
	 * Formatted entry built in doInBackground, then shown in text and used as the share body.
	 */
	private String content;
	private ProgressDialog mDialog;
	@SuppressWarnings ( "static-access" )
	private static Intent shareIntent;
	private static Context context;
	private ParseObject parseObject;
	/**
	 * Shared by every method and by the background thread in deleteOlderScrolls, all writing
	 * through the single editor.
	 */
	protected static SharedPreferences pref;
	protected static SharedPreferences.Editor editor;
	
	@Override
	public void onDestroy() {
		destroyAd();
		// Shown only after more than three runs, when the ad has loaded, and at most once per 24
		// hours (24*60*60*1000 = 86,400,000 ms); the timestamp is committed before showing.
		if (runCount > 3 && interstitial != null && interstitial.isLoaded()) {
			if (System.currentTimeMillis() - pref.getLong("InterstitialLastRun", 0) >= 24L * 60 * 60 * 1000) {
				editor.putLong("InterstitialLastRun", System.currentTimeMillis());
				editor.commit();
				interstitial.show();
			}
		}
		super.onDestroy();
	}
	
	private void destroyAd() {
		if (adview != null) {
			// Removes the banner from its parent, if it has one, before destroying it.
			ViewGroup viewGroup = (ViewGroup) adview.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(adview);
			}
			adview.destroy();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be requested before setContentView, as the window rejects features once content is
		// set.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
			// -1000 marks a failed lookup; reflection reads the framework's internal
			// title_container id so its padding around the custom title bar can be cleared.
			int title_container_id = -1000;
			Class<?> c;
			try {
				c = Class.forName("com.android.internal.R$id");
				Field field = c.getField("title_container");
				title_container_id = (Integer) field.get(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (title_container_id != -1000) {
				ViewGroup vg = getWindow().findViewById(title_container_id);
				if (vg != null) {
					vg.setPadding(0, 0, 0, 0);
				}
			}
		}
		context = this;
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		handler = new Handler();
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = pref.edit();
		text = findViewById(R.id.Text);
		scroll = findViewById(R.id.SCROLLER);
		// When isSupported() is false, a long click shares the current content through a chooser
		// instead.
		if (!text.isSupported()) {
			text.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Hadis Gezer - Hadis Paylaşımı");
					shareIntent.putExtra(Intent.EXTRA_TEXT, content);
					startActivity(Intent.createChooser(shareIntent, "Hadisi Paylaş"));
					return false;
				}
			});
		}
		line = findViewById(R.id.Line);
		line.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Reacts to Done, IME_NULL or an Enter key-down. Non-numbers and the current page
				// are ignored; 0 or less shows page 1, above 5972 shows lastPage, anything else
				// the typed page. Returning false keeps the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					int page;
					try {
						page = Integer.parseInt(line.getText().toString());
					}
					catch (NumberFormatException e) {
						return false;
					}
					if (page == currentPage) {
						return false;
					}
					else if (page <= 0) {
						currentPage = 1;
					}
					else if(page > 5972) {
						currentPage = lastPage;
					}
					else {
						currentPage = page;
					}
					new RefreshPage().execute();
				}
				return false;
			}
		});
		// The detector reports swipes on this view to onLeftToRight/onRightToLeft and taps to
		// onClick.
		findViewById(R.id.SwipeNavigation).setOnTouchListener(new ActivitySwipeDetector(this, this, true));
		findViewById(R.id.title_bar_website).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pub:examplepublisher"));
				startActivity(intent);
			}
		});
		findViewById(R.id.title_icon).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));
				startActivity(intent);
			}
		});
		scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Saves the offset at each touch event; apply writes asynchronously, and the
				// stored value is the position at that touch.
				editor.putInt("scroll", scroll.getScrollY());
				editor.apply();
				return false;
			}
		});
		// Without this branch adview and interstitial stay null, which every later use checks.
		if (!SystemEssentialsAndroid.isAdFree(context)) {
			adview = new PublisherAdView(this);
			adview.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
			adview.setAdSizes(AdSize.SMART_BANNER);
			RelativeLayout layout = findViewById(R.id.DfpAD);
			layout.addView(adview);
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			adview.loadAd(adRequest);
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
			AdRequest adRequest2 = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest2);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from opening.
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ParseUtils.initialize(this);
		resume();
	}
	
	private void resume() {
		// Polls every 100 ms until the ParseUtils dialog closes, so login-dependent sync and the
		// staff check run afterwards.
		if (ParseUtils.isDialogShowing()) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					resume();
				}
			}, 100);
		}
		else {
			sync();
			// Staff or ad-free users lose the banner, and nulling interstitial makes onDestroy
			// skip it.
			if (ParseUtils.isStaff() || (SystemEssentialsAndroid.isAdFree(this))) {
				destroyAd();
				interstitial = null;
			}
			runCount = pref.getInt("runCount", 0);
			runCount++;
			editor.putInt("runCount", runCount);
			editor.commit();
			// Reads the saved page. sync() loads a newer cloud page when its query returns.
			currentPage = pref.getInt("currentPage", currentPage);
			busy = false;
			activityStopped = false;
			if (adview != null) {
				adview.resume();
			}
			new RefreshPage().execute();
			rateApp();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Waits for the page load, which scrolls to the top when it ends.
					if (busy && !activityStopped) {
						handler.postDelayed(this, 100);
					}
					else {
						// RefreshPage ends with scrollTo(0, 0), so the saved offset is restored
						// only after that load has finished.
						scroll.scrollTo(0, pref.getInt("scroll", 0));
					}
				}
			}, 100);
			// The flag set by deleteOlderScrolls makes this cleanup run once per install.
			if (!pref.getBoolean("scrollsUpdated", false)) {
				deleteOlderScrolls();
			}
		}
	}
	
	/**
	 * Walks pages 1..5972 and removes any per-page keys scroll_1_N and scroll_2_N that exist, up
	 * to 11,944 keys, then applies once along with the done flag.
	 */
	private void deleteOlderScrolls() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 1; i <= 5972; i++) {
					int scroll = pref.getInt("scroll_2_" + i, -1);
					if (scroll != -1) {
						editor.remove("scroll_2_" + i);
					}
					scroll = pref.getInt("scroll_1_" + i, -1);
					if (scroll != -1) {
						editor.remove("scroll_1_" + i);
					}
				}
				editor.putBoolean("scrollsUpdated", true);
				editor.apply();
			}
		}).start();
	}
	
	@Override
	public void onPause() {
		// Set first so that loads already queued or running cancel instead of updating the views.
		activityStopped = true;
		if (adview != null) {
			adview.pause();
		}
		saveOnCloud();
		super.onPause();
	}
	
	@Override
	public void onLeftToRight(View v) {
		// Goes back one page; at page 1 it stays on 1 but still reloads.
		if (!busy) {
			lastPage = currentPage;
			if (currentPage > 1) {
				--currentPage;
			}
			new RefreshPage().execute();
		}
	}
	
	@Override
	public void onRightToLeft(View v) {
		if (!busy) {
			lastPage = currentPage;
			// Goes forward one page, stopping at 5972.
			if (currentPage < 5972) {
				++currentPage;
			}
			new RefreshPage().execute();
		}
	}
	
	@Override
	public void onTouch(View v) { }
	
	/**
	 * A tap outside a load shows a hint telling the user to swipe left or right to change page.
	 */
	@Override
	public void onClick(View v) {
		if (!busy) {
			runOnUiThread(new Runnable() {
				public void run() {
					Boast.makeText(context, "Sayfa değiştirmek için parmağınızı bu bölgede sağa ya da sola doğru yürütün.", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Loads currentPage: shows a progress dialog, builds content off the UI thread, then fills the
	 * views; each step checks activityStopped.
	 */
	private class RefreshPage extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// When cancelled here no dialog is created and busy is left unchanged.
			if (activityStopped) {
				cancel(true);
			}
			else {
				busy = true;
				findViewById(R.id.mainLayout).requestFocus();
				mDialog = new ProgressDialog(UIEssentialsAndroid.getDialogContext(MainActivity.this));
				mDialog.setMessage(getString(R.string.Loading));
				mDialog.show();
			}
		}
		
		@Override
		protected Void doInBackground(Void... v) {
			String narrator;
			String hadith;
			String source;
			if (activityStopped) {
				// onPostExecute does not run for a cancelled task, so the dialog that onPreExecute
				// showed is dismissed here (dismiss may be called from any thread).
				mDialog.dismiss();
				cancel(true);
			}
			else {
				// Example: "A|B|C" gives text A, narrator B, source C; "A" leaves narrator and
				// source empty; four fields also leave source empty, since only length 3 sets it.
				// Trailing empty fields are dropped by split.
				String[] split = IOEssentialsAndroid.fetchLine("Hadisler.txt", currentPage, context).split("\\|");
				if (split.length >= 2) {
					narrator = split[1];
				}
				else {
					narrator = "";
				}
				hadith = split[0];
				if (split.length == 3) {
					source = split[2];
				}
				else {
					source = "";
				}
				content = "Ravi: " + narrator + "\n\n" + hadith + "\n\nKaynak: " + source + "\n\n";
				// The page is stored before display, so a resume restores the last page that was
				// loaded.
				editor.putInt("currentPage", currentPage);
				editor.commit();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			// Dismissed in both branches, since onPreExecute showed it for every task that reaches
			// here.
			mDialog.dismiss();
			if (activityStopped) {
				cancel(true);
			}
			else {
				line.setText(currentPage + "");
				text.setText(content);
				busy = false;
				// Each new page starts at the top; resume's delayed task then restores the saved
				// offset.
				scroll.scrollTo(0, 0);
			}
		}
	}
	
	private void rateApp() {
		// Only on the eleventh run, 3.5 s after resume, as a dialog that cannot be cancelled; yes
		// opens this app's store page.
		if (runCount == 11) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					AlertDialog dialog = new AlertDialog.Builder(UIEssentialsAndroid.getDialogContext(MainActivity.this))
							.setCancelable(false)
							.setMessage(getResources().getString(R.string.RATEAPP))
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse("market://details?id=" + getPackageName()));
									startActivity(intent);
								}
							}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									return;
								}
							}).show();
					// Message views exist only after show(), so centering is done afterwards.
					TextView messageText = dialog.findViewById(android.R.id.message);
					messageText.setGravity(Gravity.CENTER);
					if (dialog != null && !dialog.isShowing()) {
						dialog.show();
					}
				}
			}, 3500);
		}
	}
	
	/**
	 * Copies cloud values into preferences, and loads the cloud page, only when the cloud record was
	 * updated after the last local upload (lastSync). The query runs off the UI thread.
	 */
	private void sync() {
		if (ParseUtils.isSuccessfulLogin()) {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("HadisGezer");
			query.whereEqualTo("user", ParseUtils.getCurrentUser());
			query.getFirstInBackground(new GetCallback<ParseObject>() {
				@Override
				public void done(ParseObject object, ParseException p) {
					// null when the query failed or found no record.
					parseObject = object;
					if (parseObject != null) {
						// Example: lastSync 1000 and updatedAt 2000 copies the values; updatedAt
						// 1000 ignores the record.
						if (parseObject.getUpdatedAt().getTime() > pref.getLong("lastSync", 0)) {
							editor.putInt("runCount", parseObject.getInt("runCount"));
							editor.putInt("currentPage", parseObject.getInt("currentPage"));
							editor.putInt("scroll", parseObject.getInt("scroll"));
							editor.apply();
							// Replaces the page resume() read from preferences and loads it a
							// second time.
							currentPage = parseObject.getInt("currentPage");
							new RefreshPage().execute();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Uploads currentPage, scroll and runCount, off the UI thread. A new record is created when none
	 * exists for the user; a query that fails otherwise uploads nothing.
	 */
	private void saveOnCloud() {
		ParseUtils.disablePersistentLogin();
		if (ParseUtils.isSuccessfulLogin()) {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("HadisGezer");
			query.whereEqualTo("user", ParseUtils.getCurrentUser());
			query.getFirstInBackground(new GetCallback<ParseObject>() {
				@Override
				public void done(ParseObject object, ParseException p) {
					// OBJECT_NOT_FOUND means the user has no record yet, so one is created; any
					// other error uploads nothing.
					if (p != null && p.getCode() != ParseException.OBJECT_NOT_FOUND) {
						return;
					}
					parseObject = object;
					if (parseObject == null) {
						parseObject = new ParseObject("HadisGezer");
					}
					parseObject.put("user", ParseUtils.getCurrentUser());
					// Values come from preferences, not the fields, and default to 0 when a key is
					// absent.
					parseObject.put("currentPage", pref.getInt("currentPage", 0));
					parseObject.put("scroll", pref.getInt("scroll", 0));
					parseObject.put("runCount", pref.getInt("runCount", 0));
					parseObject.saveInBackground(new SaveCallback() {
						@Override
						public void done(ParseException e) {
							if (e == null) {
								// Storing the server's updatedAt for this save makes sync() pull
								// only records changed later, such as by another device.
								editor.putLong("lastSync", parseObject.getUpdatedAt().getTime());
								editor.apply();
							}
						}
					});
				}
			});
		}
	}
}
