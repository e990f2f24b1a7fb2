/*
 * Checks that VASTProcessor turns the vast.xml test resource into a VASTModel, and that it returns
 * the expected error codes when that document is altered. The tests run under Robolectric because
 * the media picker needs an Android application context. JUnit builds a new instance for each
 * test, so every test gets a fresh processor and a freshly read document.
 */
package org.torroza.sourcekit.vast.processor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torroza.sourcekit.util.DefaultMediaPicker;
import org.torroza.sourcekit.vast.model.TRACKING_EVENTS_TYPE;
import org.torroza.sourcekit.vast.model.VASTModel;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VASTProcessorTest {

    private final VASTProcessor processor = new VASTProcessor(new DefaultMediaPicker(RuntimeEnvironment.getApplication()));

    private final String xml;

    public VASTProcessorTest() throws Exception {
        // Every "BASE" in the resource becomes "h:", which is why the asserted URLs read like
        // "h:/ad.mp4".
        xml = new String(getClass().getResourceAsStream("/vast.xml").readAllBytes(), UTF_8).replace("BASE", "h:");
    }

    @Test
    public void inlineAdGivesModelWithPlayableMedia() {
        assertEquals(VASTProcessor.ERROR_NONE, processor.process(xml));
        VASTModel model = processor.getModel();
        assertEquals("h:/ad.mp4", model.getPickedMediaFileURL()); // the flv fits the screen better but can't play
        assertEquals("00:00:20", model.getDuration());
        assertEquals(Arrays.asList("h:/imp"), model.getImpressions());
        assertEquals(Arrays.asList("h:/complete"), model.getTrackingUrls().get(TRACKING_EVENTS_TYPE.complete));
        assertEquals(Arrays.asList("h:/close"), model.getTrackingUrls().get(TRACKING_EVENTS_TYPE.close));
        assertEquals("h:/site", model.getVideoClicks().getClickThrough());
        assertEquals(Arrays.asList("h:/click"), model.getVideoClicks().getClickTracking());
    }

    @Test
    public void adsWithoutPlayableInlineLinearGiveErrorCodes() {
        // With each "video/mp4" changed to "video/webm", the expected result is
        // ERROR_NO_MEDIA_FILE and no model.
        assertEquals(VASTProcessor.ERROR_NO_MEDIA_FILE, processor.process(xml.replace("video/mp4", "video/webm")));
        assertNull(processor.getModel());
        // Keeping only the first 100 characters cuts the document off partway, which must give
        // ERROR_XML_PARSE.
        assertEquals(VASTProcessor.ERROR_XML_PARSE, processor.process(xml.substring(0, 100)));
        // Replacing "InLine>" renames both the opening and the closing tag, so the ad becomes a
        // Wrapper, which is expected to give ERROR_NOT_VAST.
        assertEquals(VASTProcessor.ERROR_NOT_VAST, processor.process(xml.replace("InLine>", "Wrapper>")));
    }
}
