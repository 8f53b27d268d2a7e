package cn.zensaro.network.nativehttp.a;

/**
 * Thrown when a response is cancelled while it is read.
 */
public class ResponseCancelledException extends Exception {
}
