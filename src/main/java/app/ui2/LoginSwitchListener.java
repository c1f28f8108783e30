package app.ui2;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.view.CustomSwitch;

/**
 * The listener for the login switches, "Save-ID" and "Auto login".
 */
public class LoginSwitchListener implements OnCheckedChangeListener {
	/** No-operation listener. */
	private static final OnCheckedChangeListener NO_OP_LISTENER =
		new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {}
		};

	/** Activity reference. */
	private final Activity activity;

	/** The Save-ID switch. */
	private final CustomSwitch saveIdSwitch;
	/** The Auto login switch. */
	private final CustomSwitch autoLoginSwitch;

	/** The Save-ID listener. */
	private final OnCheckedChangeListener saveIdListener;
	/** The Auto login listener. */
	private final OnCheckedChangeListener autoLoginListener;

	/**
	 * Constructs the listener.
	 *
	 * @param activity The activity reference.
	 */
	public LoginSwitchListener(Activity activity) {
		// With no-op listeners, the switches keep their linking rules but report changes to
		// nobody.
		this(activity, NO_OP_LISTENER, NO_OP_LISTENER);
	}

	/**
	 * Constructs the listener.
	 *
	 * @param activity The activity reference.
	 * @param saveIdListener The listener for "Save-ID".
	 * @param autoLoginListener The listener for "Auto login".
	 */
	public LoginSwitchListener(
			Activity activity,
			OnCheckedChangeListener saveIdListener,
			OnCheckedChangeListener autoLoginListener) {
		this.activity = activity;

		saveIdSwitch = (CustomSwitch) activity.findViewById(R.id.save_id);
		saveIdSwitch.setOnCheckedChangeListener(this);
		autoLoginSwitch = (CustomSwitch) activity.findViewById(R.id.auto_login);
		autoLoginSwitch.setOnCheckedChangeListener(this);

		this.saveIdListener = saveIdListener;
		this.autoLoginListener = autoLoginListener;
	}

	/* @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(
	 * 		android.widget.CompoundButton, boolean) */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		OnCheckedChangeListener listener;

		View parentView = (View) buttonView.getParent();
		// The callback comes from the inner button, so the switch is identified by its parent
		// view's id. Events from any other parent return without calling a listener.
		switch (parentView.getId()) {
		case R.id.save_id:
			saveIdSwitch.setChecked(isChecked);
			listener = saveIdListener;
			break;
		case R.id.auto_login:
			// Turning auto login on also turns Save-ID on. Save-ID then stays disabled for as long
			// as auto login is checked.
			if (isChecked) {
				saveIdSwitch.setChecked(true);
			}

			autoLoginSwitch.setChecked(isChecked);
			saveIdSwitch.setEnabled(!autoLoginSwitch.isChecked());
			listener = autoLoginListener;
			break;
		default:
			return;
		}

		// The caller's listener runs only after both switches have been updated.
		listener.onCheckedChanged(buttonView, isChecked);
	}
}
