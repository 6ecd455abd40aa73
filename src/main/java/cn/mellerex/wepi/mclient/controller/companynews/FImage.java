/*
 * Serializable holder for one image's kind, network URL, local path, local directory and state,
 * exposed both as public fields and through getters and setters.
 */
package cn.mellerex.wepi.mclient.controller.companynews;

import cn.mellerex.wepi.mclient.constant.Config;

import java.io.Serializable;

public class FImage implements Serializable {

    /**
     * Fixed serialization version ID; changing it makes previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 1837292539829993140L;
    public int mImageKind;
    public String netUrl;
    public String mLocalUrl;
    /**
     * Every new instance starts with Config.IMAGE_FLODER as its local directory until setmLocalDic
     * replaces it.
     */
    public String mLocalDic = Config.IMAGE_FLODER;
    public int mState;

    public int getmImageKind() {
        return mImageKind;
    }

    public void setmImageKind(int mImageKind) {
        this.mImageKind = mImageKind;
    }

    public String getNetUrl() {
        return netUrl;
    }

    public void setNetUrl(String netUrl) {
        this.netUrl = netUrl;
    }

    public String getmLocalUrl() {
        return mLocalUrl;
    }

    public void setmLocalUrl(String mLocalUrl) {
        this.mLocalUrl = mLocalUrl;
    }

    public String getmLocalDic() {
        return mLocalDic;
    }

    public void setmLocalDic(String mLocalDic) {
        this.mLocalDic = mLocalDic;
    }

    public int getmState() {
        return mState;
    }

    public void setmState(int mState) {
        this.mState = mState;
    }
}
