/*
 * Response shape for video time points: a result code and message plus a list of named, timed text
 * entries.
 */
package cn.miteren.videoplayer.bean;

import java.util.List;

/**
 * Describe 视频时间点
 */

public class VideoPointBean {
    public List<Data> Data;

    public static class Data {
        public String Name;
        public int Time;
        public String Text;
        public int Type;
    }

    public String Message;
    public int ResultCode;
}
