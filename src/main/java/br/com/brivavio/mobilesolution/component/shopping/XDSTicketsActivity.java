/*
 * Collects every ticket from every cart of the shopping template passed in the launching intent
 * and shows them as swipeable pages, one fragment per ticket, with a circle indicator under the
 * pager. The adapter hands each fragment a Bundle with the serialized ticket and the component
 * icon bytes. The fragment reads the ticket back in onCreate and builds its page in onCreateView:
 * a background image or colour, the logo, up to four labelled fields and a QR code sized to the
 * screen. Its action bar item opens the ticket detail screen with the same ticket and icon bytes.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentDetailActivity;
import br.com.brivavio.mobilesolution.component.qrcode.lib.parsers.QRCodeEncoder;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingCartVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.ShoppingTemplateVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.TicketFieldVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.TicketVO;
import br.com.brivavio.mobilesolution.foundation.Constants;
import br.com.brivavio.mobilesolution.uikit.view.AsyncDownloadBitmap;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.CirclePageIndicator;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.PageIndicator;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Tickets main activity
 */
public class XDSTicketsActivity extends ComponentDetailActivity  {
	
	private ViewPager mViewPager;
	private PageIndicator mIndicator;
	private ShoppingTemplateVO shoppingTemplateVO;
	/**
	 * Flat list of all tickets in cart order. It is filled once in onCreate and read by the pager
	 * adapter, so page indexes follow the order of this list.
	 */
	private List<TicketVO> tickets = new ArrayList<TicketVO>();	
	
	/** 
	 * Called when the activity is first created. 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		
		// The extras must carry "shoppingTemplateVO"; it is read before super.onCreate and
		// dereferenced without a null check when the carts are walked.
		Bundle extras = getIntent().getExtras();
		bannerUrl = extras.getString("bannerUrl");
		shoppingTemplateVO = (ShoppingTemplateVO) extras.getSerializable("shoppingTemplateVO");
		
		super.onCreate(savedInstanceState);		
		super.setContentView(R.layout.shopping_tickets_main);	
				
		List<ShoppingCartVO> carts = shoppingTemplateVO.getCarts();
		
		// Flattens carts into pages: carts holding 2 and 1 tickets give pages 0 and 1 from the
		// first cart and page 2 from the second. The inner local `tickets` shadows the field,
		// which is why the target is written as this.tickets.
		for (ShoppingCartVO shoppingCartVO : carts) {
			List<TicketVO> tickets = shoppingCartVO.getTickets();
			
			for (TicketVO ticketVO : tickets) {
				this.tickets.add(ticketVO);
			}			
		}
		
		super.getSupportActionBar().setTitle(R.string.tickets_title);				
		
		TicketsPagerAdapter adapter = new TicketsPagerAdapter(this.getSupportFragmentManager(), this.tickets);

        mViewPager = (ViewPager)findViewById(R.id.shoppingTicketsViewPager);        
        mViewPager.setSaveEnabled(true);
        // The limit equals the ticket count, so once built, every page's fragment view is kept
        // alive. With 3 tickets, swiping never recreates a page, which would otherwise repeat the
        // background download and the QR encoding.
        mViewPager.setOffscreenPageLimit(this.tickets.size());
        mViewPager.setAdapter(adapter);        
        
        mIndicator = (CirclePageIndicator)findViewById(R.id.shoppingTicketsCircleIndicator);
        mIndicator.setViewPager(mViewPager);       
	}
	
	/**
	 * Page count and titles come from the list given to the constructor, and each page title is
	 * the ticket's logo text.
	 */
	class TicketsPagerAdapter extends FragmentPagerAdapter {
		
		List<TicketVO> mTickets;

	    public TicketsPagerAdapter(FragmentManager fm, List<TicketVO> tickets) {
	        super(fm);
	        this.mTickets = tickets;
	    }

	    public TicketsPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    /**
	     * FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
	     * position yet. Each call builds a fresh Bundle from the activity's ticket list and icon
	     * bytes.
	     */
	    @Override
	    public Fragment getItem(int position) {

	    	Bundle args = new Bundle();
	    	// The cast needs the ticket object to be Serializable; Bundle stores it so the
	    	// fragment can be rebuilt from its arguments alone.
	    	args.putSerializable("ticketVO", (Serializable)tickets.get(position));
	    	args.putByteArray("componentIconDrawableBytes", componentIconDrawableBytes);
	        return TicketFragment.createInstance(position, args);
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	        return this.mTickets.get(position).getLogoText();
	    }

	    @Override
	    public int getCount() {
	        return this.mTickets.size();
	    }
	}

    /**
     * Static nested class, so its only data is the arguments Bundle and the ticket read from it.
     * This lets the system recreate it without the activity's fields.
     */
    public static class TicketFragment extends SherlockFragment implements MenuItem.OnMenuItemClickListener {
    	
    	private TicketVO ticket;
    	
