/*
 * One agent group offered to the visitor: title, description and the group's agent ids (a JSON array as text).
 */
package com.lornelia.cloudpcsdk.kf5lib.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable so that a list of groups can travel in an Intent extra. The fields are set once and
 * only read afterwards.
 */
public class SelectAgentGroupItem implements Parcelable {

    private String title;
    private String description;
    /**
     * The group's agent ids as JSON array text, e.g. "[3,5]", or null when the group listed none.
     */
    private String agentIds;

    public SelectAgentGroupItem(String title, String description, String agentIds) {
        this.title = title;
        this.description = description;
        this.agentIds = agentIds;
    }

    /**
     * Reads the fields in the order writeToParcel writes them (title, description, agentIds), so
     * the two methods must change together.
     */
    protected SelectAgentGroupItem(Parcel in) {
        title = in.readString();
        description = in.readString();
        agentIds = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAgentIds() {
        return agentIds;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(agentIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelectAgentGroupItem> CREATOR = new Creator<SelectAgentGroupItem>() {
        @Override
        public SelectAgentGroupItem createFromParcel(Parcel in) {
            return new SelectAgentGroupItem(in);
        }

        @Override
        public SelectAgentGroupItem[] newArray(int size) {
            return new SelectAgentGroupItem[size];
        }
    };
}
