/*
 * Round-trips a camera description through XMLJBoxIpncConfig. writeContentToString turns an
 * IpncInfo into XML text, and getPersons parses that text back from a byte stream. Robolectric
 * runs the test with the plain Android Application instead of the app's own. Only some of the
 * fields that were set are compared after parsing.
 */
package com.lannerio.android.jboxipnc;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XMLJBoxIpncConfigTest {

    @Test
    public void writtenCameraXmlParsesBackToTheSameFields() throws Exception {
        IpncInfo camera = new IpncInfo();
        camera.setCameraID("cam-7");
        camera.setTeacher("13800000001");
        camera.setClassID("12");
        camera.setDesc("教室 A");
        camera.setsessionid("s1");
        camera.setPlayURL("rtsp://box/cam-7");
        camera.setOnline("1");
        camera.setSchoolName("阳光幼儿园");
        camera.setSchoolID("3");
        camera.setClassName("大一班");
        camera.setType("qy");
        camera.setLastUpdate("2014-12-01");

        String xml = XMLJBoxIpncConfig.writeContentToString(camera);
        // The text is encoded as UTF-8 bytes for parsing, and the Chinese description and class
        // name must come back unchanged.
        IpncInfo parsed = XMLJBoxIpncConfig.getPersons(new ByteArrayInputStream(xml.getBytes("UTF-8")));

        assertEquals("cam-7", parsed.getCameraID());
        assertEquals("13800000001", parsed.getTeacher());
        assertEquals("12", parsed.getClassID());
        assertEquals("教室 A", parsed.getDesc());
        assertEquals("rtsp://box/cam-7", parsed.getPlayURL());
        assertEquals("大一班", parsed.getClassName());
        assertEquals("qy", parsed.getType());
        assertEquals("2014-12-01", parsed.getLastUpdate());
    }
}
