/*
 * Stand-in for the CC video cloud (not served here): a local folder named by the system property
 * "cc.cloud.dir". For each video id it holds
 *   <id>.properties  the video's info, UTF-8 "key=value" lines:
 *                      format=.mp4                  extension of the media file and of a download
 *                      duration=120000              length in ms
 *                      width=1280  height=720
 *                      definitions=10:清晰,20:高清   code:name of each definition, in order
 *                      allowWholeVideo=1            0 limits play to freeWatchSeconds (default 1; sent by onAuthMsg
 *                      freeWatchSeconds=0             with freeWatchMessage)
 *                      freeWatchMessage=
 *   <id><format>     the media: any bytes.
 * An id without an info file or media is unknown, as the cloud would answer. A downloaded copy is the info
 * (its byte count as a 4-byte int, then its text) followed by the media.
 */
package com.bokecc.sdk.mobile.util;

import com.bokecc.sdk.mobile.exception.HuodeException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public final class VideoCloud {
    public static final int UNKNOWN_VIDEO = 100;

    private VideoCloud() {
    }

    /** The info of a video of the cloud. */
    public static Properties info(String videoId) throws HuodeException {
        String dir = System.getProperty("cc.cloud.dir");
        File file = new File(dir == null ? "" : dir, videoId + ".properties");
        if (dir == null || videoId == null || !file.isFile()) {
            throw new HuodeException(UNKNOWN_VIDEO, "unknown video " + videoId);
        }
        Properties info = new Properties();
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            info.load(reader);
        } catch (IOException e) {
            throw new HuodeException(UNKNOWN_VIDEO, e.getMessage());
        }
        info.setProperty("videoId", videoId);
        if (!media(info).isFile()) {
            throw new HuodeException(UNKNOWN_VIDEO, "no media for video " + videoId);
        }
        return info;
    }

    public static String format(Properties info) {
        return info.getProperty("format", ".mp4");
    }

    public static File media(Properties info) {
        return new File(System.getProperty("cc.cloud.dir"), info.getProperty("videoId") + format(info));
    }

    public static long number(Properties info, String key) {
        return Long.parseLong(info.getProperty(key, key.equals("allowWholeVideo") ? "1" : "0").trim());
    }

    /** Definition name to code, in the order of the info. */
    public static Map<String, Integer> definitions(Properties info) {
        Map<String, Integer> map = new LinkedHashMap<>();
        for (String entry : info.getProperty("definitions", "10:清晰").split(",")) {
            String[] codeAndName = entry.split(":", 2);
            map.put(codeAndName[1].trim(), Integer.parseInt(codeAndName[0].trim()));
        }
        return map;
    }

    /** The head of a downloaded copy. */
    public static byte[] header(Properties info) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String key : info.stringPropertyNames()) text.append(key).append('=').append(info.getProperty(key)).append('\n');
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataOutputStream(out).writeInt(bytes.length);
        out.write(bytes);
        return out.toByteArray();
    }

    /** The info that heads a downloaded copy. */
    public static Properties localInfo(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file.toPath()))) {
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            Properties info = new Properties();
            info.load(new StringReader(new String(bytes, StandardCharsets.UTF_8)));
            return info;
        }
    }
}
