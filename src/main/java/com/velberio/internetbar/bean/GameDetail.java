/*
 * Read-only data holder: private fields with getters, no setters and no constructor. Every value
 * comes in from outside this code, and any field, the tips list included, may be null.
 */
package com.velberio.internetbar.bean;

import java.util.List;

/**
 * A game's detail page: what it is, its tips, and the cloud-PC product and game mark it starts with.
 */
public class GameDetail {
    private String id;
    private String name;
    private String label;
    private String iconUrl;
    private String title;
    private String imageUrl;
    private String content;
    /**
     * Each tip is a separate string. getTips hands back this same list, not a copy.
     */
    private List<String> tips;
    private String productCode;
    private String gameMark;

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

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContent() {
        return content;
    }

    public List<String> getTips() {
        return tips;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getGameMark() {
        return gameMark;
    }
}
