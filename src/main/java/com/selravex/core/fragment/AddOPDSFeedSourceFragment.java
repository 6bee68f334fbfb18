package com.selravex.core.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.selravex.core.R;
import com.selravex.core.activity.generic.SelraVexActivity;
import com.selravex.core.data.DataManager;
import com.selravex.core.dialog.GenericProgressDialog;
import com.selravex.core.firebase.EventFirebaseUtils;
import com.selravex.core.model.OPDSFeed;
import com.selravex.core.model.OPDSFeedSource;
import com.selravex.core.model.OPDSFeedSourcesList;
import com.selravex.core.util.OPDSParser;
import com.selravex.core.util.Utils;
import com.selravex.core.volley.MyVolleyRequest;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * A form for creating or editing one entry in the user's list of OPDS catalogs, made of URL, title
 * and subtitle fields. When Save is chosen, the URL is given a scheme if it lacks one and the
 * required fields are checked. The URL is then fetched through Volley and the response is parsed
 * as an OPDS feed in the background. If parsing succeeds, the entry is written through DataManager
 * and the activity finishes with RESULT_OK; any failure puts an error on the URL field instead.
 * The request queue lives from onAttach to onDetach, and requests tagged with this fragment are
 * cancelled when the view is destroyed.
 */
public class AddOPDSFeedSourceFragment
	extends Fragment
{
	/**
	 * Created in onAttach and stopped and set to null in onDetach, so it is usable only while the
	 * fragment is attached.
	 */
	private RequestQueue mRequestQueue;
	
	private EditText catalogUrlView;
	private EditText titleView;
	private EditText subtitleView;
	
	/**
	 * Null means a new entry is being added; otherwise it is the stored entry at opdsFeedSourceId,
	 * loaded in onViewCreated.
	 */
	private OPDSFeedSource opdsFeedSource;
	
	/**
	 * An index into the stored catalog list; when an existing entry is saved, it is the slot that
	 * gets replaced.
	 */
	private int opdsFeedSourceId;
	
	public static AddOPDSFeedSourceFragment newInstance( int opdsFeedSourceId )
	{
		final AddOPDSFeedSourceFragment addOPDSFeedSourceFragment = new AddOPDSFeedSourceFragment();
		final Bundle arguments = new Bundle();
		// This key is read back in onViewCreated.
		arguments.putInt( "opds_feed_source_id", opdsFeedSourceId );
		addOPDSFeedSourceFragment.setArguments( arguments );
		
		return addOPDSFeedSourceFragment;
	}
	
	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );
		mRequestQueue = Volley.newRequestQueue( activity );
		setHasOptionsMenu( true );
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		final View view = inflater.inflate( R.layout.add_opds_feed_source_fragment, null );
		
		catalogUrlView = (EditText)view.findViewById( R.id.catalogUrlView );
		titleView = (EditText)view.findViewById( R.id.titleView );
		subtitleView = (EditText)view.findViewById( R.id.subtitleView );
		
		return view;
	}
	
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );
		SelraVexActivity.addAdViewPlaceHolder( getActivity(), view, R.id.content );
		
		opdsFeedSourceId = getArguments().getInt( "opds_feed_source_id" );
		
		// An exception while reading or looking up the entry is only printed. The fields stay
		// empty and opdsFeedSource stays null, so saving then adds a new entry.
		try
		{
			final OPDSFeedSourcesList opdsFeedSources = DataManager.readUserCatalogs( getActivity() );
			opdsFeedSource = opdsFeedSources.get( opdsFeedSourceId );
			if( opdsFeedSource != null )
			{
				catalogUrlView.setText( opdsFeedSource.url );
				titleView.setText( opdsFeedSource.title );
				subtitleView.setText( opdsFeedSource.subtitle );
				Utils.setSelectionAfterLastLetter( catalogUrlView );
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onDestroyView()
	{
		// Cancels pending connection tests so their listeners do not run against a view that is
		// being torn down.
		mRequestQueue.cancelAll( this );
		
		super.onDestroyView();
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		mRequestQueue.stop();
		mRequestQueue = null;
	}
	
	private boolean isValid()
	{
		// Clears both errors first, then checks the URL before the title. Only the first empty
		// field is flagged, and the method returns true only when both are non-empty; the subtitle
		// is optional.
		boolean result = false;
		Utils.setViewError( catalogUrlView, null );
		Utils.setViewError( titleView, null );
		if( catalogUrlView.getText().toString().length() == 0 )
		{
			Utils.setViewError( catalogUrlView, R.string.add_opds_feed_source_fragment_catalog_url_empty_error );
		}
		else if( titleView.getText().toString().length() == 0 )
		{
			Utils.setViewError( titleView, R.string.add_opds_feed_source_fragment_title_empty_error );
		}
		else
		{
			result = true;
		}
		
		return result;
	}
	
	private void validateAndTestConnection()
	{
		if( ( catalogUrlView.getText().toString().length() > 0 ) && !catalogUrlView.getText().toString().startsWith( "http://" )
			&& !catalogUrlView.getText().toString().startsWith( "https://" ) )
		{
			catalogUrlView.setText( "http://" + catalogUrlView.getText().toString() );
		}
		if( isValid() )
		{
			testCatalogUrlConnection( catalogUrlView.getText().toString() );
		}
	}
	
	private void testCatalogUrlConnection( final String catalogUrl )
	{
		final GenericProgressDialog dialog = new GenericProgressDialog( getActivity() );
		dialog.setMessage( getString( R.string.add_opds_feed_source_fragment_connecting_with_catalog ) );
		
		try
		{
			// Both listeners dismiss the dialog if it is still showing and then call
			// onCatalogConnected: success passes the parsed feed, and any Volley error passes
			// null. Both outcomes therefore end on the same path.
			final MyVolleyRequest< OPDSFeed > myVolleyRequest = new MyVolleyRequest< OPDSFeed >( getActivity(), opdsFeedSource != null ? opdsFeedSource
				.title : null, catalogUrl, catalogUrl, null, new Response.Listener< OPDSFeed >()
			{
				@Override
				public void onResponse( OPDSFeed result )
				{
					if( dialog.isShowing() )
					{
						dialog.dismiss();
					}
					onCatalogConnected( result );					
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse( VolleyError error )
				{
					if( dialog.isShowing() )
					{
						dialog.dismiss();
					}
					onCatalogConnected( null );
				}
			} )
			{
				// Parses the fetched response body into an OPDSFeed, using the catalog URL the
				// user entered.
				@Override
				protected OPDSFeed doInBackground( String content )
					throws IOException,
						ParserConfigurationException,
						SAXException
				{
					final OPDSParser opdsParser = new OPDSParser( AddOPDSFeedSourceFragment.this.getActivity() );
					return opdsParser.parseOPDSFeed( catalogUrl, content );
				}
				
				@Override
				protected Context getContextForDialog()
				{
					return AddOPDSFeedSourceFragment.this.getActivity();
				}
			};
			// The tag lets cancelAll( this ) find the request. Cancelling before adding keeps only
			// one connection test running when Save is tapped repeatedly.
			myVolleyRequest.setTag( this );
			mRequestQueue.cancelAll( this );
			mRequestQueue.add( myVolleyRequest );
			
			// The dialog is shown after the request is queued, which is why both listeners check
			// isShowing before dismissing it.
			dialog.show();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			Utils.showToastError( getActivity() );
			onCatalogConnected( null );
		}
	}
	
	/**
	 * A null result marks the URL field as unreachable; a feed that parsed triggers the save.
	 */
	final void onCatalogConnected( OPDSFeed result )
	{
		if( result == null )
		{
			Utils.setViewError( catalogUrlView, R.string.add_opds_feed_source_fragment_cannot_connect_error );
		}
		else
		{
			saveAndFinish();
		}
	}
	
	private void saveAndFinish()
	{
		// This runs from network callbacks, so it does nothing if the fragment is no longer
		// attached to an activity.
		if( getActivity() != null )
		{
			final boolean newItem = opdsFeedSource == null;
			if( newItem )
			{
				opdsFeedSource = new OPDSFeedSource();
			}
			opdsFeedSource.url = catalogUrlView.getText().toString();
			opdsFeedSource.title = titleView.getText().toString();
			opdsFeedSource.subtitle = subtitleView.getText().toString();
			
			// The list is read from storage again just before it is changed. A new entry is
			// appended, and an edited entry replaces the one at opdsFeedSourceId.
			final OPDSFeedSourcesList opdsFeedSources = DataManager.readUserCatalogs( getActivity() );
			if( newItem )
			{
				opdsFeedSources.add( opdsFeedSource );
			}
			else
			{
				opdsFeedSources.set( opdsFeedSourceId, opdsFeedSource );
			}
			DataManager.saveUserCatalogs( getActivity(), opdsFeedSources );
			
			// The caller receives RESULT_OK and a usage event is logged before the activity
			// closes.
			getActivity().setResult( Activity.RESULT_OK );
			EventFirebaseUtils.sendUsageCatalogAddMessageLog( getActivity(), opdsFeedSource.title, opdsFeedSource.url );
			
			getActivity().finish();
		}
	}
	
	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater menuInflater )
	{
		menuInflater.inflate( R.menu.add_opds_feed_source_fragment, menu );
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		boolean result;
		
		if( item.getItemId() == R.id.action_save )
		{
			// The menu tap counts as handled whether or not validation and the connection test
			// succeed.
			result = true;
			validateAndTestConnection();
		}
		else
		{
			result = super.onOptionsItemSelected( item );
		}
		return result;
	}
}
