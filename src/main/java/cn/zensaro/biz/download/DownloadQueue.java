/*
 * Deduplicates media downloads. The first enqueue for a key returns true and that caller
 * downloads; later callers only join the list. When the download ends, dequeueAll hands back
 * everyone to notify and frees the key. Both methods are synchronized on the singleton because the
 * HashMap is not thread-safe.
 */
package cn.zensaro.biz.download;

import cn.zensaro.biz.model.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The downloaders that wait on one medium of one message: the first downloads, the rest wait for its result.
 */
public final class DownloadQueue {
    private static final DownloadQueue INSTANCE = new DownloadQueue();
    private final Map<String, List<MediaDownloader>> waiting = new HashMap<String, List<MediaDownloader>>();

    public static DownloadQueue getInstance() {
        return INSTANCE;
    }

    /** True when this downloader is the first for the medium and should download it. */
    public synchronized boolean enqueue(ChatMessage message, String mediaKey, boolean original, MediaDownloader downloader) {
        String key = key(message, mediaKey, original);
        List<MediaDownloader> list = waiting.get(key);
        if (list == null) {
            list = new ArrayList<MediaDownloader>();
            waiting.put(key, list);
        }
        list.add(downloader);
        // Example: three enqueues for one key return true, false, false.
        return list.size() == 1;
    }

    /** The downloaders of the medium, which is no longer downloading. */
    public synchronized List<MediaDownloader> dequeueAll(ChatMessage message, String mediaKey, boolean original) {
        // Null when nothing waits under the key, as on a second call after the first removed the
        // list.
        return waiting.remove(key(message, mediaKey, original));
    }

    private static String key(ChatMessage message, String mediaKey, boolean original) {
        return message.getTargetID() + "/" + message.getTargetAppKey() + "/" + message.getId() + "/" + mediaKey
                + "/" + original;
    }
}
