package com.selravex.core.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selravex.core.R;
import com.selravex.core.activity.OPDSFeedSourcesActivity;
import com.selravex.core.activity.generic.SelraVexActivity;
import com.selravex.core.adapter.LibraryAdapter;
import com.selravex.core.util.Utils;

/**
 * An abstract library list screen that puts three tabs (author, title, recent) above a single
 * shared list. Subclasses supply the adapter, the cursor loader and the item actions. Selecting a
 * tab sets the adapter's display mode and restarts loader 0. When the load finishes, the new
 * cursor is swapped into the adapter. The display mode is saved in the instance state, and because
 * tab indices equal the display mode constants, one number selects both the tab and the mode.
 */
public abstract class LibraryFragment
	extends ListFragment
	implements LoaderManager.LoaderCallbacks< Cursor >, AdapterView.OnItemLongClickListener, TabHost.OnTabChangeListener, TabHost.TabContentFactory
{
	/**
	 * These values double as tab indices, matching the order in which the tabs are added.
	 */
	public static final int DISPLAY_MODE_AUTHOR = 0;
	public static final int DISPLAY_MODE_TITLE = 1;
	public static final int DISPLAY_MODE_RECENT = 2;
	
	private static final String TAB_AUTHOR = "tab_author";
	private static final String TAB_TITLE = "tab_title";
	private static final String TAB_RECENT = "tab_recent";
	
	private TabHost tabHost;
	/**
	 * The ListFragment's own view. createTabContent returns it for every tab, so all three tabs
	 * show this same list.
	 */
	private View listFragmentView;
	
	protected LibraryAdapter adapter;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// onResumeDownloading runs only on a fresh start, not when the fragment is rebuilt from
		// saved state.
		if( savedInstanceState == null )
		{
			// Only on first start
			onResumeDownloading();
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		listFragmentView = super.onCreateView( inflater, container, savedInstanceState );
		
		final View rootView = inflater.inflate( R.layout.library_list_fragment, null );
		
		// Places the standard list view inside the library layout at listFragmentInjectView.
		return Utils.injectView( rootView, R.id.listFragmentInjectView, listFragmentView );
	}
	
	@SuppressWarnings( "deprecation" )
	@Override
	public void onViewCreated( final View view, final Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );
		setHasOptionsMenu( true );
		
		setEmptyText( getString( R.string.generic_empty_list ) );
		
		// The adapter has to exist before setSelectedTab runs, because that method calls the
		// adapter without a null check.
		adapter = createLibraryAdapter( getActivity() );
		setListAdapter( adapter );
		
		getListView().setOnItemLongClickListener( this );
		
		// Create tabs
		tabHost = (TabHost)view.findViewById( R.id.tabHost );
		tabHost.setup();
		tabHost.addTab( createTabSpec( LibraryFragment.TAB_AUTHOR, R.string.library_fragment_tab_author ) );
		tabHost.addTab( createTabSpec( LibraryFragment.TAB_TITLE, R.string.add_opds_feed_source_fragment_title_hint ) );
		tabHost.addTab( createTabSpec( LibraryFragment.TAB_RECENT, R.string.library_fragment_tab_recent ) );
		// The listener is attached after the tabs are added, so the automatic selection of the
		// first tab during setup does not trigger a load.
		tabHost.setOnTabChangedListener( this );
		// A fresh start opens the title tab; a recreated fragment returns to the display mode it
		// saved.
		setSelectedTab( savedInstanceState != null ? savedInstanceState.getInt( "displayMode" ) : LibraryFragment.DISPLAY_MODE_TITLE );
		
		SelraVexActivity.addAdViewPlaceHolder( getActivity(), view, true );
	}
	
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		// Saves the adapter's mode, or the title mode if the adapter is already gone.
		outState.putInt( "displayMode", getDisplayMode() );
		super.onSaveInstanceState( outState );
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		adapter = null;
		tabHost = null;
	}
	
	private void getNewList()
	{
		// Restarting loader 0 makes onCreateLoader run again for the current display mode. The
		// list is hidden until onLoadFinished shows it.
		getLoaderManager().restartLoader( 0, null, this );
		setListShownNoAnimation( false );
	}
	
	private void setNewList( Cursor data )
	{
		// Both checks are needed because a load can finish after onDestroyView has cleared the
		// adapter and the view.
		if( adapter != null )
		{
			adapter.swapCursor( data );
		}
		if( getView() != null )
		{
			setListShown( true );
		}
	}
	
	private TabHost.TabSpec createTabSpec( String tag, int labelResourceId )
	{
		// The tab widget is passed only so the indicator gets the right layout parameters; the tab
		// host attaches the view itself.
		final View view = LayoutInflater.from( getActivity() ).inflate( R.layout.tab_indicator_holo, tabHost.getTabWidget(), false );

		final TextView textView = (TextView)view.findViewById( android.R.id.title );
		textView.setText( getString( labelResourceId ) );		
		
		return tabHost.newTabSpec( tag ).setIndicator( view ).setContent( this );
	}
	
	protected int getDisplayMode()
	{
		return adapter != null ? adapter.getDisplayMode() : LibraryFragment.DISPLAY_MODE_TITLE;
	}
	
	/**
	 * Does nothing once the adapter has been cleared in onDestroyView.
	 */
	private void setDisplayMode( int displayMode )
	{
		if( adapter != null )
		{
			adapter.setDisplayMode( displayMode );
			getNewList();
		}
	}
	
	@Override
	public View createTabContent( String tag )
	{
		return listFragmentView;
	}
	
	/**
	 * For a saved mode of 2, setCurrentTab( 2 ) fires onTabChanged with the recent tab, which sets
	 * the mode again and reloads the list.
	 */
	private void setSelectedTab( int tab )
	{
		adapter.setDisplayMode( tab );		
		tabHost.setCurrentTab( tab );
		if( tab == LibraryFragment.DISPLAY_MODE_AUTHOR )
		{
			// The first tab is already current, so no tab change triggers the load
			getNewList();
			
		}
	}
	
	@Override
	public void onTabChanged( String tabId )
	{
		// Tab ids other than the three known ones are ignored.
		if( LibraryFragment.TAB_AUTHOR.equals( tabId ) )
		{
			setDisplayMode( LibraryFragment.DISPLAY_MODE_AUTHOR );
		}
		else
		{
			if( LibraryFragment.TAB_TITLE.equals( tabId ) )
			{
				setDisplayMode( LibraryFragment.DISPLAY_MODE_TITLE );
			}
			else
			{
				if( LibraryFragment.TAB_RECENT.equals( tabId ) )
				{
					setDisplayMode( LibraryFragment.DISPLAY_MODE_RECENT );
				}
			}
		}
	}
	
	@Override
	public void onListItemClick( ListView l, View v, int position, long id )
	{
		super.onListItemClick( l, v, position, id );
		// The subclass receives the adapter's item at the clicked position, typed as a Cursor by
		// the abstract signature.
		onLibraryItemClicked( adapter.getItem( position ) );
	}
	
	@Override
	public boolean onItemLongClick( AdapterView< ? > parent, View view, int position, long id )
	{
		// The book id is captured before the dialog opens, so the delete targets the row that was
		// pressed. Any entry chosen from R.array.remove deletes it, since which is not checked.
		final long bookId = adapter.getItemId( position );
		new AlertDialog.Builder( getActivity() )
			.setItems( R.array.remove, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick( DialogInterface dialog, int which )
				{
					onDeleteLibraryItem( bookId );
				}
			} )
			.show();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
	
	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater menuInflater )
	{
		menuInflater.inflate( R.menu.library_fragment, menu );
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		boolean result;
		
		if( item.getItemId() == R.id.action_download )
		{
			OPDSFeedSourcesActivity.startOPDSFeedSourcesActivity( getActivity() );
			result = true;
		}
		else
		{
			result = super.onOptionsItemSelected( item );
		}
		
		return result;
	}
	
	@Override
	public void onLoadFinished( Loader< Cursor > loader, Cursor data )
	{
		setNewList( data );
	}
	
	@Override
	public void onLoaderReset( Loader< Cursor > loader )
	{
		// n/a
	}
	
	/**
	 * Hooks supplied by subclasses for download resumption, item clicks, deletion, marking as read
	 * and building the adapter.
	 */
	protected abstract void onResumeDownloading();
	protected abstract void onLibraryItemClicked( Cursor cursor );
	protected abstract void onDeleteLibraryItem( long bookId );
	protected abstract void onMarkAsReadLibraryItem( long bookId );
	protected abstract LibraryAdapter createLibraryAdapter( Context context );
	
	@Override
	public abstract Loader< Cursor > onCreateLoader( int id, Bundle args );
}