        /**
         * Adds the page position to the caller's Bundle before attaching it, so the Bundle must
         * not be shared between fragments.
         */
        static TicketFragment createInstance(int position, Bundle args) {
            TicketFragment fragment = new TicketFragment();
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The ticket is re-read from the arguments on every creation, so it is set before
            // onCreateView reads it.
            this.ticket = (TicketVO)getArguments().getSerializable("ticketVO");
            
            // Without this call the fragment's onCreateOptionsMenu would not be invoked and the
            // detail button would not appear.
            this.setHasOptionsMenu(true);
        }

		@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	
            ScrollView scrollView = (ScrollView)inflater.inflate(R.layout.shopping_ticket_item, null);
            String backgrundImage = this.ticket.getImageBackGroundBlur2X();
                        
            // With a blurred image URL, the page keeps the layout's own background until the async
            // download finishes. Otherwise the three RGB components of the ticket colour are used
            // at once.
            if(backgrundImage != null){
            	downloadImageBackground(scrollView, backgrundImage);    	         	
    	     } 
    	    else {
    	     scrollView.setBackgroundColor(Color.rgb(this.ticket.getBackGroundColorR().intValue(), this.ticket.getBackGroundColorG().intValue(), this.ticket.getBackGroundColorB().intValue()));
    	    }            
            
            AsyncImageViewGroup logoImageView = (AsyncImageViewGroup) scrollView.findViewById(R.id.shoppingTicketItemLogoImageContainer);
            TextView logoTextView = (TextView) scrollView.findViewById(R.id.shoppingTicketItemLogoTextView);
            LinearLayout primaryContainer = (LinearLayout) scrollView.findViewById(R.id.shoppingTicketItemPrimaryContainer);
            TextView primaryTextView = (TextView) scrollView.findViewById(R.id.shoppingTicketItemPrimaryHeaderTextView);
            TextView primaryValueTextView = (TextView) scrollView.findViewById(R.id.shoppingTicketItemPrimaryValueTextView);
            LinearLayout secundaryContainer = (LinearLayout) scrollView.findViewById(R.id.shoppingTicketItemSegundaryContainer);
            TextView secundaryTextView = (TextView) scrollView.findViewById(R.id.shoppingTicketItemSecundaryHeaderTextView);
            TextView secundaryValueTextView = (TextView) scrollView.findViewById(R.id.shoppingTicketItemSecundaryValueTextView);
            LinearLayout auxiliaryContainer = (LinearLayout) scrollView.findViewById(R.id.shoppingTicketItemAuxiliaryContainer);
            TextView auxiliaryTextView = (TextView) scrollView.findViewById(R.id.shoppingTicketItemAuxilaryHeaderTextView);
            TextView auxiliaryValueTextView = (TextView) scrollView.findViewById(R.id.shoppingTicketItemAuxilaryValueTextView);
            LinearLayout header2Container = (LinearLayout) scrollView.findViewById(R.id.shoppingTicketItem2Container);
            AsyncImageViewGroup header2LogoImageView = (AsyncImageViewGroup) scrollView.findViewById(R.id.shoppingTicketItem2ImageContainer);
            TextView header2TextView = (TextView) scrollView.findViewById(R.id.shoppingTicketItemHeader2TextView);
            TextView value2TextView = (TextView) scrollView.findViewById(R.id.shoppingTicketItemValue2TextView);
            		
            logoTextView.setText(this.ticket.getLogoText());
			logoImageView.setImageAwsBitmap(this.ticket.getImageIcon2X(), Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY,
											Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.WEB, Constants.APPLICATION_NAME );
			
			// Field types: 1 header, 2 primary, 3 secondary, 4 auxiliary
			TicketFieldVO primaryField = this.ticket.getFieldByType(2);
			
			// Each field type works the same way: a present field fills its label and value, and a
			// missing one sets its container to GONE so it leaves no gap.
			if(primaryField != null){
				primaryTextView.setText(primaryField.getFieldLabel());
				primaryValueTextView.setText(primaryField.getFieldValue());
			}
			else {
				primaryContainer.setVisibility(View.GONE);
			}
			
			TicketFieldVO secundaryField = this.ticket.getFieldByType(3);
			
			if(secundaryField != null){
				secundaryTextView.setText(secundaryField.getFieldLabel());
				secundaryValueTextView.setText(secundaryField.getFieldValue());
			}
			else {
				secundaryContainer.setVisibility(View.GONE);
			}
			
			TicketFieldVO auxiaryField = this.ticket.getFieldByType(4);
			
			if(auxiaryField != null){
				auxiliaryTextView.setText(auxiaryField.getFieldLabel());
				auxiliaryValueTextView.setText(auxiaryField.getFieldValue());
			}
			else {
				auxiliaryContainer.setVisibility(View.GONE);
			}
			
			TicketFieldVO fieldHeader2 = this.ticket.getFieldByType(1);
			
