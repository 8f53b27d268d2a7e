/*
 * Base for HTTP response handlers. sendResponseMessage reads the status and the whole body of a
 * connection, reporting progress as it reads, and turns the outcome into a Message whose what and
 * obj choose the subclass callback. handleMessage is called directly rather than posted to a
 * Handler, so onSuccess, onFailure, onProgress and onCancel all run on the thread that reads the
 * response. Subclasses get only the status on failure and nothing on success. The log texts, the
 * length header's name and one error message come from STRINGS, which the static initializer
 * fills.
 */
package cn.zensaro.network.nativehttp.a;

import android.os.Message;

import cn.zensaro.common.log.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public abstract class BaseResponseHandler implements ResponseHandler {
    private static final String[] STRINGS;

    // decodes the obfuscated string table
    static {
        String[] strings = new String[6];
        String encoded = "";
        // stage tracks which slot gets the next decoded string. It starts at -1: the default case
        // stores slot 0, and each case n stores slot n+1.
        int stage = -1;
        int index = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int pending;
            if (length <= 1) {
                pending = 1;
            } else {
                pending = 0;
            }

            while (true) {
                if (pending != 0) {
                    int keyIndex = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyPos = keyIndex % 5;
                        // Each character is XORed with one of five key values, chosen by its
                        // position modulo 5.
                        chars[pos] = (char) (ch ^ (keyPos != 0 ? keyPos != 1 ? keyPos != 2 ? keyPos != 3 ? 36 : 5 : 42 : 32 : 60));
                        keyIndex++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyIndex;
                    pending = 0;
                    continue;
                }

                if (length <= pos) {
                    String decoded = (new String(chars)).intern();
                    switch (stage) {
                        case 0:
                            strings[index] = decoded;
                            encoded = "";
                            stage = 1;
                            index = 2;
                            break;
                        case 1:
                            strings[index] = decoded;
                            encoded = "";
                            stage = 2;
                            index = 3;
                            break;
                        case 2:
                            strings[index] = decoded;
                            encoded = "";
                            stage = 3;
                            index = 4;
                            break;
                        case 3:
                            strings[index] = decoded;
                            encoded = "";
                            stage = 4;
                            index = 5;
                            break;
                        case 4:
                            strings[index] = decoded;
                            // STRINGS is assigned only here, once all six slots are filled, and
                            // the labelled break leaves both loops.
                            STRINGS = strings;
                            break decode;
                        default:
                            strings[index] = decoded;
                            encoded = "";
                            stage = 0;
                            index = 1;
                    }
                    break;
                }

                pending = 1;
            }
        }
    }

    // runs the callback that matches message.what
    private void handleMessage(Message message) {
        // what codes: 0 is success, 1 failure, 2 progress and 3 cancel, and any other value is
        // ignored. Each length check matches the array its sender builds: three items for success,
        // four for failure and two for progress. A shorter or null array only logs.
        int what = message.what;
        Object[] args;
        if (what != 0) {
            if (what != 1) {
                if (what != 2) {
                    if (what == 3) {
                        onCancel();
                    }

                } else {
                    args = (Object[]) message.obj;
                    if (args != null && args.length >= 2) {
                        onProgress((Long) args[0], (Long) args[1]);
                    } else {
                        Logger.i(STRINGS[2], STRINGS[4]);
                    }
                }
            } else {
                args = (Object[]) message.obj;
                if (args != null && args.length >= 4) {
                    // Only the status in args[0] reaches the subclass, unboxed from the Integer
                    // that sendFailureMessage packed.
                    onFailure((Integer) args[0]);
                } else {
                    Logger.i(STRINGS[2], STRINGS[3]);
                }
            }
        } else {
            args = (Object[]) message.obj;
            if (args != null && args.length >= 3) {
                onSuccess();
            } else {
                Logger.i(STRINGS[2], STRINGS[5]);
            }
        }
    }

    protected static long getContentLength(HttpURLConnection connection) {
        try {
            // Long.parseLong throws NumberFormatException for a missing header (null) as well as
            // for non-numeric text, so both give -1.
            return Long.parseLong(connection.getHeaderField(STRINGS[0]));
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    public abstract void onFailure(int code);

    @Override
    public final void sendFailureMessage(int code, Map<String, List<String>> headers, byte[] body, Throwable error) {
        handleMessage(Message.obtain(null, 1, new Object[]{code, headers, body, error}));
    }

    public void onProgress(long current, long total) {
    }

    public abstract void onSuccess();

    byte[] getResponseData(HttpURLConnection connection) throws IOException, ResponseCancelledException {
        byte[] body;
        if (connection != null) {
            // For an error status, HttpURLConnection throws an IOException here. Such responses
            // therefore end in sendFailureMessage rather than onSuccess.
            InputStream input = new BufferedInputStream(connection.getInputStream());
            long contentLength = getContentLength(connection);
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            try {
                byte[] buffer = new byte[4096];
                // total is an int count of bytes read so far. E.g. with a length of 10000 and full
                // 4096-byte reads, progress goes 4096, 8192 and then 10000 of 10000.
                int total = 0;

                while (true) {
                    int read = input.read(buffer);
                    if (read == -1) {
                        break;
                    }

                    total += read;
                    output.write(buffer, 0, read);
                    // an unknown length is reported as 1
                    sendProgressMessage(total, contentLength <= 0L ? 1L : contentLength);
                }
                body = output.toByteArray();
            } catch (OutOfMemoryError e) {
                // The out-of-memory error becomes an IOException, so sendResponseMessage reports
                // it as a failure instead of letting the error escape.
                System.gc();
                throw new IOException(STRINGS[1]);
            } finally {
                // Both streams are closed on every path, including the rethrown failure.
                output.close();
                input.close();
            }
        } else {
            // Without a connection nothing is read, and the body is null.
            body = null;
        }

        return body;
    }

    public void onCancel() {
    }

    public final void sendProgressMessage(long current, long total) {
        handleMessage(Message.obtain(null, 2, new Object[]{current, total}));
    }

    @Override
    public final void sendResponseMessage(HttpURLConnection connection) throws IOException {
        int responseCode;

        try {
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            // A first IOException is retried once. If the second call also throws, the exception
            // leaves this method and no callback runs.
            responseCode = connection.getResponseCode();
        }

        // Stays null when reading fails, so failures are reported without a body.
        byte[] body = null;

        try {
            body = getResponseData(connection);
            Map<String, List<String>> headers = connection.getHeaderFields();
            // Success carries three items (status, headers and body), which passes the check in
            // handleMessage.
            handleMessage(Message.obtain(null, 0, new Object[]{responseCode, headers, body}));
        } catch (ResponseCancelledException e) {
            onCancel();
        } catch (IOException e) {
            sendFailureMessage(responseCode, connection.getHeaderFields(), body, e);
        }

    }
}
