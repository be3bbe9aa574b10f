/*
 * Part of the replacement of the school's API server (for the tests and the start): reads a
 * multipart/form-data body into the request's text fields and file parts.
 */
package schoolserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Splits the body at each "--" plus the boundary (any text from a ";" on and surrounding quotes
 * removed) until the closing "--", assuming CRLF around each delimiter; a part whose
 * Content-Disposition has a filename goes to files as an Upload, otherwise a named part goes to
 * params as UTF-8 text.
 */
final class Multipart {
    private Multipart() {
    }

    static void parse(byte[] body, String boundary, Request r) {
        if (boundary.contains(";")) {
            boundary = boundary.substring(0, boundary.indexOf(';')).trim();
        }
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2); // CRLF before the delimiter
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            if (filename != null) {
                r.files.put(name, new Upload(filename, content));
            } else if (name != null) {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String head, String attr) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(attr + "=")) {
                    String v = part.substring(attr.length() + 1);
                    return v.startsWith("\"") ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