			if(fieldHeader2 != null){
				header2TextView.setText(fieldHeader2.getFieldLabel());
				value2TextView.setText(fieldHeader2.getFieldValue());
				String imageThumbNail;
				
				// Prefers the 2X thumbnail and falls back to the plain one. If neither exists,
				// only the image is hidden and the header label and value stay visible.
				if(this.ticket.getImageThumbNail2X() != null){
					imageThumbNail = this.ticket.getImageThumbNail2X();
				}
				else {
					imageThumbNail = this.ticket.getImageThumbNail();				
				}
				
				if(imageThumbNail != null){
					header2LogoImageView.setImageAwsBitmap(imageThumbNail, Constants.AMAZON_BUCKET_NAME, Constants.AMAZON_ACCESS_KEY,
							Constants.AMAZON_SECRET_KEY, AsyncDownloadBitmap.Mode.WEB, Constants.APPLICATION_NAME );
				}
				else {
					header2LogoImageView.setVisibility(View.GONE);
				}
				
			}
			else {
				header2Container.setVisibility(View.GONE);
			}
			
			
			// Generating QRCode


			DisplayMetrics metrics = new DisplayMetrics();

			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int heightPixels = metrics.heightPixels;
			int widthPixels = metrics.widthPixels;

			// The QR side is 7/8 of the shorter screen side. On a 1080x1920 screen: min is 1080,
			// and 1080 * 7 / 8 = 7560 / 8 = 945 pixels. Multiplying before dividing avoids losing
			// precision in integer math.
			int smallerDimension = (heightPixels < widthPixels) ? heightPixels : widthPixels;

			smallerDimension = smallerDimension * 7 / 8;

			ImageView qrCodeImageView = (ImageView)scrollView.findViewById(R.id.shoppingTicketItemQrcodeImageView);

			QRCodeEncoder qrCodeEncoder;
			try {
				
				// Encodes the ticket's QR text as plain text in QR_CODE format at the computed
				// size. On WriterException the image view is simply left empty and the rest of the
				// page still shows.
				qrCodeEncoder = new QRCodeEncoder(this.ticket.getQrCode(), null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), smallerDimension);
				qrCodeImageView.setImageBitmap(qrCodeEncoder.encodeAsBitmap());
			} catch (WriterException e) {
				e.printStackTrace();
			}
			

			
			return scrollView;		
        }
        
        @Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			// Group 1, id 1, order 1, always shown in the action bar. Despite the refresh title,
			// clicking it goes through onMenuItemClick to the ticket detail screen.
			menu.add(1, 1, 1, R.string.refresh).setIcon(R.drawable.ic_action_info_light).setOnMenuItemClickListener(this).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS );
			super.onCreateOptionsMenu(menu, inflater);
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {

			this.openTicketDetail();

			// Returning false leaves the click unconsumed, so the normal options-item handling
			// still receives it after the detail screen is started.
			return false;
		}
		
		private void openTicketDetail(){
			
			// Open ticket detail screen
			Intent i = new Intent(getActivity(), XDSTicketDetailActivity.class);
			// Forwards the same icon bytes the adapter put in the arguments, together with the
			// serializable ticket, under the keys used by the pager.
			i.putExtra("componentIconDrawableBytes", getArguments().getByteArray("componentIconDrawableBytes"));
			i.putExtra("ticketVO", this.ticket);
			this.startActivity(i);
	 	}
		
		/**
		 * The view and URL are passed as execute parameters and cast back by position in
		 * doInBackground, so the order view, then url, must be kept.
		 */
		private void downloadImageBackground(View view, String url) {
	    	
	    	AsyncTask<Object, Void, Void> asyncTask = new AsyncTask<Object, Void, Void>() {
	    		
	    		// Written on the background thread and read in onPostExecute. AsyncTask makes
	    		// values set in doInBackground visible to onPostExecute.
	    		Drawable drawable;
	    		View view;				
	    		
	    		@Override
				protected Void doInBackground(Object... arguments) {
					
					this.view = (View) arguments[0];
					String url = (String) arguments[1];
										
					
					try {			
						
						URL u = new URL(url);		
						// Network I/O, so it runs off the UI thread. Errors are only printed, and
						// the page falls back to the ticket's colour.
						InputStream in = u.openConnection().getInputStream();
						try {
							// Returns null when the stream cannot be decoded, which onPostExecute
							// treats the same as a failed download. Closing in finally releases
							// the connection stream even when decoding throws.
							drawable = BitmapDrawable.createFromStream ( in, "Background");
						} finally {
							in.close();
						}
						
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					return null;
				}
	    		
				@Override
				protected void onPostExecute(Void result) {
	    			
	    			super.onPostExecute(result);
					// Runs on the UI thread. If the download failed, drawable is still null and
					// the ticket's colour is used, as when there is no image.
					if (drawable != null) {
						this.view.setBackground(drawable);
					} else if (ticket.getBackGroundColorR() != null && ticket.getBackGroundColorG() != null
							&& ticket.getBackGroundColorB() != null) {
						// All three components are checked, so a ticket with no image and no
						// complete colour keeps the layout's default background.
						this.view.setBackgroundColor(Color.rgb(ticket.getBackGroundColorR().intValue(),
								ticket.getBackGroundColorG().intValue(), ticket.getBackGroundColorB().intValue()));
					}
				}				

			};
	    	
			// Since Android 3.0, execute runs tasks one at a time on a shared serial executor, so
			// the background downloads of several pages complete in sequence.
			asyncTask.execute(view, url);	    	
	    }		
    }
    
}
