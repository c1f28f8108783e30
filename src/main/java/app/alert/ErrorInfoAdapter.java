/*
 * Adapts a failed HTTP request to ErrorInfo. mapErrorCode reduces the request to a column from 0
 * to 7 by checking the error kind first, then the host strings, then a retry count of 503. getType
 * reads typeTable at the dialog mode's ordinal row and that column.
 */
package app.alert;

import hk.com.vallania.fx.clicktrade.http.HttpRequestData;

/**
 * ErrorInfo の実装
 */
public class ErrorInfoAdapter implements ErrorInfo {
    private HttpRequestData httpError;
    private DialogManager.DialogMode mode;

    private static final ErrorType OK = ErrorType.OK;
    private static final ErrorType A = ErrorType.A;
    private static final ErrorType B = ErrorType.B;
    private static final ErrorType C = ErrorType.C;
    private static final ErrorType D = ErrorType.D;
    private static final ErrorType E = ErrorType.E;
    
    /**
     * Rows follow DialogMode order, USER_ACTION then BACKGROUND, and columns follow the values
     * from mapErrorCode, so adding a mode needs a row. A TIMEOUT gives column 1: B when the user
     * acted, A in the background.
     */
    private static final ErrorType[][] typeTable = {

        // USER_ACTION
        { OK, B, B, E, B,
          C, C, D },

        // BACKGROUND
        { OK, A, A, E, A,
          C, C, D },
    };
    
    public ErrorInfoAdapter(HttpRequestData httpError, DialogManager.DialogMode mode) {
        this.httpError = httpError;
        this.mode = mode;
    }
    
    public static int mapErrorCode(HttpRequestData data) {
        switch (data.getError()) {
        case TIMEOUT:
        case OUT_OF_RANGE:
            return 1;
        case DATA_ERROR:
            return 4;
        }

        if ("0".equals(data.getHost())) {
            return 0;
        }

        if ("1".equals(data.getHost())) {
            return 5;
        }

        if ("2".equals(data.getHost())) {
            return 6;
        }

        if ("3".equals(data.getHost()) || "4".equals(data.getHost())) {
            return 7;
        }

        if ("NO_ERROR_STATUS".equals(data.getHost())) {
            return 5;
        }

        if (data.getRetryCount() == 503) {
            return 3;
        }

        // Any other case lands in column 2, which also maps to B or A.
        return 2;
    }
    
    @Override
    public int getCode() {
        return httpError.getRetryCount();
    }

    @Override
    public ErrorType getType() {
        return typeTable[mode.ordinal()][computeErrorCode()];
    }

    @Override
    public String getDescription() {
        return httpError.getServiceName();
    }

    @Override
    public DialogManager.DialogMode getMode() {
        return mode;
    }
    
    public int computeErrorCode() {
        return mapErrorCode(httpError);
    }
}
