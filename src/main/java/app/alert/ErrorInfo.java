package app.alert;

/**
 * エラー情報を保持するIF
 */
public interface ErrorInfo {

    /**
     * @return エラーコード
     */
    int getCode();

    /**
     * 表示するメッセージやボタンなどを決定するために使う
     * @return エラータイプ
     */
    ErrorType getType();

    /**
     * 説明を返す
     * @return 説明
     */
    String getDescription();

    /**
     * 表示モードを返す
     * @return 表示モード
     */
    DialogManager.DialogMode getMode();
}
