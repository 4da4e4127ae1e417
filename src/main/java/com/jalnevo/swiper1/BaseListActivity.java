/*
 * Base list screen whose subclasses load data off the UI thread and draw each row.
 * initializesControl shows a loading dialog and runs showListData on a background thread. It then
 * posts updateListRunnable so that showList and checkList run on the UI thread. VectorListAdapter
 * serves a Vector to the list and hands each row's element to getCellView.
 */
package com.jalnevo.swiper1;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.Vector;

public abstract class BaseListActivity extends BaseMenuActivity 
{

	public VectorListAdapter adapter;
	/**
	 * initializesControl starts a load only while this is null.
	 */
	public Vector items;
	
	// Loader Image
	public ImageView loaderImage;
	
		
	@SuppressWarnings("rawtypes")
	public class VectorListAdapter<T> extends BaseAdapter 
	{
		public Vector<T> items;

		public VectorListAdapter( Vector<T> items ) 
		{
			this.items = items;
		}

		@Override
		public int getCount()
		{
			if (items != null) 
			{
				return items.size();
			} 
			else 
			{
				return 0;
			}
		}

		@Override
		public Object getItem(int position) 
		{
			// getItem and getItemId both return the position; only getView reads the stored
			// element.
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView( int position, View convertView,ViewGroup parent ) 
		{
			return getCellView(items.get(position), position, convertView,parent);
		}
		@SuppressWarnings("unchecked")
		public void refreshListView(Vector<T> itemList) 
		{
			this.items = itemList;
			super.notifyDataSetChanged();
		}
	}

	
	public void initializesControl() 
	{
		if (items == null)
		{
			hideLoader();
			this.showLoader(getResources().getString(R.string.pleaseWaitLoading));
			new Thread() 
			{
				public void run() 
				{
					// Runs on the background thread, so implementations must not touch views; UI
					// work belongs in showList and checkList.
					showListData();	
					runOnUiThread(updateListRunnable);
				}
			}.start();
		}
	}

	public Runnable updateListRunnable = new Runnable()
	{
		public void run() 
		{
			showList();
			checkList();
		}
	};
	
	// These methods need to be implemented by sub-classes
	
	public abstract void showListData();
		
	public abstract void showList();
	
	public abstract void checkList();
	
	public abstract View getCellView( Object object, int position, View convertView, ViewGroup parent );
}
