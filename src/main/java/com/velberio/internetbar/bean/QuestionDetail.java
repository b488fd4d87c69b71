/*
 * As a Serializable, all four string fields are written out with the object. The creation time
 * stays a plain, unparsed string.
 */
package com.velberio.internetbar.bean;

import java.io.Serializable;

/**
 * One FAQ entry; passed whole to the detail screen.
 */
public class QuestionDetail implements Serializable {
    private String id;
    private String name;
    private String content;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
