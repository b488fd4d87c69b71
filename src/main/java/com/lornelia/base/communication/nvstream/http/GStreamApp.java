/*
 * Holds the parameters for one streaming session and lets them cross Android component boundaries
 * as a Parcelable. These cover the server host, the video, audio, control and delay-test ports,
 * the session key, cid and cType, plus user and advertising details. Objects are filled either
 * through the plain setters or through the nested Builder, whose setters write the same fields
 * directly. writeToParcel and the Parcel constructor must handle the fields in one fixed order,
 * because a Parcel carries no field names. CREATOR is what Android uses to rebuild an instance
 * from that stream.
 */
package com.lornelia.base.communication.nvstream.http;

import android.os.Parcel;
import android.os.Parcelable;

public class GStreamApp implements Parcelable {

    private String host;
    private int videoPort;
    private int audioPort;
    private int controlPort;
    private String sessionKey;
    private String cid;
    private String cType;
    /**
     * Port for the network-delay test; the Builder sets it through setTestDelayPort.
     */
    private int testNetDelayPort;
    //用户类型
    private int userType;
    //体验时长
    private String useTip;
    //图片广告
    private String adPicUrl;
    private String adUrl;
    //用户名
    private String userName;
    private int appId;
    /**
     * Leaves every String null and every number 0 until something sets them.
     */
    public GStreamApp() {
    }


    /**
     * Reads in the same order that writeToParcel writes, host first and appId last. Adding a field
     * means adding it at the same position in both methods.
     */
    protected GStreamApp(Parcel in) {
        host = in.readString();
        videoPort = in.readInt();
        audioPort = in.readInt();
        controlPort = in.readInt();
        sessionKey = in.readString();
        cid = in.readString();
        cType = in.readString();
        testNetDelayPort = in.readInt();
        userType = in.readInt();
        useTip = in.readString();
        adPicUrl = in.readString();
        adUrl = in.readString();
        userName = in.readString();
        appId = in.readInt();
    }

    /**
     * Android looks up this static field by name when unparceling. newArray only allocates the
     * array, and its slots start null.
     */
    public static final Creator<GStreamApp> CREATOR = new Creator<GStreamApp>() {
        @Override
        public GStreamApp createFromParcel(Parcel in) {
            return new GStreamApp(in);
        }

        @Override
        public GStreamApp[] newArray(int size) {
            return new GStreamApp[size];
        }
    };

    public String getAdPicUrl() {
        return adPicUrl;
    }

    public void setAdPicUrl(String adPicUrl) {
        this.adPicUrl = adPicUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAudioPort() {
        return audioPort;
    }

    public void setAudioPort(int audioPort) {
        this.audioPort = audioPort;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getControlPort() {
        return controlPort;
    }

    public void setControlPort(int controlPort) {
        this.controlPort = controlPort;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * The accessor names keep the field's lowercase c, while the Builder uses setCType.
     */
    public String getcType() {
        return cType;
    }

    public void setcType(String cType) {
        this.cType = cType;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public int getTestNetDelayPort() {
        return testNetDelayPort;
    }

    public void setTestNetDelayPort(int testNetDelayPort) {
        this.testNetDelayPort = testNetDelayPort;
    }

    public String getUseTip() {
        return useTip;
    }

    public void setUseTip(String useTip) {
        this.useTip = useTip;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getVideoPort() {
        return videoPort;
    }

    public void setVideoPort(int videoPort) {
        this.videoPort = videoPort;
    }

    /**
     * Labels useTip as experienceDuration and puts a single quote after each value through
     * testNetDelayPort and on through adUrl, but none after userName or appId.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GStreamApp{");
        sb.append("host=").append(host).append('\'');
        sb.append(", videoPort=").append(videoPort).append('\'');
        sb.append(", audioPort=").append(audioPort).append('\'');
        sb.append(", controlPort=").append(controlPort).append('\'');
        sb.append(", sessionKey=").append(sessionKey).append('\'');
        sb.append(", cid=").append(cid).append('\'');
        sb.append(", cType=").append(cType).append('\'');
        sb.append(", testNetDelayPort=").append(testNetDelayPort).append('\'');
        sb.append(", userType=").append(userType).append('\'');
        sb.append(", experienceDuration=").append(useTip).append('\'');
        sb.append(", adPicUrl=").append(adPicUrl).append('\'');
        sb.append(", adUrl=").append(adUrl).append('\'');
        sb.append(", userName=").append(userName);
        sb.append(", appId=").append(appId);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Zero tells Parcelable that no file descriptors are among the written contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Wraps one GStreamApp created up front. Each setter writes its field and returns the builder
     * so calls can be chained.
     */
    public static class Builder {

        private GStreamApp gStreamApp;

        public Builder() {
            gStreamApp = new GStreamApp();
        }

        /**
         * Returns the same instance every time, not a copy. Setters called after build still
         * change the object already handed out, and two build calls share it.
         */
        public GStreamApp build() {
            return gStreamApp;
        }

        public Builder setAdPicUrl(String adPicUrl) {
            gStreamApp.adPicUrl = adPicUrl;
            return this;
        }

        public Builder setAdUrl(String adUrl) {
            gStreamApp.adUrl = adUrl;
            return this;
        }

        public Builder setAppId(int appId) {
            gStreamApp.appId = appId;
            return this;
        }

        public Builder setAudioPort(int audioPort) {
            gStreamApp.audioPort = audioPort;
            return this;
        }

        public Builder setCType(String cType) {
            gStreamApp.cType = cType;
            return this;
        }

        public Builder setCid(String cid) {
            gStreamApp.cid = cid;
            return this;
        }

        public Builder setControlPort(int controlPort) {
            gStreamApp.controlPort = controlPort;
            return this;
        }

        public Builder setHost(String host) {
            gStreamApp.host = host;
            return this;
        }

        public Builder setSessionKey(String sessionKey) {
            gStreamApp.sessionKey = sessionKey;
            return this;
        }

        /**
         * Named differently from the outer setTestNetDelayPort, but writes the same
         * testNetDelayPort field.
         */
        public Builder setTestDelayPort(int testNetDelayPort) {
            gStreamApp.testNetDelayPort = testNetDelayPort;
            return this;
        }

        public Builder setUseTip(String useTip) {
            gStreamApp.useTip = useTip;
            return this;
        }

        public Builder setUserName(String userName) {
            gStreamApp.userName = userName;
            return this;
        }

        public Builder setUserType(int userType) {
            gStreamApp.userType = userType;
            return this;
        }

        public Builder setVideoPort(int videoPort) {
            gStreamApp.videoPort = videoPort;
            return this;
        }


    }

    /**
     * Any change to this order must be mirrored in the Parcel constructor, or every later field is
     * read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeInt(videoPort);
        dest.writeInt(audioPort);
        dest.writeInt(controlPort);
        dest.writeString(sessionKey);
        dest.writeString(cid);
        dest.writeString(cType);
        dest.writeInt(testNetDelayPort);
        dest.writeInt(userType);
        dest.writeString(useTip);
        dest.writeString(adPicUrl);
        dest.writeString(adUrl);
        dest.writeString(userName);
        dest.writeInt(appId);
    }
}
