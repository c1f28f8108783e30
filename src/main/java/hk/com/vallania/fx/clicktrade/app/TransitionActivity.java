/*
 * Base activity for the chart screens that swaps portrait and landscape chart activities as the
 * device rotates and routes the back and menu keys through overridable hooks, all of which default
 * to false or do nothing. A rotation to landscape on a portrait chart with no dialog showing
 * records the current class in a static field, finishes, and starts ChartActivityLandscape.
 * Rotating back finishes the landscape chart and starts the recorded class. onStart restarts at
 * LoadingActivity after a language change, and onPause saves the current screen class as the most
 * recent activity.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.Menu;

import hk.com.vallania.fx.clicktrade.config.AConfigManager;
import hk.com.vallania.fx.clicktrade.config.LoadingConfig;
import hk.com.vallania.fx.clicktrade.config.LoadingConfigManager;

import app.alert.DebugLog;

import app.ui2.ShutdownDialog;
import app.ui2.AppScreen;

public class TransitionActivity extends Activity
		implements DialogInterface.OnKeyListener
{
	private static final String TAG = TransitionActivity.class.getName();
	
	/**
	 * Static, so it is shared by every instance; null means getReturnActivityClass falls back to
	 * ChartActivityPortrait.
	 */
	private static Class<?> returnActivityClass = null;
	
	public static void setReturnActivityClass(Class<?> clazz)
	{
		returnActivityClass = clazz;
	}
	
	// UIが横表示のチャートである
	public boolean isLandscapeChart()
	{
		return false;
	}
	
	// UIが縦表示のチャートである
	public boolean isPortraitChart()
	{
		return false;
	}
	
	// UIが横表示のチャートであり、フルスクリーンである
	public  boolean isFullscreenChart()
	{
		return false;
	}
	
	// 画面の向きが固定されている
	public boolean isOrientationLocked()
	{
		return false;
	}
	
	// ダイアログが表示されている
	public boolean isDialogShowing()
	{
		return false;
	}
	
	// バックキー押下時にswitchToSensorOrientationを実行するか
	public boolean shouldHandleBackKey()
	{
		return false;
	}
	
	// 横表示のチャートへ遷移する前に呼ばれる
	public void beforeLandscapeSwitch()
	{
	}
	
	// 画面の向きを自動ローテーションのモードへ変更する
	public void setUnspecifiedOrientation()
	{
		// While the orientation is locked, no orientation request is made at all.
		if(isOrientationLocked())
			return;
		
		DebugLog.logVerbose(TAG, "setRequestedOrientation:SCREEN_ORIENTATION_UNSPECIFIED");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	
	// 画面の向きを縦向きに固定する
	public void setPortraitOrientation()
	{
		if(isOrientationLocked())
			return;
		
		DebugLog.logVerbose(TAG, "setRequestedOrientation:SCREEN_ORIENTATION_PORTRAIT");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	
	// チャートの画面遷移時に呼ばれ、遷移先へ渡すデータをIntentにセットする
	protected void onPrepareChartIntent(Intent intent)
	{
	}
	
	/**
	 * Called only from prepareOrientationSwitch, when moving between exactly ChartActivityPortrait
	 * and ChartActivityLandscape.
	 */
	protected void onOrientationChanged()
	{
	}
	
	@Override
	public boolean onKey(DialogInterface dlg, int iKeyCode, KeyEvent keyEvent)
	{
		DebugLog.logVerbose(TAG, "onKey:" + keyEvent);
		// Only a menu key down is handled for a dialog; the back key and every other key return
		// false here.
		if(handleMenuKey(keyEvent.getAction(), keyEvent.getKeyCode()))
		{
    		return true;
        }
		else
		{
			return false;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		DebugLog.logVerbose(TAG, "dispatchKeyEvent:" + event);
		// The back key is checked before super so that, when handled, the framework's default back
		// behaviour is skipped.
		if(handleBackKey(event.getAction(), event.getKeyCode()))
		{
			return true;
		}
		else
		{
			return super.dispatchKeyEvent(event);
		}
	}
	
	public void switchToSensorOrientation()
	{
		// バックキーを1回押したのと同じように振舞う
		ShutdownDialog.handleBackKey(this, KeyEvent.KEYCODE_BACK);
	}
	
	// ダイアログ表示中にキー押下を処理したときに実行される
	public void onBackHandled()
	{
	}
	
	// メニューキー押下を処理したときに実行される
	public void onMenuPressed()
	{
	}
	
	public static Class<?> getReturnActivityClass()
	{
		// Example: before any landscape switch the field is null, so a landscape chart returns to
		// ChartActivityPortrait.
		return returnActivityClass == null ? ChartActivityPortrait.class : returnActivityClass;
	}
	
	// バックキー押下を処理する。処理した場合はtrueを返す。
	private boolean handleBackKey(int iAction, int iKeyCode)
	{
		// Only ACTION_DOWN is considered, so key-up events always reach super; an open dialog
		// takes priority over shouldHandleBackKey.
		switch(iAction)
		{
		case KeyEvent.ACTION_DOWN:
			switch(iKeyCode)
			{
			default:
				return false;
			case KeyEvent.KEYCODE_BACK:
				if(isDialogShowing())
				{
					onBackHandled();
					return true;
				}
				else if(shouldHandleBackKey())
				{
					switchToSensorOrientation();
					return true;
				}
				else
				{
					return false;
				}
			}
		default:
			return false;
		}
	}
	
	// メニューキー押下を処理する。処理した場合はtrueを返す。
	private boolean handleMenuKey(int iAction, int iKeyCode)
	{
		// A menu key down is always consumed: an open dialog gets onBackHandled, a landscape chart
		// gets no callback, and any other screen gets onMenuPressed.
		switch(iAction)
		{
		case KeyEvent.ACTION_DOWN:
			switch(iKeyCode)
			{
			default:
				return false;
			case KeyEvent.KEYCODE_MENU:
				if(isDialogShowing())
				{
					onBackHandled();
					return true;
				}
				else if(isLandscapeChart())
				{
					return true;
				}
				else
				{
					onMenuPressed();
					return true;
				}
			}
		default:
			return false;
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// The flag is cleared before restarting, so a single language change triggers only one
		// restart; CLEAR_TOP removes activities above an existing LoadingActivity.
		if(ForexAndroidApplication.getInstance().languageChanged)
		{
			ForexAndroidApplication.getInstance().languageChanged = false;
			
			Intent intent = new Intent(this, LoadingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

	}

	
	@Override
	protected void onResume()
	{
		DebugLog.logVerbose(TAG, "onResume:");
		super.onResume();
		// onConfigurationChanged only reports changes while running, so an activity resumed
		// already in landscape is switched here.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			switchToLandscapeChart();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();

		// Preferences are loaded first so that saving writes back the other stored loading values
		// rather than stale ones.
		if(AppScreen.isScreenClass(getClass()))
		{
			AConfigManager mgr = LoadingConfigManager.getInstance();
			mgr.loadFromPreferences(this);

			LoadingConfig config = (LoadingConfig)mgr.getConfig(LoadingConfig.LoadingKey.MOST_RECEMT_ACTIVITY);
			config.setClassName(getClass());
			
			mgr.saveToPreferences(this);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		DebugLog.logVerbose(TAG, "onConfigurationChanged:" + newConfig);
		// Portrait goes back from a landscape chart and landscape goes to one; any other
		// orientation value is ignored.
		switch(newConfig.orientation)
		{
		default:
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			backFromLandscapeChart();
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			switchToLandscapeChart();
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		DebugLog.logVerbose(TAG, "onPrepareOptionsMenu:" + menu);
		super.onPrepareOptionsMenu(menu);
		// handleMenuKey returns true for a menu key down in every branch, so this always returns
		// true, and its callbacks run each time the menu is prepared.
		if(handleMenuKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
		{
    		return true;
        }
		else
		{
			return false;
		}
	}
	

	// 縦表示チャートから横表示チャートへ遷移する
	private boolean switchToLandscapeChart()
	{
		// Proceeds only from a portrait chart that is not also a landscape chart and has no dialog
		// open; otherwise returns false and stays put.
		if(!isPortraitChart())
			return false;
		
		if(isLandscapeChart())
			return false;
		
		if(isDialogShowing())
			return false;
		
		DebugLog.logVerbose(TAG, "goToLandscapeChartActivity("+ this.getClass().getName() + " -> " + ChartActivityLandscape.class.getName() +")");
		// Recorded before finishing so backFromLandscapeChart can start this same class again.
		TransitionActivity.returnActivityClass = this.getClass();

		beforeLandscapeSwitch();

		prepareOrientationSwitch(ChartActivityLandscape.class);

		finish(); // 現在のアクティビティを終了させる
		Intent intent = new Intent(this, ChartActivityLandscape.class);
		// The landscape chart receives the fullscreen state under EXTRA_IS_SPEED; subclasses may
		// add more extras in onPrepareChartIntent.
		intent.putExtra(ChartActivityLandscapeBase.EXTRA_IS_SPEED, isFullscreenChart());
		onPrepareChartIntent(intent);
		startActivity(intent);
		return true;
	}
	

	// 縦横のチャート間で遷移する場合に通知する
	private void prepareOrientationSwitch(Class<?> returnActivity)
	{
		Class<?> lastActivity = this.getClass();
		// Example: ChartActivityPortrait going to ChartActivityLandscape fires
		// onOrientationChanged, while any other screen going to landscape does not.
		if((lastActivity == ChartActivityLandscape.class && returnActivity == ChartActivityPortrait.class)
			|| (lastActivity == ChartActivityPortrait.class && returnActivity == ChartActivityLandscape.class))
			onOrientationChanged();
	}
	
	
	// 横表示チャートから元のアクティビティへ戻る
	protected boolean backFromLandscapeChart()
	{
		// Mirrors switchToLandscapeChart: it does nothing unless this is a landscape chart with no
		// dialog open.
		if(!isLandscapeChart())
			return false;
		
		if(isDialogShowing())
			return false;
		
		Class<?> returnActivity = getReturnActivityClass();
		DebugLog.logVerbose(TAG, "backFromLandscapeChartActivity:" + returnActivity.getName());
		
		prepareOrientationSwitch(returnActivity);
		
		finish(); // 現在のアクティビティを終了させる
		Intent intent = new Intent(this, returnActivity);
		onPrepareChartIntent(intent);
		startActivity(intent);
		return true;
	}
}
