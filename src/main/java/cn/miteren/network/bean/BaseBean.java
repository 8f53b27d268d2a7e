/*
 * Common response envelope holding a status code, a message, a token and a typed body, with
 * success judged by the code alone.
 */
package cn.miteren.network.bean;

public class BaseBean<T> {

    public String msg;
    public T body;
    public String token;
    public int code;

    //判断是否成功
    public boolean isSuccess() {
        // Only 1000 counts as success; a code absent from the JSON leaves the int at 0, which
        // fails.
        if (code == 1000) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "BaseBean{" +
                "msg='" + msg + '\'' +
                ", body=" + body +
                ", token='" + token + '\'' +
                ", code=" + code +
                '}';
    }
}
