/*
 * Runs the Google-authenticator input screen and then returns to a screen chosen in advance
 * through the static targetClass, or to MainTradeActivity when none is set. finish always clears
 * targetClass, so each destination applies to one pass through this screen. Back ends the session
 * with a session request and then opens the login screen, carrying the target class on to it.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Intent;
import android.view.View;

import app.alert.LogTag;
import app.request.RequestTask;
import app.request.SessionFetchHandler;

import hk.com.vallania.fx.clicktrade.http.HttpRequestData;

/**
 * Google 認証入力後、指定された画面へ戻る画面
 */
public class ReturnGoogleAuthenticatorInputActivity extends GoogleAuthenticatorInputActivity {
    /** 実行画面の型 */
    static private Class<?> targetClass;

    /**
     * 実行画面の型を設定
     */
    public static void setTargetClass(Class<?> target) {
        // The field is static, so the value is shared by every instance and must be set before
        // this screen is launched.
        targetClass = target;
    }

    /**
     * 実行画面の型を取得
     */
    static Class getTargetClass() {
        return targetClass;
    }

    /**
     * 終了時に実行画面の型をクリア
     */
    @Override
    public void finish() {
        // After the base finish, the target is cleared so a later launch without setTargetClass
        // goes to the default screen.
        super.finish();
        setTargetClass(null);
    }

    // =============================================== Navigation

    @Override
    public void navigateToMain() {
        // The Intent is built before finish() because finish clears targetClass; reversing these
        // steps would always open MainTradeActivity.
        Intent intent = new Intent(this, targetClass == null ? MainTradeActivity.class : targetClass);
        finish();
        startActivity(intent);
    }

    @Override
    public void onClickBack(View view) {
        // Back does not simply close the screen: it runs a session request and continues only when
        // that request's result arrives.
        new RequestTask(this).addHandler(new SessionFetchHandler(this) {
            @Override
            protected void onResultReady(HttpRequestData httpRequestData) {
                super.onResultReady(httpRequestData);

                // セッションを削除する
                ForexAndroidApplication.getInstance().clearSession();

                // The target class is read here, before finish() below clears it, so the login
                // screen receives the screen to return to.
                LoginActivity.setHandlerOrDefault(new LogTag(ReturnGoogleAuthenticatorInputActivity.getTargetClass()));
                ReturnGoogleAuthenticatorInputActivity.this.finish();
                // This screen is finished first so that after login it is not on the back stack.
                ReturnGoogleAuthenticatorInputActivity.this.startActivity(new Intent(ReturnGoogleAuthenticatorInputActivity.this, LoginActivity.class));
            }
        }).start2();
    }
}
