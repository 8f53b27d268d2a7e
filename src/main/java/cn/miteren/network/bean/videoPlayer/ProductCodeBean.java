/*
 * Holds one code string, read and written through its accessors.
 */
package cn.miteren.network.bean.videoPlayer;

/**
 * 播放码
 */
public class ProductCodeBean {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
