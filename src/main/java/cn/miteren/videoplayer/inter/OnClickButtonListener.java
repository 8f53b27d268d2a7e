/*
 * Single callback fired when the complaint button is clicked.
 */
package cn.miteren.videoplayer.inter;

public interface OnClickButtonListener {
    void onComplaintClick();
}
