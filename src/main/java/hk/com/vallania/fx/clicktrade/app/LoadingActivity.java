/*
 * Splash screen that, on each resume, runs a RequestTask with a version check followed by a config
 * load and fetch. When the task finishes, it launches the main screen chosen by the user's
 * boot-with-rate-list setting. Leaving through pause or the back key cancels the task or clears
 * resumed, so a late finish launches nothing. On API 33 and later, onCreate also requests
 * notification permission if it is not already granted.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.UserConfigManager;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;

import app.alert.AppUtil;

import app.request.DelegatingHandler;
import app.request.RequestTask;
import app.request.VersionRequestHandler;

import app.ui2.AppScreen;

import permission.PermissionCompat;

import java.util.Random;

public class LoadingActivity extends BaseActivity {

	private RequestTask loadTask = null;
	/**
	 * Static, so isLoading answers without an instance; set to true when onCreate runs.
	 */
	private static boolean loading;
	private boolean resumed;

	public static boolean isLoading() {
		return loading;
	}

	private void startLoading() {
		cancelLoading();

		final ForexAndroidApplication app = ForexAndroidApplication.getInstance();
		loadTask = new RequestTask(this)
			.addHandler(new VersionRequestHandler(this))
			.addHandler(new DelegatingHandler(this) {
				@Override
				public HttpRequestData queryResponse() throws InterruptedException {
					// Calls loadConfig before fetchConfig; the fetch result becomes this handler's
					// response.
					app.loadConfig();
					return app.fetchConfig();
				}
			})
			.setOnFinished(new Runnable() {
				@Override
				public void run() {
					onLoadDone(LoadingActivity.this);
				}
			});

		loadTask.start2();
	}

	static void onLoadDone(final LoadingActivity aSelf) {
		aSelf.openMainScreen();
	}

	private void cancelLoading() {
		if (loadTask != null) {
			loadTask.interruptWorker();
			loadTask = null;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			// Clearing resumed makes openMainScreen ignore a task that finishes after back was
			// pressed.
			resumed = false;
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/*
	 * (non Javadoc)
	 * @see
	 * android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		loading = true;

		// finishAll runs and the session is cleared before the layout is set, so every load starts
		// without a session.
		BaseActivity.finishAll();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loading);

		ForexAndroidApplication.getInstance().setLanguage(AppUtil.getLanguageCode());
		ForexAndroidApplication.getInstance().clearSession();

		requestNotificationPermission();
	}


	/*
	 * (non Javadoc)
	 * @see
	 * android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		cancelLoading();
		resumed = false;
	}

	/*
	 * (non Javadoc)
	 * @see
	 * android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		BaseActivity.applyProgress(this, null, 0, true);

		// Starting here and cancelling in onPause means each return to this screen runs a fresh
		// load.
		startLoading();
		resumed = true;
	}

	/*
	 * (non Javadoc)
	 * @see
	 * android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Only gaining focus restarts the animation; losing focus leaves it as it is.
		if (!hasFocus) return;

		ImageView image = (ImageView) findViewById (R.id.ImageView01);
		// nextInt(10) yields 0 to 9 and only 9 exceeds 8, so the rare animation is chosen about
		// one time in ten.
		int anim = new Random(System.currentTimeMillis()).nextInt(10) > 8 ?
				R.drawable.rare_loading_anim :
				R.drawable.normal_loading_anim;
		image.setBackgroundResource (anim);
		AnimationDrawable frameAnimation = (AnimationDrawable) image.getBackground();
		frameAnimation.start();
	}

	private void openMainScreen()
	{
		if (!resumed) return;  // ホームボタンが押されたケース

		final UserConfigManager manager = UserConfigManager.getInstance();
		// Preferences are loaded before the boot setting is read, so the choice reflects the saved
		// settings.
		manager.loadFromPreferences(this);
		AppScreen.launchForVersion(this, UserConfigManager.isBootWithRateList(manager));
	}

	private void requestNotificationPermission()
	{
		if (Build.VERSION.SDK_INT < 33) return;

		int check = PermissionCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
		if (check == PackageManager.PERMISSION_GRANTED) return;

		PermissionCompat.requestPermissions(this,
				new String[]{Manifest.permission.POST_NOTIFICATIONS},
				1);
	}

	@Override
	public void onRequestPermissionsResult(int requestId, String[] permissions, int[] results)
	{
		// The result of the notification request is consumed here without acting on it; loading
		// continues whether or not it was granted.
		if (requestId == 1)
		{
			return;
		}

		super.onRequestPermissionsResult(requestId, permissions, results);
	}
}
