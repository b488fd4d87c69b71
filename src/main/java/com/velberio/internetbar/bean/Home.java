/*
 * The three lists are exposed through getters only and returned as held, not copied, so any of
 * them may be null. Banner pairs an image with a link, and RecommendService carries id, name,
 * label and image URL.
 */
package com.velberio.internetbar.bean;

import java.util.List;

/**
 * The home feed: banners, rolling notices and recommended services.
 */
public class Home {
    private List<Banner> banners;
    private List<String> messages;
    private List<RecommendService> recommendServices;

    public List<Banner> getBanners() {
        return banners;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<RecommendService> getRecommendServices() {
        return recommendServices;
    }

    /**
     * One banner page: the image shown and the URL it links to.
     */
    public static class Banner {
        private String imageUrl;
        private String linkUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }

    public static class RecommendService {
        private String id;
        private String name;
        private String label;
        private String imageUrl;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
