package cn.zensaro.network.nativehttp.a;

import android.os.Message;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public abstract class c implements e {
    private static final String[] z;

    // decodes the obfuscated string table
    static {
        String[] strings = new String[6];
        String encoded = "";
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
                            z = strings;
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
    private void a(Message message) {
        int what = message.what;
        String tag;
        String text;
        Object[] args;
        if (what != 0) {
            if (what != 1) {
                if (what != 2) {
                    if (what == 3) {
                        this.b();
                    }

                } else {
                    args = (Object[]) message.obj;
                    if (args != null && args.length >= 2) {
                        this.a(((Long) args[0]).longValue(), ((Long) args[1]).longValue());
                    } else {
                        tag = z[2];
                        text = z[4];
                        cn.zensaro.common.log.Logger.i(tag, text);
                    }
                }
            } else {
                args = (Object[]) message.obj;
                if (args != null && args.length >= 4) {
                    this.a(((Integer) args[0]).intValue());
                } else {
                    tag = z[2];
                    text = z[3];
                    cn.zensaro.common.log.Logger.i(tag, text);
                }
            }
        } else {
            args = (Object[]) message.obj;
            if (args != null && args.length >= 3) {
                ((Integer) args[0]).intValue();
                this.a();
            } else {
                tag = z[2];
                text = z[5];
                cn.zensaro.common.log.Logger.i(tag, text);
            }
        }
    }

    protected static long c(HttpURLConnection connection) {
        try {
            long contentLength = Long.parseLong(connection.getHeaderField(z[0]));
            return contentLength;
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    public abstract void a(int code);

    @Override
    public final void a(int code, Map<String, List<String>> headers, byte[] body, Throwable error) {
        this.a(Message.obtain(null, 1, new Object[]{Integer.valueOf(code), headers, body, error}));
    }

    public void a(long current, long total) {
    }

    public abstract void a();

    byte[] a(HttpURLConnection connection) throws IOException, a {
        byte[] body;
        if (connection != null) {
            InputStream input = new BufferedInputStream(connection.getInputStream());
            long contentLength = c(connection);
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            try {
                byte[] buffer = new byte[4096];
                int total = 0;

                while (true) {
                    int read = input.read(buffer);
                    if (read == -1) {
                        break;
                    }

                    total += read;
                    output.write(buffer, 0, read);
                    // an unknown length is reported as 1
                    this.b(total, contentLength <= 0L ? 1L : contentLength);
                }
                body = output.toByteArray();
            } catch (OutOfMemoryError e) {
                System.gc();
                throw new IOException(z[1]);
            } finally {
                output.close();
                input.close();
            }
        } else {
            body = null;
        }

        return body;
    }

    public void b() {
    }

    public final void b(long current, long total) {
        this.a(Message.obtain(null, 2, new Object[]{Long.valueOf(current), Long.valueOf(total)}));
    }

    @Override
    public final void b(HttpURLConnection connection) throws IOException {
        int responseCode;

        try {
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            responseCode = connection.getResponseCode();
        }

        byte[] body = null;

        try {
            body = this.a(connection);
            Map<String, List<String>> headers = connection.getHeaderFields();
            this.a(Message.obtain(null, 0, new Object[]{Integer.valueOf(responseCode), headers, body}));
        } catch (a e) {
            this.b();
        } catch (IOException e) {
            this.a(responseCode, connection.getHeaderFields(), body, e);
        }

    }
}
