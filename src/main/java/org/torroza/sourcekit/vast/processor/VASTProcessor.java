/*
 * Turns VAST XML text into a VASTModel. process parses the string with DOM, takes the first InLine
 * and its first Linear, hands the MediaFile entries to the picker, groups Tracking URLs by event,
 * then gathers clicks, impressions and duration. It returns one of the ERROR_ codes; the model is
 * set only on ERROR_NONE, and each call clears the previous one first, so getModel is null after
 * any failure. The model field is shared between calls on one instance.
 */
package org.torroza.sourcekit.vast.processor;

import org.torroza.sourcekit.util.DefaultMediaPicker;
import org.torroza.sourcekit.vast.model.TRACKING_EVENTS_TYPE;
import org.torroza.sourcekit.vast.model.VASTMediaFile;
import org.torroza.sourcekit.vast.model.VASTModel;
import org.torroza.sourcekit.vast.model.VideoClicks;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an inline VAST (2.0/3.0) ad: its impressions and the first Linear creative. Wrapper ads
 * are not followed.
 */
public class VASTProcessor {

    public static final int ERROR_NONE = 0;
    /* The text is not well-formed XML. Codes 1 and 2 are the players' own. */
    public static final int ERROR_XML_PARSE = 3;
    /* The XML is not a VAST document with an InLine ad holding a Linear creative. */
    public static final int ERROR_NOT_VAST = 4;
    /* The Linear creative has no media file the picker accepts. */
    public static final int ERROR_NO_MEDIA_FILE = 5;

    private final DefaultMediaPicker mediaPicker;
    private VASTModel model;

    public VASTProcessor(DefaultMediaPicker mediaPicker) {
        this.mediaPicker = mediaPicker;
    }

    public VASTModel getModel() {
        return model;
    }

    public int process(String xml) {
        // Cleared first so that a failed call never leaves the previous ad's model readable.
        model = null;
        Document document;
        try {
            // Any exception maps to the parse error; a null string fails here too, since
            // StringReader rejects null.
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return ERROR_XML_PARSE;
        }
        Element root = document.getDocumentElement();
        // getElementsByTagName searches all descendants, so InLine is found at any depth; an ad
        // holding only a Wrapper has no InLine and ends as ERROR_NOT_VAST.
        Element inLine = "VAST".equals(root.getTagName()) ? first(root, "InLine") : null;
        Element linear = inLine == null ? null : first(inLine, "Linear");
        if (linear == null) {
            return ERROR_NOT_VAST;
        }

        List<VASTMediaFile> mediaFiles = new ArrayList<>();
        // MediaFile elements anywhere under the Linear are collected in document order, and that
        // order settles ties in the picker.
        NodeList nodes = linear.getElementsByTagName("MediaFile");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element file = (Element) nodes.item(i);
            // getAttribute returns an empty string for a missing attribute, so type and delivery
            // are never null here and a missing width or height becomes 0.
            mediaFiles.add(new VASTMediaFile(text(file), file.getAttribute("type"), file.getAttribute("delivery"),
                    number(file.getAttribute("width")), number(file.getAttribute("height"))));
        }
        VASTMediaFile picked = mediaPicker.pickVideo(mediaFiles);
        if (picked == null) {
            return ERROR_NO_MEDIA_FILE;
        }

        HashMap<TRACKING_EVENTS_TYPE, List<String>> trackingUrls = new HashMap<>();
        nodes = linear.getElementsByTagName("Tracking");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element tracking = (Element) nodes.item(i);
            String event = tracking.getAttribute("event");
            // VAST 3 names the linear close event closeLinear.
            if ("closeLinear".equals(event)) {
                event = "close";
            }
            TRACKING_EVENTS_TYPE type;
            try {
                // valueOf matches the enum names exactly, including case; an unknown or missing
                // event (an empty string) throws and the element is skipped.
                type = TRACKING_EVENTS_TYPE.valueOf(event);
            } catch (IllegalArgumentException unknownEvent) {
                continue;
            }
            // The list is created as soon as an event is recognised, so a Tracking element with
            // empty text still leaves its event mapped to an empty list.
            List<String> urls = trackingUrls.get(type);
            if (urls == null) {
                urls = new ArrayList<>();
                trackingUrls.put(type, urls);
            }
            addText(urls, tracking);
        }

        // A missing ClickThrough gives null through text(null).
        VideoClicks videoClicks = new VideoClicks(text(first(linear, "ClickThrough")), texts(linear, "ClickTracking"));
        // Impressions are searched under the whole InLine, while duration and clicks are searched
        // only under the Linear; a missing Duration gives null.
        model = new VASTModel(texts(inLine, "Impression"), text(first(linear, "Duration")), trackingUrls,
                videoClicks, picked.getUrl());
        return ERROR_NONE;
    }

    private static Element first(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }

    private static String text(Element element) {
        // trim drops the spaces and line breaks that often surround URLs written on their own line
        // or in CDATA.
        return element == null ? null : element.getTextContent().trim();
    }

    private static List<String> texts(Element parent, String tag) {
        List<String> list = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            addText(list, (Element) nodes.item(i));
        }
        return list;
    }

    private static void addText(List<String> list, Element element) {
        String text = text(element);
        // Callers pass only elements taken from a NodeList, so text is never null here;
        // whitespace-only text is dropped.
        if (text.length() > 0) {
            list.add(text);
        }
    }

    private static int number(String value) {
        try {
            // For example " 640 " gives 640, while "", "640px" and "640.0" all give 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
