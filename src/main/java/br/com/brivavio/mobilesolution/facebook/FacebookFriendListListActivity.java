/*
 * Shows the user's Facebook friend lists and gathers the friends picked inside each list into one
 * result for the caller. onCreate reads the app id, an optional icon and an owner entry from the
 * extras. It then restores saved lists or fetches them with getFacebookFriendLists, which queries
 * "me/friendlists" on an AsyncTask, sorts the lists by name, puts the owner entry first and hands
 * them to updateUI. Tapping a row opens FacebookFriendsActivity for that list, and
 * onActivityResult merges the friends chosen there into the matching list. Index 0 always holds
 * the owner entry: the adapter disables it and both loops in onActivityResult start at 1.
 */
package br.com.brivavio.mobilesolution.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import br.com.brivavio.mobilesolution.facebook.entity.Friend;
import br.com.brivavio.mobilesolution.facebook.entity.FriendList;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.facebook.FacebookRequestError;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.Util;

import org.json.JSONArray;
import org.json.JSONObject;

// Verificar a forma multi-thread e seu impacto neste ponto.
public class FacebookFriendListListActivity extends SherlockFragmentActivity implements AdapterView.OnItemClickListener {
    /**
     * Used by FacebookAuthListener to request the friend lists through the older request API.
     */
    protected AsyncFacebookRunner mAsyncRunner;
    protected Facebook mFacebook;

    protected static final String TAG = "FacebookFriendListActivity";
    private String facebookApplicationId;
    /**
     * Lists currently shown, with the owner entry at index 0. It stays null until the first result
     * arrives, which onSaveInstanceState checks before saving.
     */
    private List<FriendList> mFriedLists;
    /**
     * Entry taken from the "friendList" extra and placed in front of every fetched list, above the
     * lists sorted by name.
     */
    protected FriendList owner;
    /**
     * Raw icon bytes from the extras, kept so they can be passed on to FacebookFriendsActivity.
     */
    private byte[] componentIconDrawableBytes;
    private UiLifecycleHelper uiHelper;

    private SherlockListFragment listFragment;
    private ListView facebookFriendListView;
    
