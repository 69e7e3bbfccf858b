/*
 * Carries chosen friends between activities as an intent extra. The name identifies the list they
 * came from, and FacebookFriendListListActivity sends an empty name when it returns all the
 * selections together.
 */
package br.com.brivavio.mobilesolution.facebook;

import br.com.brivavio.mobilesolution.facebook.entity.Friend;

import java.io.Serializable;
import java.util.List;

public class FacebookFriendWrapper implements Serializable {
    private static final long serialVersionUID = -6906628286660179584L;

    private List<Friend> mFriends;
    private String mFriendListName;
    

    public FacebookFriendWrapper(final List<Friend> friends, final String friendListName) {
        this.mFriends = friends;
        this.mFriendListName = friendListName;
    }
    
    public List<Friend> getFriends() {
        return mFriends;
    }

	public String getFriendListName() {
		return mFriendListName;
	}

}
