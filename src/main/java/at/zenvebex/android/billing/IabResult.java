/*
 * Holds one billing response code and its message as given to the constructor; code 1 is named as
 * the user-cancelled response.
 */
package at.zenvebex.android.billing;

/**
 * The answer of the billing service to one request: a response code and its message.
 */
public class IabResult {
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
}
