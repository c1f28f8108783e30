package app.reload;

import android.app.Activity;

import hk.com.vallania.fx.clicktrade.http.HttpRequestData;

/**
 * リクエスト元。
 */
public interface RequestSource {

    /**
     * 配送する。
     * @param result リクエスト実行結果
     */
    void deliver(HttpRequestData result);

    /**
     * データをフェッチする。
     * @return 実行結果
     * @throws InterruptedException 割り込まれた場合
     */
    HttpRequestData fetch() throws InterruptedException;

    /**
     * 対象のクラスを返す。
     * @return 対象クラス
     */
    Class<?> getTargetClass();

    /**
     * アクティビティを返す。
     * @return アクティビティ
     */
    Activity getActivity();
}
