/*
 * Part of the replacement of the school's API server (for the tests and the start): a file part
 * of a multipart request.
 */
package schoolserver;

public final class Upload {
    public final String filename;
    public final byte[] bytes;

    Upload(String filename, byte[] bytes) {
        this.filename = filename;
        this.bytes = bytes;
    }
}
