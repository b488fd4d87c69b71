/*
 * Declares a ResponseBean whose payload holds three int ports and a session_key string. The fields
 * are public as well as having accessors, so a direct assignment and a setter have the same
 * effect. Either one changes the value seen by every holder of the same instance.
 */
package com.lornelia.gamestream.core.io.sessionapp;

import com.lornelia.gamestream.core.io.ResponseBean;

public class SessionInfoRes extends ResponseBean<SessionInfoRes.SessionInfoResponse> {


    public static class SessionInfoResponse {

        public int audioport;
        public int centport;
        public String session_key;
        public int videoport;


        public int getAudioport() {
            return audioport;
        }

        public int getCentport() {
            return centport;
        }

        public String getSession_key() {
            return session_key;
        }

        public int getVideoport() {
            return videoport;
        }

        public void setAudioport(int audioport) {
            this.audioport = audioport;
        }

        public void setCentport(int centport) {
            this.centport = centport;
        }

        public void setSession_key(String session_key) {
            this.session_key = session_key;
        }

        public void setVideoport(int videoport) {
            this.videoport = videoport;
        }
    }
}
