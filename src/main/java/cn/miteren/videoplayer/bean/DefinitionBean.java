/*
 * Plain holder for a video definition option: a display name paired with an integer code, each
 * read and written through its own getter and setter.
 */
package cn.miteren.videoplayer.bean;

/**
 * Describe 清晰度
 */
public class DefinitionBean {
    private String definitionName;
    private int definitionCode;

    public String getDefinitionName() {
        return definitionName;
    }

    public void setDefinitionName(String definitionName) {
        this.definitionName = definitionName;
    }

    public int getDefinitionCode() {
        return definitionCode;
    }

    public void setDefinitionCode(int definitionCode) {
        this.definitionCode = definitionCode;
    }
}
