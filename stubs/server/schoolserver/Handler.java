/*
 * Part of the replacement of the school's API server (for the tests and the start): one route's
 * work. The returned object goes out as "data" of {"code":"e0000","data":...}.
 */
package schoolserver;

public interface Handler {
    Object handle(Request r) throws ApiError;
}
