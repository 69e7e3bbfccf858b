/*
 * Serializable holder for a list of FriendList, so the activity can put its lists into a
 * saved-state Bundle. Every element must also be serializable.
 */
package br.com.brivavio.mobilesolution.facebook;

import br.com.brivavio.mobilesolution.facebook.entity.FriendList;

import java.io.Serializable;
import java.util.List;

public class FacebookFriendListWrapper implements Serializable {
    private static final long serialVersionUID = -6906628286660179584L;

    private List<FriendList> mFriends;

    public FacebookFriendListWrapper(final List<FriendList> friends) {
        this.mFriends = friends;
    }

    public List<FriendList> getFriends() {
        return mFriends;
    }
}
