/*
 * Shows a horizontal strip of advertisements and opens the matching action when one is tapped.
 * newInstance wraps the list in a Serializator inside the arguments bundle, and onCreate reads it
 * back. onViewCreated hands the list to an AdvertisingHorizontalListAdapter, and onItemClick
 * passes the tapped advertisement to AdvertisingAppActionListener.dispatch. onSaveInstanceState
 * stores the list again under the same "advertisiments" key.
 */
package br.com.brivavio.mobilesolution.advertise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import br.com.brivavio.mobilesolution.advertise.domain.core.valueobjects.AdvertisingVO;
import br.com.brivavio.mobilesolution.uikit.listview.HorizontalListView;
import br.com.brivavio.mobilesolution.uikit.utils.Serializator;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.List;

public class AdvertisingHorizontalListFragment extends SherlockFragment implements AdapterView.OnItemClickListener {
	
	/* Campos da fragment. */
	private List<AdvertisingVO> advertisements;
	
	/*Campos da UI*/
	private HorizontalListView horizontalListView;
	
	/**
	 * Cria uma instance da fragment com uma lista de anunciar.
	 * @param advertisiments:	Lista de anunciar a ser exibido.
	 * @return a fragment criada
	 */
	public static AdvertisingHorizontalListFragment newInstance(List<AdvertisingVO> advertisiments){
		AdvertisingHorizontalListFragment instanceFragment = new AdvertisingHorizontalListFragment();
		
		//Criar um bundle para passagem das variaveis para a fragment quando cria-la.
		Bundle arguments = new Bundle();
		// The list is wrapped in a Serializator so it can be stored as a single Serializable value
		// in the Bundle.
		arguments.putSerializable("advertisiments", new Serializator<AdvertisingVO>(advertisiments));
		instanceFragment.setArguments(arguments);
		
		return instanceFragment;
	}
	
	/* ****************************************************************************************************************
	 * 
	 * FRAGMENT LIFE CYCLE
	 * 
	 **************************************************************************************************************** */
	@Override
	@SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        
        //Recuperar campos -> recuperar estado se nenhum
        if (savedInstanceState != null && savedInstanceState.containsKey("advertisiments")) {
            // Restores the list that onSaveInstanceState stored when the fragment is recreated.
            advertisements = ((Serializator<AdvertisingVO>)savedInstanceState.getSerializable("advertisiments")).getDataList();
        }
        
        //Verificar se a fragment foi criada por uma instancia, recuperar argumentos
        if(getArguments() != null){
        	// This runs after the saved-state branch, so whenever arguments exist they replace the
        	// restored list. A fragment made by newInstance keeps its arguments across recreation,
        	// so this branch wins for it. A fragment built any other way has null arguments and
        	// relies on saved state alone.
        	advertisements = ((Serializator<AdvertisingVO>) getArguments().getSerializable("advertisiments")).getDataList();
        }
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout root must be a HorizontalListView, because it is cast and returned directly
		// as the fragment's view.
		horizontalListView = (HorizontalListView) inflater.inflate(R.layout.advertising_horizontal_list_view, container, false);
		horizontalListView.setOnItemClickListener(this);
		
		return horizontalListView;
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // The adapter is built after onCreate, so it sees whichever list onCreate kept; a null
        // list shows as empty.
        horizontalListView.setAdapter(new AdvertisingHorizontalListAdapter(this.getActivity(), advertisements));
    }

	/* ****************************************************************************************************************
	 * 
	 * ONITEMCLICK IMPLEMENTATION
	 * 
	 **************************************************************************************************************** */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Plays the view_click animation on the tapped row before dispatching its action.
		Animation anim1 = AnimationUtils.loadAnimation(this.getActivity(),  R.anim.view_click);
		view.startAnimation(anim1);
		// Indexes the same list that was handed to the adapter, so the position matches the item
		// shown.
		AdvertisingVO advertising = advertisements.get(position);
		AdvertisingAppActionListener.dispatch(getActivity(), advertising);
	}

	/* ****************************************************************************************************************
	 * 
	 * ON SAVED INSTANCE
	 * 
	 **************************************************************************************************************** */
	@Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current list under the key that onCreate looks for on recreation.
        outState.putSerializable("advertisiments", new Serializator<AdvertisingVO>(advertisements));
        
        super.onSaveInstanceState(outState);
    }
}
