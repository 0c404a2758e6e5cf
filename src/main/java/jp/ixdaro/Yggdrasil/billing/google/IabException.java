/*
 * A checked exception for in-app billing failures that carries an IabResult. Each constructor ends
 * up in the last one, which stores the result.
 */
package jp.ixdaro.Yggdrasil.billing.google;

/**
 * アプリ内課金の例外クラス
 */
public class IabException extends Exception {
    private static final long serialVersionUID = 1L;
    IabResult mResult;

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(IabResult r, Exception cause) {
        // The exception message is taken from the result, so getMessage() matches the IabResult
        // message.
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabResult getResult() { return mResult; }
}
