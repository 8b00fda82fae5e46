/*
 * Runs the employee login screen of the till. It either lays out a configured login Screen as
 * absolutely positioned views or falls back to a fixed keypad layout, and feeds typed text, key
 * presses or scanned card numbers into login or scanned. Those look the employee up in DataSource,
 * handle an optional second password entry through the pending user field, and pass a match to
 * checkLogin, which may first ask for clock-in or back-from-break confirmation before _login
 * stores the employee and starts LoginTask. Around that, onResume and onPause manage a minute-tick
 * receiver on non-handheld tills that refreshes the time and address text, updateWBOInfo fetches
 * the latest order id in the background, and EventBus registration between onStart and onStop
 * delivers printer errors and clipboard scans.
 */
package me.torvilix.epos.ui.activity;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.litesuits.common.utils.VibrateUtil;
import com.tapadoo.alerter.Alerter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.torvilix.epos.DualPresentation;
import me.torvilix.epos.FunctionList;
import me.torvilix.epos.PiDisplayManager;
import me.torvilix.epos.LoginManager;
import me.torvilix.epos.R;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.Version;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.EmployeeTS;
import me.torvilix.epos.data.PriceLevelTableHandler;
import me.torvilix.epos.data.Screen;
import me.torvilix.epos.db.InitDataTask;
import me.torvilix.epos.db.LoginTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.event.ClipboardEvent;
import me.torvilix.epos.hardware.newcastles.CreditCardService4NewCastles;
import me.torvilix.epos.hardware.paxpositive.CreditCardService4PaxPositive;
import me.torvilix.epos.hardware.printing.PrinterErrorEvent;
import me.torvilix.epos.jdelivery.DeliveryStatusManager;
import me.torvilix.epos.net.RestoreSalesDB;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.UIUtils;
import me.torvilix.epos.ui.adapter.KeyboardAdapter;
import me.torvilix.epos.ui.utils.AsteriskPasswordTransformationMethod;
import me.torvilix.epos.utils.NetworkUtils;
import me.torvilix.epos.utils.UID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {
	ViewGroup holder;
	ViewGroup relative;
	/**
	 * Static, so it is shared by every instance. onCreate points it at the keypad layout's box and
	 * setScreen at the EditText it builds for the DISPLAY_BOX button, and every click, login and
	 * scan path reads or clears it through this field.
	 */
	public static EditText display;
	public ViewGroup back;
	public ViewGroup left;
	GridView pad;
	ImageView ivLogo;
	/**
	 * Employee waiting for a password. Null means the next entry in login is a login code;
	 * non-null means the entry is compared with this employee's Password. login resets it to null
	 * after a match or a mismatch.
	 */
	public Employee user = null;
	public String testBUG = null;
	/**
	 * Marker returned by the background order-id lookup when no id came back; onPostExecute and
	 * updateWBOInfoUI compare against it to switch to the red server-check text.
	 */
	String FAILED = "FAILED";
	String TAG = "WHYWHYWHYLOGIN";
	TextView mtvInfo;
	TextView wboInfo;
	TextView ip;
	/**
	 * DF feeds the clock-in confirmation dialog, while MENUDF and DAYF build the two time stamps
	 * in getIPInfo.
	 */
	DateFormat DF = new SimpleDateFormat("MMM dd yyyy HH:mm");
	DateFormat MENUDF = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
	DateFormat DAYF = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
	private static final String ACTION_USB_PERMISSION = "com.ingenico.pcltestappwithlib.USB_PERMISSION";
	private final boolean mPermissionRequested = false;
	private final boolean mPermissionGranted = false;
	PendingIntent mPermissionIntent = null;
	/**
	 * Created lazily in onResume and kept across pauses, so onPause unregisters the same instance
	 * that was registered.
	 */
	BroadcastReceiver timeReciever = null;

	/**
	 * Set in onCreate when DataSource has a Screen for LOGIN_SCREEN_ID. onResume uses it to keep
	 * the EditText built by setScreen instead of looking up the keypad layout's display box.
	 */
	boolean hasScreen = false;
	FrameLayout parent = null;
	/**
	 * Presentation on the secondary display, replaced in showDual and dismissed in onDestroy.
	 */
	DualPresentation mPresentation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// A configured login Screen selects the generated layout; without one, the fixed
			// keypad layout and its views are used.
			this.hasScreen = (DataSource.getScreen(ePOSApplication.LOGIN_SCREEN_ID) != null);
			if (hasScreen) {

				try {
					setContentView(R.layout.activity_login_gp2);
					parent = findViewById(R.id.parent);
					setScreen(parent);
					// Data initialisation is started only while the application is not yet
					// started; meanwhile login checks DataSource.inited and refuses codes with the
					// Initing alert.
					if (!ePOSApplication.started) {
						new InitDataTask(this).execute();
					}
				} catch (Exception e) {
					Log.e("HKHK", "set screen error " + e.getMessage());
				}
			} else {
				setContentView(R.layout.activity_login);
				pad = (GridView) findViewById(R.id.keypad);
				display = (EditText) findViewById(R.id.display);
				holder = (ViewGroup) findViewById(R.id.holder);
				pad.setAdapter(new KeyboardAdapter(this, holder, display));
				back = (ViewGroup) findViewById(R.id.loginmain);
				mtvInfo = (TextView) findViewById(R.id.info);
				wboInfo = (TextView) findViewById(R.id.wboInfo);
				ip = (TextView) findViewById(R.id.ip);
				ivLogo = (ImageView) findViewById(R.id.logo);
				left = (ViewGroup) findViewById(R.id.leftPane);
				// The BLEEP POS type and handheld devices get the bg background and other tills
				// get gbg. Only the BLEEP branch leaves the logo visible.
				if ("BLEEP".equalsIgnoreCase(ePOSApplication.POS)) {
					back.setBackgroundResource(R.drawable.bg);
				} else {
					if (ePOSApplication.IS_HAND_HELD) {
						back.setBackgroundResource(R.drawable.bg);
					} else {
						back.setBackgroundResource(R.drawable.gbg);
					}
					ivLogo.setVisibility(View.INVISIBLE);
				}
				display.setTransformationMethod(new AsteriskPasswordTransformationMethod());
				showMessage("Login", false, false, 0);
				updateTime();
				if (!ePOSApplication.started) {
					new InitDataTask(this).execute();
				}
				wboInfo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showPasswordDialog("UPDATE");
					}
				});
				// Long-pressing the address line shows the system UI and opens a local web page on
				// port 5618. Returning false leaves the long click unconsumed.
				ip.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						ePOSApplication.showSystemUi();
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:5618"));
						startActivity(i);
						return false;
					}
				});
				LoginManager.getLM().doNothing();
			}

			// Runs for both layouts, after the content view exists.
			showDual(this);
			PiDisplayManager.getInstance().init(); // an LCM pole display shows its idle text

			// Card terminal start-up depends on CARD_VENDOR. NCS is initialised on every onCreate,
			// GPPAXMP only when its service reports it is not started, and any other value starts
			// nothing here.
			if ("NCS".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)) {
				CreditCardService4NewCastles.getInstance().init(null);
			} else if ("GPPAXMP".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)) {
				if (!CreditCardService4PaxPositive.getInstance().isStarted()) {
					CreditCardService4PaxPositive.getInstance().init(null);
				}
			}
		} catch (Exception e) {
			// A failure anywhere in creation is only logged, so the activity can stay open with a
			// partly built layout.
			Log.e(TAG, "login create error " + e.getMessage(), e);
		}

	}

	public void showDual(Context context) {
		// Only the DUAL pole display type drives a second screen. The POSMEDIA default and any
		// other value leave it alone, and with no presentation display present nothing is shown.
		String poleDisplayType = SettingUtils.getInstance().getSetting("POLEDISPLAYTYPE", "POSMEDIA");
		Log.e("WEI", "POLE TYPE " + poleDisplayType);
		if (poleDisplayType.equalsIgnoreCase("DUAL")) {
			DisplayManager mDisplayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
			Display secondaryDisplay = null;
			Display[] displays = mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
			Log.e("WEI", "DISPLAY LENGTH " + displays.length);
			if (displays.length > 0) {
				secondaryDisplay = displays[0];
				// Dismissing the earlier presentation first keeps a repeated call from stacking
				// two presentations on the same display.
				if (mPresentation != null)
					mPresentation.dismiss();
				mPresentation = new DualPresentation(context, secondaryDisplay);
				mPresentation.show();
			}

		}
	}

	private void updateTime() {
		// Posts the update to the UI thread so it can run from any caller. The null checks cover
		// the screen layout, where setScreen creates ip but mtvInfo is never assigned.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (ip != null)
						ip.setText(getIPInfo());
					if (mtvInfo != null)
						mtvInfo.setText("Version:" + ePOSApplication.VERSION + " Store:"
								+ StringUtil.leftAdjust(ePOSApplication.WBO_STORE_NUMBER, 3, "0") + " Till:"
								+ ePOSApplication.termID + " ");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void setScreen(ViewGroup p) {
		// Builds one view per Screen button in list order and adds it to p, positioned by the
		// scale factors in the config methods.
		Screen screen = DataSource.getScreen(ePOSApplication.LOGIN_SCREEN_ID);
		Log.e("HKHK", "screenid " + screen.recordID);
		for (int i = 0; i < screen.buttons.size(); i++) {
			Button b = screen.buttons.get(i);
			Log.e("HKHK", "button " + b.buttonType + " " + b.itemLink);
			// Type 15 buttons become a full-screen background image, the DISPLAY_BOX link becomes
			// the text box assigned to display, and every other button becomes a key.
			if (b.buttonType == 15) {
				final ImageView mImageView = new ImageView(this);
				p.addView(mImageView);
				configBACK(b, mImageView);
			} else if (b.itemLink == FunctionList.DISPLAY_BOX) {
				final EditText mEditText = new EditText(this);
				p.addView(mEditText);
				display = mEditText;
				configPOS(b, mEditText);
			} else {
				final android.widget.Button mButton = new android.widget.Button(this);
				p.addView(mButton);
				configButton(b, mButton);
				mButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						try {
							Log.e("HKHK", "display is null " + ((display == null) + ""));

							// display is read at click time, so keys work whatever list position
							// the DISPLAY_BOX button has. With no display box, a click does
							// nothing.
							if (display != null) {
								String txt = display.getText().toString();
								String _txt = ((android.widget.Button) view).getText().toString();

								Button b = (Button) view.getTag();
								Log.e("HKHK", "display " + txt + " txt [" + _txt + "]");
								// A LOGIN key submits the current text. Otherwise a caption of C
								// clears the box and any other caption is appended, so pressing 1,
								// 2 and 3 yields 123.
								if (b.itemLink == FunctionList.LOGIN) {
									Log.e("HKHK", "login with " + txt);
									login(txt);
								} else {
									if ("C".equalsIgnoreCase(_txt)) {
										display.setText("");
									} else
										display.setText(txt + _txt);
								}
							}
						} catch (Exception e) {
							Log.e("HKHK", "error click " + e.getMessage());
						}
					}
				});
			}
		}

		// The status and address lines are added last so they draw above the button views, at 150
		// and 250 pixels above the bottom of HEIGHT; updateTime and updateWBOInfoUI write into
		// them.
		wboInfo = new TextView(this);
		p.addView(wboInfo);

		ip = new TextView(this);
		p.addView(ip);

		wboInfo.setX(50);
		wboInfo.setY(ePOSApplication.HEIGHT - 150);

		ip.setX(50);
		ip.setY((ePOSApplication.HEIGHT - 250));

	}

	public void login(String txt) {
		try {
			// First entry: the text is treated as a login code.
			if (this.user == null) {
				// This fixed code calls RestoreSalesDB.restoreZip instead of logging anyone in.
				if (txt.equalsIgnoreCase("999999999")) {
					display.setText("");
					RestoreSalesDB.restoreZip();
					return;
				}
				if (DataSource.inited == false) {
					display.setText("");
					VibrateUtil.vibrate(400);
					Alerter.create(this).setTitle("Initing... Try Later").setBackgroundColorRes(R.color.material_red_600)
							.setIcon(R.drawable.ic_error_white_24dp).show();
					return;
				}
				// A found employee stays in user. Without a password it goes straight to
				// checkLogin and user is cleared; otherwise user is kept and the next call treats
				// the text as the password.
				user = DataSource.getUserByLoginCode(txt);
				if (user == null) {
					display.setText("");
					VibrateUtil.vibrate(400);
					Alerter.create(this).setTitle("Employee Not Found!").setBackgroundColorRes(R.color.material_red_600)
							.setIcon(R.drawable.ic_error_white_24dp).show();
				} else {
					display.setText("");
					if (!user.needPassword()) {
						checkLogin(user);
						user = null;
					} else {
						UIManager.alertUI("Input Password", 1000, true);
					}
				}
			} else {
				// Second entry: the text is parsed as a number and compared with the stored
				// Password. A mismatch drops the pending employee, so the login code must be typed
				// again.
				if (user.Password == Long.parseLong(txt)) {
					checkLogin(user);
					user = null;

				} else {
					user = null;
					display.setText("");
					VibrateUtil.vibrate(400);
					Alerter.create(this).setTitle("Wrong Password,Input Login Code again!").setBackgroundColorRes(R.color.material_red_600)
							.setIcon(R.drawable.ic_error_white_24dp).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void configBACK(Button b, ImageView button) {
		// Uses the same position mapping as configButton's non-tablet case, but sizes the image to
		// the whole screen. The key passed to getBitMapDrawable still combines the image path with
		// b.width and b.height.
		button.setX((int) (1.29f * b.tlCol * ePOSApplication.WIDTH / 1024) + 20);
		button.setY(1.81f * (b.tlRow - 50) + 20);
		String key = "BITMAP/sdcard/wbo/out/" + b.bitmapImage + ".jpg" + "@" + b.width + ":" + b.height;
		button.getLayoutParams().width = ePOSApplication.WIDTH;
		button.getLayoutParams().height = ePOSApplication.HEIGHT;
		button.setTag(b);
		button.setBackground(UIUtils.getBitMapDrawable(key, b.bitmapImage));
	}

	private void configPOS(Button b, EditText button) {
		// Uses the same non-tablet mapping as configButton, but the box is raised 50 pixels and
		// made 50 pixels taller. It is not focusable, so its text changes only through the key
		// handlers and scanned.
		button.setX((int) (1.29f * b.tlCol * ePOSApplication.WIDTH / 1024) + 20);
		button.setY(1.81f * (b.tlRow - 50) + 20 - 50f);
		button.setFocusable(false);
		button.setTag(b);
		button.setInputType(129);
		button.getLayoutParams().width = (int) (1.29f * b.width * ePOSApplication.WIDTH / 1024);
		button.getLayoutParams().height = (int) (1.81f * b.height) + 50;
		button.setTextSize(b.fontSize);
		button.setTextColor(UIUtils.getColor(b.fontColor));

	}

	private void configButton(Button b, android.widget.Button button) {
		try {
			float xr, yr;
			// The scale factors map designer coordinates to the screen. x is multiplied by xr and
			// scaled by WIDTH/1024; y is offset by 50 and multiplied by yr, not scaled by HEIGHT;
			// both are then shifted by 20. For example, on a non-tablet with WIDTH 1280, tlCol 100
			// gives 1.29*100*1280/1024 = 161.25, cast to 161, plus 20 = 181, and tlRow 150 gives
			// 1.81*100 + 20 = 201.
			if (UID.isTablet()) {
				xr = 1.25f;
				yr = 1.33f;
			} else {
				xr = 1.29f;
				yr = 1.81f;
			}

			button.setX((int) (xr * b.tlCol * ePOSApplication.WIDTH / 1024) + 20);
			button.setY(yr * (b.tlRow - 50) + 20);
			button.setText(b.caption);
			button.getLayoutParams().width = (int) (xr * b.width * ePOSApplication.WIDTH / 1024);
			button.getLayoutParams().height = (int) (yr * b.height);
			button.setTextSize(b.fontSize);
			button.setTextColor(UIUtils.getColor(b.fontColor));
			button.setTag(b);
			// Background precedence: a bitmap image wins, then round buttons get ovals in the
			// button colour, then the rest get a flat colour. Each uses a fixed pressed-state
			// colour. The empty state set is added after the pressed one because a
			// StateListDrawable picks the first match, and the empty set matches every state.
			if (b.bitmapImage != null && b.bitmapImage.length() != 0) {
				String key = "BITMAP/sdcard/wbo/out/" + b.bitmapImage + ".jpg" + "@" + b.width + ":" + b.height;
				StateListDrawable drawable = new StateListDrawable();
				drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFFCCCCCC));
				drawable.addState(new int[] {}, UIUtils.getBitMapDrawable(key, b.bitmapImage));
				button.setBackground(drawable);
			} else {
				if (b.round == 1) {
					StateListDrawable drawable = new StateListDrawable();
					ShapeDrawable pressed = new ShapeDrawable(new OvalShape());
					ShapeDrawable normal = new ShapeDrawable(new OvalShape());
					pressed.getPaint().setColor(0xFFCCCCCC);
					normal.getPaint().setColor(UIUtils.getColor(b.buttonColor));
					drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
					drawable.addState(new int[] {}, normal);
					button.setBackground(drawable);
					button.setTag(b);
				} else {
					String key = "COLOR@" + b.buttonColor;
					StateListDrawable drawable = new StateListDrawable();
					drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFFCCCCCC));
					drawable.addState(new int[] {}, UIUtils.getColorDrawable(key, b.buttonColor));
					button.setBackground(drawable);
				}
			}

		} catch (Exception e) {
			Log.e("HKHK", "config error " + e.getMessage());
		}
	}

	@Override
	public void scanned(String code) {
		// Scanned or pasted codes are looked up as card numbers. When found, they skip the
		// password step and go straight to checkLogin, leaving any pending user from login
		// untouched.
		String d = code;
		Employee u = DataSource.getUserByCardNumber(d);
		if (u == null) {
			if (display != null)
				display.setText("");
			VibrateUtil.vibrate(400);
			Log.e("HKHK", "code is typed " + d);
			Alerter.create(this).setTitle("Employee Not Found!" + "").setBackgroundColorRes(R.color.material_red_600)
					.setIcon(R.drawable.ic_error_white_24dp).show();
		} else
			checkLogin(u);
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
			// Pairs with the registration in onResume; the receiver object is kept so the next
			// resume registers it again.
			if (timeReciever != null)
				this.unregisterReceiver(timeReciever);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG, "login on start ");
		// The subscription lasts only while the activity is started, matching the unregister in
		// onStop, so printer and clipboard events are not delivered to a stopped screen.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "login on stop ");

		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroy() {
		if (mPresentation != null) {
			mPresentation.dismiss();
			mPresentation = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			Log.e(TAG, "login on resume");
			// Only non-handheld tills get the minute tick that refreshes the time and address
			// text.
			if (!ePOSApplication.IS_HAND_HELD) {
				if (timeReciever == null)
					timeReciever = new BroadcastReceiver() {
						public void onReceive(Context context, Intent intent) {
							if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0)
								updateTime();
						}
					};
				this.registerReceiver(timeReciever, new IntentFilter(Intent.ACTION_TIME_TICK));
			}
			// Global tills show the upper-case title and skip the warning extra. Others reset the
			// title, re-read the keypad display box when no screen is configured, and show any
			// WARNING extra from the launching intent.
			if (ePOSApplication.IS_GLOBAL()) {
				showMessage("LOGIN", false, false);
				updateWBOInfo();
			} else {
				showMessage("Login", false, false, 0);
				if (!this.hasScreen)
					display = ((EditText) findViewById(R.id.display));
				try {
					// Missing extras or a missing WARNING key throw here and are swallowed, so the
					// screen simply shows no warning.
					showMessage(this.getIntent().getExtras().get("WARNING").toString(), true, true);
				} catch (Exception e) {
				}// no warning
				updateWBOInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs outside the try block, so it still executes if the refresh above throws.
		if (ePOSApplication.DELIVERY_INTEGRATION) {
			DeliveryStatusManager.getInstance().updateStatus();
		}

	}

	private void updateWBOInfoUI(String moninfo) {
		// Expects moninfo as left:id from updateWBOInfo; for example, "0:1234" appends -1234 LEFT
		// 0. A left part of 0 gives black text, or green text with FT Queue OK when isFiskalTrust
		// is set; any other left part gives red.
		try {
			SettingUtils.getInstance().getSetting("FTSTART", false);
			if (moninfo.equalsIgnoreCase(FAILED)) {
				wboInfo.setText(Version.getVersion() + "-" + ePOSApplication.WBO_SITE_NAME + "-"
						+ ePOSApplication.WBO_STORE_NUMBER + "-" + ePOSApplication.termID + "-CHECK SERVER");
				wboInfo.setTextColor(0xFFFF0000);
			} else {
				String[] x = moninfo.split(":");
				wboInfo.setText(Version.getVersion() + "-" + ePOSApplication.WBO_SITE_NAME + "-"
						+ ePOSApplication.WBO_STORE_NUMBER + "-" + ePOSApplication.termID + "-" + x[1] + " LEFT "
						+ x[0]);
				if (x[0].equalsIgnoreCase("0")) {
					if (ePOSApplication.isFiskalTrust) {
						String text = wboInfo.getText() + " FT Queue OK";
						wboInfo.setTextColor(0xFF056608);
						wboInfo.setText(text);
					} else {
						wboInfo.setTextColor(0xFF000000);
					}
				} else
					wboInfo.setTextColor(0xFFFF0000);
			}
			ip.setText(getIPInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateWBOInfo() {
		// Collects the status off the UI thread and applies it to the views in onPostExecute.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				try {
					super.onPreExecute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				String moninfo = "0";
				try {
					moninfo = ePOSApplication.hasWBOUploadFiles() + "";
					Long id = null;
					// The order id comes from the local id store on the server till and from the
					// socket client elsewhere. A null id turns the result into FAILED, while an
					// exception yields 0:0, which updateWBOInfoUI shows as id 0 with nothing left.
					if (ePOSApplication.IS_SERVER) {
						id = SPIDUtils.getInstance().getIDForTag(IDType.ORDER.getTag());
					} else {
						id = WSClient.getInstance().execClient("ORDER_MAXID", "", Long.class);
					}
					Log.e("HKHK", "maxorderid " + id + " " + (id == null));
					if (id == null)
						moninfo = FAILED;
					else {
						moninfo += ":" + id;
					}

				} catch (Exception e) {
					moninfo = "0:0";
				}
				return moninfo;

			}

			@Override
			protected void onPostExecute(String moninfo) {
				try {
					Log.e("HKHK", "got maxIDs " + moninfo);

					// Only the FAILED case also vibrates and raises a Check Server alert, shown on
					// ePOSApplication.currentActivity rather than on this activity.
					if (moninfo.equalsIgnoreCase(FAILED)) {
						updateWBOInfoUI(moninfo);
						VibrateUtil.vibrate(400);
						Alerter.create(ePOSApplication.currentActivity).setTitle("Check Server!")
								.setBackgroundColorRes(R.color.material_red_600).setIcon(R.drawable.ic_error_white_24dp)
								.show();
					} else
						updateWBOInfoUI(moninfo);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.execute();
	}

	public String getIPInfo() {
		// The local ip holds the address string and hides the ip field inside this method. Every
		// till gets the date, store/terminal with the address, and the menu time stamp.
		// Non-handheld tills also append width, height, density and the UPDATEAPKNAME setting, and
		// price-level info goes on its own line when enabled.
		String ipinfo = "";
		String ip = NetworkUtils.getIPAddress(true);
		if (ePOSApplication.IS_HAND_HELD) {
			ipinfo = DAYF.format(new Date()) + "\n" + ePOSApplication.WBO_STORE_NUMBER + "/"
					+ StringUtil.rightAdjust(ePOSApplication.termID + "", 3, "0") + " " + ip + "\n";
			ipinfo += "Menu:" + MENUDF.format(new Date());
		} else {
			ipinfo = DAYF.format(new Date()) + "\n" + ePOSApplication.WBO_STORE_NUMBER + "/"
					+ StringUtil.rightAdjust(ePOSApplication.termID + "", 3, "0") + " " + ip + "\n";
			ipinfo += "Menu:" + MENUDF.format(new Date());
			String size = "" + ePOSApplication.WIDTH + "X" + ePOSApplication.HEIGHT + "X" + ePOSApplication.DENSITY;
			ipinfo += " " + size + " " + SettingUtils.getInstance().getSetting("UPDATEAPKNAME");
		}

		if (ePOSApplication.USE_PRICE_LEVEL_TABLE) {
			ipinfo += "\n" + PriceLevelTableHandler.getPLInfo();
		}

		return ipinfo;
	}

	public void checkLogin(final Employee _user) {
		Log.e("HKHKHK", "required clock in " + _user.RequireClockIn);
		// Employees who must clock in have their timesheet checked in doInBackground, with
		// back-from-break tested before clock-in. Only when neither applies does the login
		// proceed.
		if (_user.RequireClockIn == true) {
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... arg0) {
					Log.e("HKHKHK", "checking timesheet");
					if (LoginManager.getLM().needBackToBreak(_user))
						return EmployeeTS.BREAK_BACK;
					else if (LoginManager.getLM().needClockIn(_user))
						return EmployeeTS.CLOCK_IN;
					return EmployeeTS.LOGIN;
				}

				@Override
				protected void onPostExecute(Integer which) {
					Log.e("HKHKHK", "which action " + which);
					// In both timesheet cases a confirmation dialog replaces the login. Confirming
					// records the action through updateUserAction and does not call _login here.
					if (which == EmployeeTS.BREAK_BACK) {
						showConfirmClockIn(_user, EmployeeTS.BREAK_BACK);
					} else if (which == EmployeeTS.CLOCK_IN) {
						showConfirmClockIn(_user, EmployeeTS.CLOCK_IN);
					} else {
						_login(_user);
					}
				}
			}.execute();
		} else
			_login(_user);
	}

	// 0 = Clock In, 3 = Back From Break
	private void showConfirmClockIn(final Employee _user, final int _type) {
		// The dialog shows the employee's name, the action and the current time. Handhelds get
		// smaller text and a wider dialog.
		final NormalDialog dialog = new NormalDialog(this);
		Date d = new Date();
		dialog.isTitleShow(false)
				.cornerRadius(5)
				.content("\n" + _user.FirstName + " " + _user.LastName + "\n"
						+ (_type == 0 ? "Clock In" : "Back From Break") + " TIME\n "
						+ DF.format(d) + "\n")
				.contentTextSize(ePOSApplication.IS_HAND_HELD ? 30 : 50).contentGravity(Gravity.CENTER)
				.contentTextColor(Color.BLACK).dividerColor(Color.parseColor("#222222")).btnTextSize(40, 40).btnNum(2)
				.btnText("Cancel", "OK").widthScale(ePOSApplication.IS_HAND_HELD ? 0.95f : 0.45f).heightScale(0.8f)
				.show();

		// The first listener belongs to Cancel and only closes the dialog; the second, for OK,
		// closes it and records _type for the employee.
		dialog.setOnBtnClickL(new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				dialog.dismiss();
			}
		}, new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				dialog.dismiss();
				LoginManager.getLM().updateUserAction(_user, _type);
			}
		});
	}

	/**
	 * Delivered on the main thread while the activity is registered; each event raises one alert
	 * and one vibration.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPrinterErrorEvent(PrinterErrorEvent event) {
		Alerter.create(this).setTitle("Check Printer Error").setBackgroundColorRes(R.color.material_red_600)
				.setIcon(R.drawable.ic_error_white_24dp).show();

		VibrateUtil.vibrate(400);

	}

	@Override
	protected boolean shouldInstallDrawer() {
		return true;
	}

	private void _login(Employee u) {
		// The employee must be stored in ePOSApplication before LoginTask starts, because the task
		// is given no arguments.
		ePOSApplication.employee = u;
		new LoginTask().execute();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onClipboardEvent(ClipboardEvent event) {
		try {
			scanned(event.data);
		} catch (Exception e) {
			Log.e(TAG, "scan error " + e.getMessage(), e);
		} finally {
			UIManager.hideProgressTextInUI();
		}

	}

}
