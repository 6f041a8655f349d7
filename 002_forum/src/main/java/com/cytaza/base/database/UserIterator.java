/*
 * Looks up each user ID through the user manager factory as soon as the iterator is built, then
 * yields the users in array order. An ID whose lookup throws any exception is skipped.
 */
package com.cytaza.base.database;

import com.cytaza.base.UserManagerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 依次给出这些ID的用户，不存在的ID略过
 */
public class UserIterator implements Iterator {

    private Iterator users;

    public UserIterator(long[] userIDs) {
        List list = new ArrayList();
        for (int i = 0; i < userIDs.length; i++) {
            try {
                // A failed lookup drops that ID, so the iterator can yield fewer users than IDs
                // given.
                list.add(UserManagerFactory.getInstance().getUser(userIDs[i]));
            }
            catch (Exception e) { }
        }
        users = list.iterator();
    }

    public boolean hasNext() {
        return users.hasNext();
    }

    public Object next() {
        return users.next();
    }
}
