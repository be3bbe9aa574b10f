/*
 * Checks that ProgressMultipartEntity reports a running byte total to its listener while writeTo
 * streams a multipart body. The body has a 10000-byte file part and a text part. The listener only
 * records each count, and the asserts compare those counts with the bytes actually written.
 */
package com.lannerio.android.net.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ProgressMultipartEntityTest {

    @Test
    public void reportsRunningByteCountUpToContentLength() throws Exception {
        final List<Long> reports = new ArrayList<Long>();
        ProgressMultipartEntity entity = new ProgressMultipartEntity(
                new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        reports.add(num);
                    }
                });
        entity.addPart("file", new ByteArrayBody(new byte[10000], "a.jpg"));
        entity.addPart("title", new StringBody("班级相册", Charset.forName("UTF-8")));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);

        // More than one report, each larger than the last, shows the count grows as bytes go out
        // rather than arriving once at the end.
        assertTrue(reports.size() > 1);
        for (int i = 1; i < reports.size(); i++) {
            assertTrue(reports.get(i) > reports.get(i - 1));
        }
        long last = reports.get(reports.size() - 1);
        // The last total must equal both the bytes in the output and getContentLength, so no byte
        // was skipped or counted twice.
        assertEquals(out.size(), last);
        assertEquals(entity.getContentLength(), last);
    }
}
