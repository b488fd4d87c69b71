/*
 * Describes one IDC by id, delay, fluctuation and quality level, and orders IDCs by delay alone.
 * The level values are the three constants declared here, and neither fluctuation nor level
 * affects ordering.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

/**
 * IDC bean类，表示一个IDC，可用于比较，{@link #compareTo(Object)}
 */
public class UsableIdc implements Comparable {
    /**
     * 质量很好的Level
     */
    public static final int Level_Excellent = 1;
    /**
     * 质量好的Level
     */
    public static final int Level_Good = 2;
    /**
     * 质量一般的Level
     */
    public static final int Level_Normal = 3;
    /**
     * This initializer only takes effect through the no-argument constructor. The four-argument
     * constructor overwrites it with whatever level is passed, without checking that it is one of
     * the three constants.
     */
    private int level = Level_Normal;
    private String id;
    private int delay;
    /**
     * An int here, unlike the double netFluctuate in TestServerInfo.
     */
    private int netFluctuate;

    public UsableIdc(String id, int delay, int netFluctuate, int level) {
        this.id = id;
        this.delay = delay;
        this.netFluctuate = netFluctuate;
        this.level = level;
    }

    public UsableIdc() {
    }

    /**
     * 按照延时从小到大排序
     *
     * @param o 另一个对象
     * @return 小于0，此对象更小，大于0，此对象更大，相等都等于0
     */
    @Override
    public int compareTo(Object o) {
        // For example, a delay of 30 against another delay of 80 returns -50, so this IDC sorts
        // first, and equal delays return 0 whatever their levels. An argument that is not a
        // UsableIdc throws ClassCastException.
        return delay - ((UsableIdc) o).getDelay();
    }

    /**
     * 获取IDC的延时数
     *
     * @return IDC的延时数
     */
    public int getDelay() {
        return delay;
    }

    /**
     * 获取IDC的id
     *
     * @return IDC的id
     */
    public String getId() {
        return id;
    }

    /**
     * 获取IDC Level
     *
     * @return IDC Level
     * @see #Level_Excellent
     * @see #Level_Good
     * @see #Level_Normal
     */
    public int getLevel() {
        return level;
    }

    /**
     * 获取延时抖动值
     *
     * @return 延时抖动值
     */
    public int getNetFluctuate() {
        return netFluctuate;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNetFluctuate(int netFluctuate) {
        this.netFluctuate = netFluctuate;
    }

}
