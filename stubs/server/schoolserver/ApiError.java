/*
 * Part of the replacement of the school's API server (for the tests and the start): an error
 * code a route answers with, as {"code":"<code>"}.
 */
package schoolserver;

public final class ApiError extends Exception {
    public final String code;

    public ApiError(String code) {
        super(code);
        this.code = code;
    }
}
