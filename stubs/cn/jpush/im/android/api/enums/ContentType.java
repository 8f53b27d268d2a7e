/* Stand-in for the JMessage SDK's ContentType (the SDK is not served here): the kinds of content that the project names. */
package cn.jpush.im.android.api.enums;

public enum ContentType {
    image, voice, file, unknown
}