    /**
     * Reset to 0 at the start of each background fetch.
     */
    protected int authAtemp = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_friendlist_view);
        this.setTitle(R.string.facebook_friendlists_title);
        
        // callback is a field initializer, so it is already set when onCreate runs. The helper
        // must get onCreate before the other lifecycle calls that are forwarded to it.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        final Bundle bundle = this.getIntent().getExtras();
        
        facebookApplicationId = bundle.getString("facebookApplicationId");
        
        getSupportActionBar().setTitle(R.string.facebook_friendlists_title);
        
        // The icon is optional. Without the bytes the action bar keeps its default icon.
        if (bundle.getByteArray("componentIconDrawableBytes") != null) {
            componentIconDrawableBytes = bundle.getByteArray("componentIconDrawableBytes");

            final Bitmap bmp = BitmapFactory.decodeByteArray(componentIconDrawableBytes, 0, componentIconDrawableBytes.length);

            getSupportActionBar().setIcon(new BitmapDrawable(getResources(), bmp));
        }
        owner = (FriendList)bundle.getSerializable("friendList");
        
        listFragment = (SherlockListFragment) getSupportFragmentManager().findFragmentById(
            R.id.facebookFriendFragment);

        facebookFriendListView = listFragment.getListView();
        // A cache colour hint of 0 is transparent, so the list background shows while scrolling.
        facebookFriendListView.setCacheColorHint(0);
        facebookFriendListView.setOnItemClickListener(this);

        // Restored lists are used as they were saved, so recreating the activity keeps each list's
        // selected friends and makes no new request. The key matches the one written in
        // onSaveInstanceState.
        if(savedInstanceState != null && savedInstanceState.containsKey("friendList")) {
            final FacebookFriendListWrapper selectedFriends = (FacebookFriendListWrapper) savedInstanceState.getSerializable("friendList");

            updateUI(selectedFriends.getFriends());
        }
        else {
            getFacebookFriendLists(facebookApplicationId);
        }
    }

    /**
     * Can be called from a Facebook callback off the main thread, so the adapter work is posted to
     * the list view. The field itself is assigned on the caller's thread.
     */
    protected void updateUI(final List<FriendList> friendLists) {
        mFriedLists = friendLists;
        
        facebookFriendListView.post(new Runnable() {
            @Override
            public void run() {
                // A size of 1 means only the owner entry is present and no lists came back, so the
                // empty message is shown instead of an adapter. The list is still marked shown
                // below.
                if(friendLists.size() == 1) {
                    Toast.makeText(getApplicationContext(), R.string.facebook_empty_friend_list_message,
                        Toast.LENGTH_SHORT).show();
                }
                else if (listFragment.getListAdapter() == null) {
                    // The first result creates the adapter, and later results replace its data in
                    // place.
                    listFragment.setListAdapter(new FacebookFriendListListAdapter(getApplicationContext(),
                        friendLists));
                }
                else {
                    ((FacebookFriendListListAdapter) listFragment.getListAdapter()).updateFriendList(friendLists);
                }
                listFragment.setListShown(true);
            }
        });
    }

    /**
     * Only OPENED_TOKEN_UPDATED triggers a new fetch. Every state is printed to standard output.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        	if (state ==  SessionState.OPENED_TOKEN_UPDATED){
        		getFacebookFriendLists(facebookApplicationId);
        	}
            System.out.println(state);
        }
    };

    /**
     * The query uses the facebookApplicationId field, not this parameter.
     */
    public void getFacebookFriendLists(String facebookApplicationId) {
    	AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // Hides the list, showing the fragment's progress view, until updateUI shows it
                // again.
                listFragment.setListShown(false);
            }

            @Override
            protected Void doInBackground(Void... params) {
            	
                authAtemp = 0;
        		String graph = "me/friendlists";
        		// The query is started from the background thread. Its result arrives in onResult,
        		// and updateUI then moves the UI work to the main thread.
        		FacebookConnect connect = new FacebookConnect(FacebookFriendListListActivity.this, FacebookFriendListListActivity.this.facebookApplicationId );        
            	connect.requestGraphQuery(graph, new FacebookConnect.ResponseCallback() {

        			@Override
        			public void onResult(Object returned, FacebookRequestError requestError) {
        								
        				if (requestError != null) {
        		            Log.e(TAG, "ERRO: " + requestError);
        				} else {
        					try {
        						GraphObject graphObject = (GraphObject) returned;
        						// The response's data array holds one JSON object per friend list.
        						JSONArray friendLists =  graphObject.getInnerJSONObject().getJSONArray("data");
        						
        						ArrayList<FriendList> friendList = new ArrayList<FriendList>();
        						for (int i = 0; i < friendLists.length(); i++) {
        							final JSONObject friendListItem = friendLists.getJSONObject(i);
        							FriendList f = new FriendList(friendListItem);
        							friendList.add(f);
        						}        		            	        		            
        						// Sorting happens before the owner is inserted, so the owner stays
        						// first whatever its name. For example, "Work" and "Close Friends"
        						// become [owner, Close Friends, Work].
        						Collections.sort(friendList, new Comparator<FriendList>() {
        		            		@Override
        							public int compare(FriendList f1, FriendList f2) {
        								return f1.getName().compareTo(f2.getName());
        							}					
        		            	});
        		            	
        						//Updating the ListView.
        						friendList.add(0, owner);										
        						updateUI(friendList);															
        					} catch (Exception e) {
        						Log.e(TAG, "Erro na invoca\ufffd\u2039o do Facebook", e);
        					}
        				}
        			}
            	});
            	
                // Returns at once. The result is delivered later through the callback.
                return null;
            };
        };

        task.execute();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Forwarded first so that Facebook login results reach the session helper.
        uiHelper.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);

        // A return with no data, no wrapper or no friends leaves the previously set result
        // unchanged.
        if (data == null) {
            Log.w(TAG, "Nao tem Friend selecionado");
        }
        else {
            final FacebookFriendWrapper wrapper = (FacebookFriendWrapper) data
                    .getSerializableExtra("selectedFriends");

            if (wrapper == null) {
                Log.w(TAG, "Nao tem Friend selecionado");
            }
            else {
                if (wrapper.getFriends() == null || wrapper.getFriends().size() == 0) {
                    Log.w(TAG, "Nao tem Friend selecionado");
                }
                else {
                    
                    // Starts at 1 to skip the owner entry. The first list whose list type equals
                    // the wrapper's name receives the friends. That name was sent as
                    // "friendListName" in onItemClick.
                    for(int i = 1; i < mFriedLists.size(); i++){
                    	FriendList f = mFriedLists.get(i);
                    	if(f.getListType().equals(wrapper.getFriendListName())){
                    		f.getSelectedFriends().addAll(wrapper.getFriends());
                    		break;
                    	}
                    }
                    
                    ((FacebookFriendListListAdapter)facebookFriendListView.getAdapter()).updateFriendList(mFriedLists);
                    ((FacebookFriendListListAdapter)facebookFriendListView.getAdapter()).notifyDataSetChanged();
                    
                    
                    // The result is rebuilt from every list each time, so it carries the
                    // selections from all lists together, with an empty list name.
                    final Intent intent = new Intent();
                    List<Friend> selectedFriends = new ArrayList<Friend>();
                    
                    for (int i = 1 ; i < mFriedLists.size() ; i++){
                    	FriendList f = mFriedLists.get(i);
                    	selectedFriends.addAll(f.getSelectedFriends());                  	
                    }

                    intent.putExtra("selectedFriends",
                        new FacebookFriendWrapper(selectedFriends,""));

                    // Only the result is set. The activity stays open so the user can pick from
                    // more lists.
                    setResult(RESULT_OK, intent);
                }
            }
        }
    }
    // Lembrando que nunca vai haver click no header
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the owner entry, which the adapter disables, so it is never clicked.
        final FriendList friendList = ((FacebookFriendListListAdapter) facebookFriendListView.getAdapter()).getItem(position);
        final Intent intent = new Intent(getApplicationContext(), FacebookFriendsActivity.class);
        intent.putExtra("friendListName", friendList.getListType());
        intent.putExtra("facebookApplicationId", facebookApplicationId);
        intent.putExtra("componentIconDrawableBytes", componentIconDrawableBytes);
        // Uses request code 100. The chosen friends come back in onActivityResult under
        // "selectedFriends".
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onResume() {
        uiHelper.onResume();

        super.onResume();
    }

    @Override
    protected void onPause() {
        uiHelper.onPause();

        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
        uiHelper.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Forwarded first so the session state is saved together with the lists.
        uiHelper.onSaveInstanceState(outState);
        // Read back under the same key in onCreate. The lists and their selected friends must be
        // serializable for this to succeed. Before the lists arrive nothing is stored, so the new
        // instance fetches them again.
        if (mFriedLists != null)
            outState.putSerializable("friendList", new FacebookFriendListWrapper(mFriedLists));
        super.onSaveInstanceState(outState);
    }
	
    /**
     * Does the same parsing as the graph callback, but for the AsyncFacebookRunner path. It parses
     * the raw response string, sorts the lists by name, puts the owner first and calls updateUI.
     */
    public class FacebookRequestListener extends BaseRequestListener {
        @Override
        public void onComplete(final String response, final Object state) {
            try {
                JSONObject json = Util.parseJson(response);
                System.out.println(json);
                JSONArray friendLists = json.getJSONArray("data");

                ArrayList<FriendList> friendList = new ArrayList<FriendList>();
                for (int i = 0; i < friendLists.length(); i++) {
                    final JSONObject friendListItem = friendLists.getJSONObject(i);

                    FriendList f = new FriendList(friendListItem);
                    friendList.add(f);
                }
                
                Collections.sort(friendList, new Comparator<FriendList>() {
					@Override
					public int compare(FriendList f1, FriendList f2) {
						return f1.getName().compareTo(f2.getName());
					}
				});
                
                friendList.add(0, owner);
                
                updateUI(friendList);
            }
            catch (final Exception e) {
                Log.e(TAG, "Erro na invoca\ufffd\u2039o do Facebook", e);
            }
        }
    }

    /**
     * On success, requests the lists with their id, name and list_type fields through
     * mAsyncRunner. The results are handled by FacebookRequestListener.
     */
    public class FacebookAuthListener implements SessionEvents.AuthListener {
        @Override
        public void onAuthSucceed() {
            Log.i(TAG, "Login com Facebook realizado com sucesso.");

            mAsyncRunner.request("me/friendlists?fields=id,name,list_type", new FacebookRequestListener());
        }

        @Override
        public void onAuthFail(final String error) {
            Log.e(TAG, error);

            // When the error equals this fixed message, a second, more specific error line is
            // logged.
            if ("N\u2039o foi poss\u2019vel encontrar o URL.".equals(error)) {
                Log.e(TAG, "Erro ao realizar a autentica\ufffd\u2039o com o Facebook " + error);
            }
        }
    }
}
