// Stand-in for Fast Android Networking (com.androidnetworking), not served by any registry:
// the error handed to JSONObjectRequestListener.onError.
package com.androidnetworking.error;

/**
 * A failed request. The error code is the HTTP status when the server answered with status 400 or
 * more, and 0 when there was no usable answer (connection failure, or a body that is not a JSON
 * object). The detail is never null: "responseFromServerError", "connectionError" or "parseError".
 */
public class ANError extends Exception {

    private static final long serialVersionUID = 1L;

    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";
    public static final String CONNECTION_ERROR = "connectionError";
    public static final String PARSE_ERROR = "parseError";

    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    public ANError(int errorCode, String errorBody, String errorDetail, Throwable cause) {
        super(errorDetail == null ? CONNECTION_ERROR : errorDetail, cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = errorDetail == null ? CONNECTION_ERROR : errorDetail;
    }

    /** The HTTP status, or 0 when the server gave no usable answer. */
    public int getErrorCode() {
        return errorCode;
    }

    /** The body the server sent with the error, or null when there was none. */
    public String getErrorBody() {
        return errorBody;
    }

    /** What went wrong, never null. */
    public String getErrorDetail() {
        return errorDetail;
    }
}
