/*
 * Progress numbers for a node, exposed through getters only; nothing in the class writes its
 * fields.
 */
package cn.miteren.network.bean.videoPlayer;

/**
 * 节点的学习进度统计
 */
public class LearnDetailBean {
    private String speedRate;
    private int spnum;
    private int total;
    private int status;

    public String getSpeedRate() {
        return speedRate;
    }

    public int getSpnum() {
        return spnum;
    }

    public int getTotal() {
        return total;
    }

    public int getStatus() {
        return status;
    }
}
