/*
 * Chooses one media file from a parsed list. pickVideo walks every entry, skips those isPlayable
 * rejects, and keeps the file whose width times height is closest to the screen's pixel area; on a
 * tie the earlier file stays, and an empty or fully rejected list gives null.
 */
package org.torroza.sourcekit.util;

import android.content.Context;
import android.util.DisplayMetrics;

import org.torroza.sourcekit.vast.model.VASTMediaFile;

import java.util.List;

/**
 * Picks the media file the device can play: a progressive mp4 or 3gpp file whose pixel area is
 * closest to the screen's.
 */
public class DefaultMediaPicker {

    private final Context context;

    public DefaultMediaPicker(Context context) {
        this.context = context;
    }

    public VASTMediaFile pickVideo(List<VASTMediaFile> mediaFiles) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The product is taken as long so large sizes cannot overflow int; a 1080x1920 screen
        // gives 2073600, and a 1280x720 file then differs by 1152000.
        long screenArea = (long) metrics.widthPixels * metrics.heightPixels;
        VASTMediaFile best = null;
        long bestDiff = Long.MAX_VALUE;
        for (VASTMediaFile file : mediaFiles) {
            if (!isPlayable(file)) {
                continue;
            }
            // A file whose size did not parse has area 0, so its difference is the whole screen
            // area and any playable sized file beats it.
            long diff = Math.abs((long) file.getWidth() * file.getHeight() - screenArea);
            if (diff < bestDiff) {
                best = file;
                bestDiff = diff;
            }
        }
        return best;
    }

    private boolean isPlayable(VASTMediaFile file) {
        String type = file.getType();
        String delivery = file.getDelivery();
        // A missing delivery attribute reaches here as an empty string from the processor, so
        // empty and null both count as progressive.
        return file.getUrl() != null && file.getUrl().length() > 0
                && ("video/mp4".equalsIgnoreCase(type) || "video/3gpp".equalsIgnoreCase(type))
                && (delivery == null || delivery.length() == 0 || "progressive".equalsIgnoreCase(delivery));
    }
}
