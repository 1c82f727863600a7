// Stand-in for the device SDK's stream listener interface: the callbacks the live-video screen implements.
package com.zennora;

public interface IDataFromDevice {

    /** The stream's picture size is known. */
    void OnStreamInfo(int nWidth, int nHeigh);

    /** One packet; codec 8 is MJPEG, codec 1 an address packet. */
    void OnStream(int nCodecId, byte[] data, int nDataSize);

    void OnMsg(int nCmdType, byte[] buf, int nLen);
}
