package hk.com.vallania.fx.clicktrade.http;

import java.util.Map;

/**
 * 外部通信実行タスクに渡すデータの規格を決めるインタフェース。
 *
 *
 */
public interface HttpRequestData {

    /** エラー種別 */
    public enum ErrorType {
        /** 無し */
        NONE,
        /** タイムアウト */
        TIMEOUT,
        /** 範囲外 */
        OUT_OF_RANGE,
        /** データ異常 */
        DATA_ERROR;

        /**
         * Enum constructors are always private; this one takes no arguments and sets no state.
         */
        private ErrorType() {
        }
    }

    /**
     * @return URLのホスト部分
     */
    String getHost();

    /**
     * @return URLのパス部分 (ex."servlet/Login")
     */
    String getPath();

    /**
     * @return パラメータリスト
     */
    Map<String, String> getParams();

    /**
     * @return エンティティボディ(返り値が無いときnull)
     */
    public String getBody();

    /**
     * @return Userエージェント
     */
    String getUserAgent();

    /**
     * @return セッションクラス
     */
    Session getSession();

    /**
     * 接続エラー時のリトライカウント数をセットする
     * @param i カウント数
     */
    void setRetryLimit(int i);

    /**
     * 接続エラー時のリトライカウント数し取得する
     * @return カウント数
     */
    int getRetryLimit();

    /**
     * 接続エラー時のリトライカウント
     * @return カウント数
     */
    int getRetryCount();

    /**
     * リクエストリトライ可否フラグの取得
     * @return リトライ可能な場合はtrue
     */
    boolean isRetryable();

    /**
     * 結果をセットする
     * @param response レスポンスデータ
     */
    void setResponse(String response);

    /**
     * 結果を取得する
     * @return resonse レスポンスデータ
     */
    String getResponse();

    /**
     * エラーステータスをセットする
     * @param err エラーステータス
     */
    public void setError(ErrorType err);

    /**
     * エラーステータスを取得する
     * @return エラーステータス
     */
    public ErrorType getError();

    /**
     * サービス名を返す。ログに出力するため
     * @return サービス名
     */
    public String getServiceName();
}
