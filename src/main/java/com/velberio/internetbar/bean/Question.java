/*
 * A category as an id and a name, both read-only through getters.
 */
package com.velberio.internetbar.bean;

/**
 * A FAQ category.
 */
public class Question {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
