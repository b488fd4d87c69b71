/*
 * One row's id, name, label, icon URL and short introduction, exposed through getters only, with
 * no setters.
 */
package com.velberio.internetbar.bean;

/**
 * One row of the game list.
 */
public class GameList {
    private String id;
    private String name;
    private String label;
    private String iconUrl;
    private String introduction;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIntroduction() {
        return introduction;
    }
}
