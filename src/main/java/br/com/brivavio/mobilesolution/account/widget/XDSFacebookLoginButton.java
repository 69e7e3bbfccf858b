/*
 * Gives the Facebook LoginButton one of two background drawables, chosen by whether the active
 * Facebook session is open, and keeps the button without text. configureButtonState makes that
 * choice and runs each time the view is attached or detached. onTextChanged clears any text the
 * parent class sets later, and setAnimation installs a fixed animation set.
 */
package br.com.brivavio.mobilesolution.account.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import br.com.brivavio.mobilesolution.account.R;

import com.facebook.Session;
import com.facebook.widget.LoginButton;

public class XDSFacebookLoginButton extends LoginButton{

	public XDSFacebookLoginButton(Context context) {
		super(context);
	}
	
	public XDSFacebookLoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public XDSFacebookLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Picks the background from the session state at the moment the view appears, so it
		// reflects a login or logout made while the view was away.
		configureButtonState();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		configureButtonState();
	}

	public void configureButtonState(){
		Session session = Session.getActiveSession();
		
		// A null session counts as logged out, so the login drawable is used.
		if(session != null && session.isOpened()){
			setBackgroundResource(R.drawable.facebook_logout_border);
		}else{
			setBackgroundResource(R.drawable.facebook_login_border);
		}
		
		setText("");
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		
		// Mantem o botao sem texto
		if(lengthAfter != lengthBefore){
			setText("");
		}
	}
	
	@Override
	public void setAnimation(Animation animation) {
        // The animation passed in is not used; the view always gets this set. A translate holds
        // the view at offset 200,200 for 1000 ms. A rotate then turns it from 0 to -90 degrees
        // about the pixel point 200,200, starting at 1000 ms and lasting 1000 ms.
        AnimationSet animationSet = new AnimationSet(true);
 
        TranslateAnimation translateAnimation = new TranslateAnimation (
            Animation.ABSOLUTE,
            200,
            Animation.ABSOLUTE,
            200,
            Animation.ABSOLUTE,
            200,
            Animation.ABSOLUTE,
            200
        );
        translateAnimation.setDuration(1000);
        animationSet.addAnimation(translateAnimation);
 
        RotateAnimation rotateAnimation = new RotateAnimation (
            0,
            -90,
            200,
            200
        );
        rotateAnimation.setStartOffset(1000);
        rotateAnimation.setDuration(1000);
        animationSet.addAnimation(rotateAnimation);
 
        super.setAnimation(animationSet);
    }

	
}
