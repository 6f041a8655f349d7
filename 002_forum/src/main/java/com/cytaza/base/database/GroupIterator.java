/*
 * Looks up each group ID through the group manager factory as soon as the iterator is built, then
 * yields the groups in array order. An ID whose lookup throws any exception is skipped.
 */
package com.cytaza.base.database;

import com.cytaza.base.GroupManagerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 依次给出这些ID的用户组，不存在的ID略过
 */
public class GroupIterator implements Iterator {

    private Iterator groups;

    public GroupIterator(long[] groupIDs) {
        List list = new ArrayList();
        for (int i = 0; i < groupIDs.length; i++) {
            try {
                // A failed lookup drops that ID, so the iterator can yield fewer groups than IDs
                // given.
                list.add(GroupManagerFactory.getInstance().getGroup(groupIDs[i]));
            }
            catch (Exception e) { }
        }
        groups = list.iterator();
    }

    public boolean hasNext() {
        return groups.hasNext();
    }

    public Object next() {
        return groups.next();
    }
}
