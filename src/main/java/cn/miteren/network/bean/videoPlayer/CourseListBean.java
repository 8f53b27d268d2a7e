/*
 * One node of a course tree, nested through children, holding server fields alongside the list's
 * display flags. Only some fields have setters. The progress fields status, total, speedRate and
 * spnum, plus id, parentId and children, can be changed on a loaded node. name, nodeType, isLeaf,
 * type, videoId and liveStartTime are only read here.
 */
package cn.miteren.network.bean.videoPlayer;

import java.util.List;

/**
 * 课程树的一个节点。isLeaf 为1是可播放的叶子；type 1 点播，4 直播；status 0 待直播，2 已结束。
 * expanded、outerLayer、playing 只是列表的界面状态，不参与序列化。
 */
public class CourseListBean {
    private String id;
    private String parentId;
    private String name;
    private String nodeType;
    private int isLeaf;
    private int type;
    private int status;
    private String total;
    private String speedRate;
    private int spnum;
    private String videoId;
    private String liveStartTime;
    /**
     * Child nodes of the same type; the getter returns the list as held, not a copy, so changes
     * made through it change this node.
     */
    private List<CourseListBean> children;
    /**
     * Because these fields are transient, Gson skips them by default, so they are false on every
     * freshly parsed node.
     */
    private transient boolean expanded;
    private transient boolean outerLayer;
    private transient boolean playing;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public String getNodeType() {
        return nodeType;
    }

    public int getIsLeaf() {
        return isLeaf;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getSpeedRate() {
        return speedRate;
    }

    public void setSpeedRate(String speedRate) {
        this.speedRate = speedRate;
    }

    public int getSpnum() {
        return spnum;
    }

    public void setSpnum(int spnum) {
        this.spnum = spnum;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getLiveStartTime() {
        return liveStartTime;
    }

    public List<CourseListBean> getChildren() {
        return children;
    }

    public void setChildren(List<CourseListBean> children) {
        this.children = children;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isOuterLayer() {
        return outerLayer;
    }

    public void setOuterLayer(boolean outerLayer) {
        this.outerLayer = outerLayer;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
