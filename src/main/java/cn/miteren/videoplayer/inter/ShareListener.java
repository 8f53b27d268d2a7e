/*
 * Callbacks for each share target, one method per destination, including copying the link.
 */
package cn.miteren.videoplayer.inter;

public interface ShareListener {

    void shareFriend();

    void sharePyq();

    void shareWechatGroup();

    void shareFind();

    void shareCopyLink();
}
