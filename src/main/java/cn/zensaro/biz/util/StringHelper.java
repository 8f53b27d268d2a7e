/*
 * Static string helpers: emptiness checks, hex digests of strings and files, path splitting and
 * joining, key building for chat messages and room members, and JSON parsing of small descriptions
 * carried in a target id string. Most literals come from the strings table and hexDigits, both
 * filled by the static initializer, which runs on class loading before any method is called. md5
 * and toHexString share appendHex, while fileMd5 formats its digest through toHex and hexPairs.
 * generateUniqueId hashes a seed through md5, and resolveFilePath picks a density suffix and then
 * calls a class loaded by name to build the final path.
 */
package cn.zensaro.biz.util;

import android.text.TextUtils;

import cn.zensaro.biz.AppConfig;
import cn.zensaro.biz.ClientHolder;
import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.biz.model.ChatMessage;
import cn.zensaro.common.json.JsonParser;
import cn.zensaro.common.log.Logger;
import cn.zensaro.network.util.Hasher;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;
import java.util.regex.Pattern;

public final class StringHelper {

    /**
     * Indexed by nibble values 0 to 15 in appendHex, so it must hold at least 16 characters;
     * assigned once in the static block.
     */
    private static String hexDigits;

    /**
     * Indexed by the high and low nibble in toHex; the static block fills it with 16 entries, one
     * per nibble value.
     */
    private final static String[] hexPairs;

    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike isEmpty, this also treats a whitespace-only string as blank, because trim removes
     * leading and trailing characters up to and including space.
     */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }

        if (str.length() == 0) {
            return true;
        }
        if (str.trim().length() == 0) {
            return true;
        }

        return false;
    }

    /**
     * Returns null for null or empty input and when the algorithm named by strings[3] is
     * unavailable, so callers such as generateUniqueId can receive null.
     */
    public static String md5(String value) {
        if (value == null || "".equals(value))
            return null;
        try {
            MessageDigest md = MessageDigest.getInstance(strings[3]);
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // across devices.
            md.update(value.getBytes());
            byte[] mdBytes = md.digest();
            if (mdBytes == null)
                return "";
            else {
                // Each byte becomes two characters, so the buffer is sized at twice the digest
                // length; a 16-byte digest gives 32 characters.
                StringBuffer buf = new StringBuffer(mdBytes.length * 2);
                for (int i = 0; i < mdBytes.length; i++) {
                    byte b = mdBytes[i];
                    appendHex(buf, b);
                }
                return buf.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Reads the file in 8192-byte chunks so it is never held in memory whole; any failure,
     * including a missing file, is printed and yields null.
     */
    public static String fileMd5(File file) {

        try {
            MessageDigest digest = MessageDigest.getInstance(strings[3]);

            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                // read returns -1 at end of stream, and the loop also ends on a zero-length read.
                while ((len = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, len);
                }
                byte[] md5s = digest.digest();
                return toHex(md5s);
            } finally {
                // Closing in finally releases the stream even when a read throws.
                in.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Java bytes are signed, so negative values are shifted into 0..255 before splitting into
     * nibbles; byte -1 becomes 255, giving h = 15 and l = 15.
     */
    private static String toHex(byte[] resultBytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < resultBytes.length; i++) {
            int value = resultBytes[i];
            if (value < 0) {
                value += 256;
            }
            int h = value / 16;
            int l = value % 16;
            sb.append(hexPairs[h] + hexPairs[l]);
        }
        return sb.toString();
    }

    /**
     * Shifting and then masking with 0x0f keeps only the high nibble even for negative bytes,
     * where sign extension would otherwise give a negative index; byte 0xAB yields indices 10 and
     * 11.
     */
    private static void appendHex(StringBuffer buf, byte b) {
        char ch1 = hexDigits.charAt((b >> 4) & 0x0f);
        char ch2 = hexDigits.charAt(b & 0x0f);
        buf.append(ch1).append(ch2);
    }

    /**
     * Every element but the last is followed by strings[0], the separator from strings[2] and a
     * space; the last gets strings[1]. For a, b, c that is a+s0+sep+" "+b+s0+sep+" "+c+s1, and no
     * arguments give an empty string.
     */
    public static String joinWithSeparator(String... paths) {
        String sep = strings[2];
        StringBuilder result = new StringBuilder();
        int len = paths.length;
        for (int i = 0; i < len; i++) {
            if (i != len - 1) {
                result.append(paths[i]).append(strings[0]).append(sep).append(" ");
            } else {
                result.append(paths[i]).append(strings[1]);
            }
        }
        return result.toString();
    }

    /**
     * The seed combines the configured id seed, the current time in milliseconds and a random
     * value below 1000, so repeated calls rarely share a seed; the hash of that seed is the id.
     */
    public static String generateUniqueId(String extra) {
        String seed = "";
        seed += String.valueOf(AppConfig.getIdSeed() +
                System.currentTimeMillis() + new Random().nextInt(1000));

        String md5 = StringHelper.md5(seed);

        // The trim check only decides whether extra is appended; extra itself is appended
        // untrimmed.
        if (extra != null && !TextUtils.isEmpty(extra.trim())) {
            md5 += "" + extra;
        }

        return md5;
    }

    /**
     * Pattern.quote makes split match the separator literally, since split takes a regular
     * expression; a path starting with the separator yields an empty first segment.
     */
    public static String getFirstPathSegment(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String[] segment = path.split(Pattern.quote(File.separator));
        return segment[0];
    }

    /**
     * For a/b/c this returns b, and for /a/b it returns a because the leading separator produces
     * an empty first element; fewer than two segments give null.
     */
    public static String getSecondPathSegment(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String[] segment = path.split(File.separator);
        if (segment.length > 1)
            return segment[1];
        return null;
    }

    public static String getFileName(String path) {
        int start = path.lastIndexOf("");
        if (start == -1) {
            return null;
        }
        return path.substring(start + 1);
    }

    /**
     * split drops trailing empty strings, so a/b/ gives b, and a path made only of separators
     * yields an empty array and thus null.
     */
    public static String getLastPathSegment(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String[] segment = path.split(Pattern.quote(File.separator));
        if (segment.length > 0) {
            return segment[segment.length - 1];
        }
        return null;
    }

    /**
     * Group and chatroom messages use the target type's enum name, single chats use the target app
     * key, and any other type an empty string; that key sits between the target id and the message
     * id.
     */
    public static String conversationKey(ChatMessage message) {
        String key;
        switch (message.getTargetType()) {
            case group:
            case chatroom:
                key = message.getTargetType().name();
                break;
            case single:
                key = message.getTargetAppKey();
                break;
            default:
                key = "";

        }
        String sep = "";
        return message.getTargetID() + sep + key + sep + message.getId();
    }

    /**
     * targetId is treated as JSON text; empty input or an absent new_owner field gives 0.
     */
    public static long getNewOwnerId(String targetId) {
        if (!TextUtils.isEmpty(targetId)) {
            JsonModels.NewOwnerDescription description = JsonParser.fromJson(targetId, JsonModels.NewOwnerDescription.class);
            Logger.debug(strings[6], strings[12] + targetId + strings[11] + description.new_owner);
            if (description.new_owner == null)
                return 0L;
            else {
                return description.new_owner.longValue();
            }
        }
        return 0L;
    }

    /**
     * The first file is appended directly after basePath, later ones each after File.separator,
     * and the whole path is prefixed with strings[4].
     */
    public static String joinPath(String basePath, String... files) {
        String realPath = strings[4] + basePath;
        for (int i = 0; i <= files.length - 1; i++) {
            if (i == 0) {
                realPath += "" + files[i];
            } else {
                realPath += File.separator + files[i];
            }
        }
        return realPath;
    }

    /**
     * Parse errors are logged as warnings and turned into null, so null means either empty input
     * or text that failed to parse.
     */
    public static JsonModels.UpdateEntity parseUpdateEntity(String targetId) {
        if (!TextUtils.isEmpty(targetId)) {
            JsonModels.UpdateEntity update = null;
            try {
                update = JsonParser.fromJson(targetId, JsonModels.UpdateEntity.class);
                Logger.debug(strings[6], strings[25] + targetId + strings[27] + update);
            } catch (Exception e) {
                Logger.warn(strings[6], strings[26] + e.getMessage());
                return null;
            }
            return update;
        }
        return null;
    }

    /**
     * Same pattern as parseUpdateEntity: null for empty input or a parse failure, otherwise the
     * nickname field, which may itself be null.
     */
    public static String parseNickname(String targetId) {
        if (!TextUtils.isEmpty(targetId)) {
            String nickname = null;
            try {
                JsonModels.NicknameDescription description = JsonParser.fromJson(targetId, JsonModels.NicknameDescription.class);
                nickname = description.nickname;
                Logger.debug(strings[6], strings[5] + targetId + strings[8] + description.nickname);
            } catch (Exception e) {
                Logger.warn(strings[6], strings[7] + e.getMessage());
                return null;
            }
            return nickname;
        }
        return null;
    }

    /**
     * Requires at least five separator-split segments: for /x/y/user/file.jpg the parts are "", x,
     * y, user and file.jpg, so username is user and filename is taken from the first occurrence of
     * file.jpg onward; shorter paths throw ArrayIndexOutOfBoundsException.
     */
    public static String resolveFilePath(String path, boolean isThumb) {
        if (TextUtils.isEmpty(path))
            return null;
        String segments[] = path.split(File.separator);
        String username = segments[3];
        int i = path.indexOf(segments[4]);
        String filename = path.substring(i);
        String suffix = "";
        if (isThumb) {
            // Chooses whichever of 1.5, 2.0 and 3.0 lies nearest the screen density; ties prefer
            // 2.0, then 3.0. For density 2.75 the distances are 1.25, 0.75 and 0.25, so
            // strings[17] is used, while densities below 1.75 fall through to strings[16].
            float density = ClientHolder.density;
            float diff1 = Math.abs(1.5f - density);
            float diff2 = Math.abs(2.0f - density);
            float diff3 = Math.abs(3.0f - density);
            float result = Math.min(Math.min(diff1, diff2), diff3);

            Logger.debug(strings[6], strings[18] + density + strings[20] + result);
            if (result == diff2) {
                suffix = strings[24];
            } else if (result == diff3) {
                suffix = strings[17];
            } else {
                suffix = strings[16];
            }
        }
        String name = "";
        if (filename.contains("")) {
            name = filename.substring(0, filename.lastIndexOf("")) + suffix
                    + filename.substring(filename.lastIndexOf(""));
        } else {
            name = filename + suffix;
        }

        Logger.debug(strings[6], strings[22] + path + strings[23] + username + strings[15] + name);
        // The builder class is loaded by the name in strings[21] and constructed with
        // ClientHolder's host and port; listed reflection failures are printed and yield null.
        try {
            Class<?> clazz = Class.forName(strings[21]);
            Constructor<?> cons = clazz.getConstructor(String.class, int.class);
            Object instance = cons.newInstance(ClientHolder.host, ClientHolder.port);
            String[] ps = new String[]{username, name};
            Method method = clazz.getDeclaredMethod(strings[19], String[].class);
            // ps is wrapped in an Object[] so invoke passes it as the single String[] parameter
            // instead of spreading it into two arguments.
            String realPath = (String) method.invoke(instance, new Object[]{ps});
            return realPath;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * account and appKey are placed between fixed parts from strings[9] and strings[10], and
     * filename is appended only when non-null.
     */
    public static String buildPath(String appKey, String account, String filename) {
        String realPath = strings[9] + account + strings[10] + appKey;
        if (filename != null) {
            realPath += "" + filename;
        }
        return realPath;
    }

    /**
     * room and username are concatenated, hashed from their default-charset bytes by Hasher, and
     * the result is converted to text and prefixed with strings[14].
     */
    public static String hashKey(String room, String username) {
        String file = room + "" + username;
        String hashKey = strings[14] + String.valueOf(Hasher.hash(file.getBytes()));
        return hashKey;
    }

    /**
     * Returns null for a null or empty collection; otherwise the text is roomId, then strings[13],
     * then each member id in the collection's iteration order.
     */
    public static String joinIds(String roomId, Collection<Long> newMember) {
        StringBuilder sb = null;
        if (newMember != null && newMember.size() > 0) {
            sb = new StringBuilder();
            sb.append(roomId);
            sb.append(strings[13]);
            Iterator<Long> iterator = newMember.iterator();
            while (iterator.hasNext()) {
                Long memberId = iterator.next();
                sb.append(memberId);
                sb.append(iterator.hasNext() ? "" : "");
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Unlike md5, each byte's two digits are followed by a space, including after the last byte,
     * so n bytes give 3n characters; null gives an empty string rather than null.
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                appendHex(sb, bytes[i]);
                sb.append(' ');
            }
            return sb.toString();
        }
    }

    /**
     * Decoded literal table used by most methods above; assigned once in the static block below.
     */
    private final static String[] strings;

    static {
        // Each entry is XOR-decoded with the repeating key 52, 20, 99, 90, 20
        String[] __sLines = {"", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String __s[] = new String[28];
        // Indices 1 and 4 fall to the default branch and share the same XOR value; interning lets
        // equal decoded entries share one String instance.
        for (int __sPos = 0; __sPos < __sLines.length; __sPos++) {
            char[] val = __sLines[__sPos].toCharArray();
            int i = 0;
            do {
                int c = (int) val[i];
                int mod = i % 5;
                switch (mod) {
                    case 2:
                        c ^= 99;
                        break;
                    case 3:
                        c ^= 90;
                        break;
                    case 0:
                        c ^= 52;
                        break;
                    default:
                        c ^= 20;
                }
                val[i] = (char) c;
                ++i;
            } while (i < val.length);
            __s[__sPos] = (new String(val)).intern();
        }
        strings = __s;
        //Hex digits
        char[] hexDigitsChars = "".toCharArray();
        // The hex digits go through the same index-modulo-5 XOR as the table entries above.
        int count4 = 0;
        do {
            int c = (int) hexDigitsChars[count4];
            int mod = count4 % 5;
            switch (mod) {
                case 2:
                    c ^= 99;
                    break;
                case 3:
                    c ^= 90;
                    break;
                case 0:
                    c ^= 52;
                    break;
                default:
                    c ^= 20;
            }
            hexDigitsChars[count4] = (char) c;
            ++count4;
        } while (count4 < hexDigitsChars.length);
        hexDigits = (new String(hexDigitsChars)).intern();
        //Hex pairs
        hexPairs = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    }
}
