/*
 * Holds recording settings in public fields set by callers, and derives two values from them.
 * getFrameRate maps the frame-rate enum to frames per second, and getBitrate estimates a bit rate
 * from frame size and quality level. BaseRecorder reads the frame rate and duration from it, and
 * H264Encoder reads the size, bit rate and frame rate when configuring the codec.
 */
package com.evrovex.library.multimedia.mp4;

/**
 * 编码器参数
 **/
public class EncoderParams {
    /**
     * 视频宽度
     */
    public int frameWidth;
    /**
     * 视频高度
     */
    public int frameHeight;
    /**
     * 视频帧数
     */
    public FrameRate frameRateDegree;
    /**
     * 视频码率(清晰度)
     */
    public Quality bitRateQuality;
    /**
     * 录制时长
     */
    public int timeDuration;
    /**
     * 视频路径
     */
    public String videoPath;

    /**
     * 视频帧数
     */
    public enum FrameRate {
        _15fps,
        _20fps,
        _25fps,
        _30fps
    }

    /**
     * 视频码率(清晰度)
     */
    public enum Quality {
        LOW,
        MIDDLE,
        HIGH
    }

    /**
     * 获取视频编码帧数
     *
     * @return int
     */
    public int getFrameRate() {

        switch (frameRateDegree) {
            case _15fps:
                //15帧
                return 15;
            case _20fps:
                //20帧
                return 20;
            case _25fps:
                //25帧
                return 25;
            case _30fps:
            // _30fps and any value not listed above both yield 30.
            default:
                //30帧
                return 30;
        }

    }

    /**
     * 获取视频的比特率
     *
     * @return int
     */
    public int getBitrate() {
        int mWidth = frameWidth;
        int mHeight = frameHeight;
        //标准码率
        int Basic_bit = (int) (mWidth * mHeight * 20 * 2 * 0.07f);
        //hd 1920p 1080p
        if (mWidth >= 1920 || mHeight >= 1920) {
            switch (bitRateQuality) {
                case LOW:
                    //低质量
                    Basic_bit = (int) (Basic_bit * 0.75);
                    break;
                case MIDDLE:
                    //中
                    Basic_bit = (int) (Basic_bit * 1.1);
                    break;
                case HIGH:
                    //高
                    Basic_bit = (int) (Basic_bit * 1.5);
                    break;
            }
            // sd 1280p 720p
        } else if (mWidth >= 1280 || mHeight >= 1280) {
            switch (bitRateQuality) {
                case LOW:
                    //低质量
                    Basic_bit = (int) (Basic_bit);
                    break;
                case MIDDLE:
                    //中
                    Basic_bit = (int) (Basic_bit * 1.4);
                    break;
                case HIGH:
                    //高
                    Basic_bit = (int) (Basic_bit * 1.9);
                    break;
            }
            //ld
        } else if (mWidth >= 640 || mHeight >= 640) {
            switch (bitRateQuality) {
                case LOW:
                    //低质量
                    Basic_bit = (int) (Basic_bit * 1.4);
                    break;
                case MIDDLE:
                    //中
                    Basic_bit = (int) (Basic_bit * 2.1);
                    break;
                case HIGH:
                    //高
                    Basic_bit = (Basic_bit * 3);
                    break;
            }
        }
        return Basic_bit;
    }
}
