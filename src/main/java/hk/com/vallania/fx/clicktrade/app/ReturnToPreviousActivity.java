/*
 * Base screen whose Back key, on key-down, is consumed and handed to goBack. By default goBack
 * opens the application's loading screen; subclasses can override goBack to go elsewhere.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.view.KeyEvent;

/**
 * バックボタンを押した後、前のページを遡って戻る画面のベース機能
 */
public class ReturnToPreviousActivity extends BaseActivity {
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down acts, so one press calls goBack once, and returning true skips the
        // framework's default finish on Back.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // Back button is pressed
                    goBack();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Back button pressed
     */
    public void goBack() {
        // Subclasses override this to choose a different destination for Back.
        ForexAndroidApplication.getInstance().openLoadingScreen(this);
    }
}
