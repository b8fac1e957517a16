/*
 * Reads a VAST XML document into lists of URLs and offers them by kind, with events grouped by
 * their Tracking event name. parse takes the first Ad and reads its InLine body, or else its
 * Wrapper body plus the next document's address. AdSession.resolve fetches each wrapped document
 * and merge appends all its lists, while the deeper click-through and wrapper address replace this
 * one's. getVideoUrl finally picks one playable file for the screen.
 */
package com.dorvero.android.ads.common.vast.model;

import android.content.Context;

import com.dorvero.android.ads.util.VastConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A parsed VAST ad: its media files, impression, error, tracking and click URLs. A Wrapper ad
 * keeps its own trackers and names the next document in wrapperUrl; merge adds the next one's.
 */
public class AdObject {
    /**
     * Compared, ignoring case, with a MediaFile's type attribute; any other or missing type is
     * skipped by getVideoUrl.
     */
    static final String[] VIDEO_TYPES = {"video/mp4", "video/3gpp", "video/webm"};

    /**
     * The strings come from getAttribute, which gives an empty string, never null, when an
     * attribute is absent.
     */
    final List<String[]> mediaFiles = new ArrayList<String[]>(); // url, type, width
    final List<String> impressions = new ArrayList<String>();
    final List<String> errors = new ArrayList<String>();
    final List<String> clickTracking = new ArrayList<String>();
    /**
     * Event name to URLs in document order; addEvent makes a list on first use.
     */
    final Map<String, List<String>> events = new HashMap<String, List<String>>();
    String clickThrough;
    String wrapperUrl;

    /** An ad of one media file, for a native video given as a plain media URL. */
    public static AdObject forMedia(String url) {
        AdObject ad = new AdObject();
        // With one file of a playable type, getVideoUrl picks this one whatever the screen width.
        ad.mediaFiles.add(new String[]{url, "video/mp4", "0"});
        return ad;
    }

    /** Parses the first Ad of a VAST document; null when there is no InLine or Wrapper ad. */
    public static AdObject parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Leading whitespace is trimmed because XML allows nothing before the declaration.
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8")));
        Element root = doc.getDocumentElement();
        if (!VastConstants.vastTag.equals(root.getTagName())) {
            return null;
        }
        // getElementsByTagName searches all descendants, so the first Ad anywhere in the document
        // is used.
        NodeList ads = root.getElementsByTagName(VastConstants.adTag);
        if (ads.getLength() == 0) {
            return null;
        }
        Element ad = (Element) ads.item(0);
        // InLine is preferred: an Ad with both never sets wrapperUrl, and one with neither gives
        // null.
        Element body = first(ad, VastConstants.inlineTag);
        AdObject result = new AdObject();
        if (body == null) {
            body = first(ad, VastConstants.wrapperTag);
            if (body == null) {
                return null;
            }
            // A Wrapper with a missing or blank VASTAdTagURI leaves wrapperUrl null, so resolve
            // treats it as final.
            result.wrapperUrl = text(first(body, VastConstants.vastAdTagUri));
        }
        result.addAll(body, VastConstants.impressionTag, result.impressions);
        result.addAll(body, VastConstants.errorTag, result.errors);
        result.addAll(body, "ClickTracking", result.clickTracking);
        result.clickThrough = text(first(body, "ClickThrough"));
        // This search and the ones beside it cover the whole body, so elements nested at any depth
        // are found.
        NodeList tracking = body.getElementsByTagName("Tracking");
        for (int i = 0; i < tracking.getLength(); i++) {
            Element e = (Element) tracking.item(i);
            // A Tracking element with blank text is dropped by addEvent, because text gives null.
            result.addEvent(e.getAttribute("event"), text(e));
        }
        NodeList media = body.getElementsByTagName("MediaFile");
        for (int i = 0; i < media.getLength(); i++) {
            Element e = (Element) media.item(i);
            String url = text(e);
            if (url != null) {
                result.mediaFiles.add(new String[]{url, e.getAttribute("type"), e.getAttribute("width")});
            }
        }
        return result;
    }

    /** Adds the trackers and media of the document a wrapper points at. */
    public void merge(AdObject next) {
        impressions.addAll(next.impressions);
        errors.addAll(next.errors);
        clickTracking.addAll(next.clickTracking);
        for (Map.Entry<String, List<String>> e : next.events.entrySet()) {
            for (String url : e.getValue()) {
                addEvent(e.getKey(), url);
            }
        }
        mediaFiles.addAll(next.mediaFiles);
        // The deeper document's click-through wins when it has one; otherwise the wrapper's stays.
        if (next.clickThrough != null) {
            clickThrough = next.clickThrough;
        }
        // It is copied even when null, which ends the loop in AdSession.resolve once an InLine
        // document is merged.
        wrapperUrl = next.wrapperUrl;
    }

    /**
     * The playable media file closest in width to the screen, or null when none has a video type
     * the platform plays.
     */
    public String getVideoUrl(Context context) {
        // Picks the smallest gap between the screen width and the file width, keeping the earlier
        // file on a tie. On a 1080-pixel screen, mp4 files of width 640 and 1920 and a webm of
        // width 1280 give gaps 440, 840 and 200, so the webm wins. A width that does not parse
        // counts as 0, a gap of the whole screen.
        int screen = context.getResources().getDisplayMetrics().widthPixels;
        String best = null;
        int bestGap = Integer.MAX_VALUE;
        for (String[] m : mediaFiles) {
            boolean playable = false;
            for (String type : VIDEO_TYPES) {
                playable |= type.equalsIgnoreCase(m[1].trim());
            }
            int width;
            try {
                width = Integer.parseInt(m[2].trim());
            } catch (NumberFormatException e) {
                width = 0;
            }
            if (playable && Math.abs(screen - width) < bestGap) {
                bestGap = Math.abs(screen - width);
                best = m[0];
            }
        }
        return best;
    }

    public String getWrapperUrl() {
        return wrapperUrl;
    }

    public List<String> getImpressions() {
        return impressions;
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<String> getClickTracking() {
        return clickTracking;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public List<String> getEvent(String name) {
        List<String> urls = events.get(name);
        // A missing name gives a fresh empty list; a known one returns the stored list itself, so
        // a caller's changes reach this ad.
        return urls == null ? new ArrayList<String>() : urls;
    }

    private void addEvent(String name, String url) {
        if (url == null) {
            return;
        }
        if (!events.containsKey(name)) {
            events.put(name, new ArrayList<String>());
        }
        events.get(name).add(url);
    }

    private void addAll(Element parent, String tag, List<String> into) {
        NodeList list = parent.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            String url = text(list.item(i));
            if (url != null) {
                into.add(url);
            }
        }
    }

    private static Element first(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    private static String text(Node node) {
        if (node == null) {
            return null;
        }
        String value = node.getTextContent().trim();
        // Blank text becomes null, so callers drop empty URLs instead of storing them.
        return value.isEmpty() ? null : value;
    }
}
