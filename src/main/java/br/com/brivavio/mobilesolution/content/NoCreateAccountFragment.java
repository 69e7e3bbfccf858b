/*
 * Shows a screen with a single button that opens the account activity, handing it the Facebook
 * application id, for users who have no account yet.
 */
package br.com.brivavio.mobilesolution.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.com.brivavio.mobilesolution.account.AccountActivity;
import br.com.brivavio.mobilesolution.foundation.Constants;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * 
 * Fragment que indicará que não existe cadastro de conta ainda
 *
 */

public class NoCreateAccountFragment extends SherlockFragment {
	
	/**
	 * Static factory; the arguments are attached before the fragment is added, so Android keeps
	 * them when it recreates the fragment.
	 */
	public static NoCreateAccountFragment createInstance(Bundle arguments) {
		NoCreateAccountFragment fragment = new NoCreateAccountFragment();
		fragment.setArguments(arguments);
		return fragment;
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Passing false leaves the view unattached, because the framework adds it to the container
		// itself.
		View view = inflater.inflate(R.layout.no_create_account_view, container, false);
		
		Button createAccountButton = (Button) view.findViewById(R.id.noCreateAccountButton);
		
		createAccountButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent nextWindow = new Intent(getActivity(),
						AccountActivity.class);
				nextWindow.putExtra("facebookApplicationId", Constants.FACEBOOK_APPLICATION_ID);
				// Started from the fragment, so the result with request code 1 comes back to this
				// fragment's onActivityResult.
				startActivityForResult(nextWindow,
						1);				
			}
		});
		
		
		return view;
	}

}
