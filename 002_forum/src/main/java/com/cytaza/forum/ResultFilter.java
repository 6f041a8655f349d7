/*
 * Criteria for a message query: a minimum moderation value that defaults to 0, plus parallel lists
 * of property names and values that a message must all match.
 */
package com.cytaza.forum;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询消息的条件：审核值的下限，以及消息必须带有的各个属性（名称与值）
 */
public class ResultFilter {

    private int moderationRangeMin = 0;
    private List propertyNames = new ArrayList();
    private List propertyValues = new ArrayList();

    public int getModerationRangeMin() {
        return moderationRangeMin;
    }

    public void setModerationRangeMin(int moderationRangeMin) {
        this.moderationRangeMin = moderationRangeMin;
    }

    /**
     * The name and value share one index across the two lists, and DbForum pairs them by position.
     */
    public void addProperty(String name, String value) {
        propertyNames.add(name);
        propertyValues.add(value);
    }

    /**
     * Returns the live list itself, so changes made through it change this filter.
     */
    public List getPropertyNames() {
        return propertyNames;
    }

    public List getPropertyValues() {
        return propertyValues;
    }
}
