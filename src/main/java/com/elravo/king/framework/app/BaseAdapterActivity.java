/*
 * Backs a list screen with one adapter that reads from currentItems, which starts out as the same
 * list as items. onCreate calls setupAdapter, which builds the DataAdapter, looks up the list
 * view, runs prepareItems and attaches the adapter. onMessageReady points currentItems back at
 * items and refreshes the list, while onRetry only refreshes it.
 */
package com.elravo.king.framework.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public abstract class BaseAdapterActivity extends BaseActivity
{
	
	public ArrayList<?> items = new ArrayList<Object>(1);
	
	/**
	 * The adapter reads only this reference. When it points at a list other than items, the next
	 * onMessageReady switches it back.
	 */
	protected ArrayList<?> currentItems = items;
	
	protected int listId = android.R.id.list;
	
	protected AdapterView<?> listView;
	
	protected DataAdapter adapter;
	
	public class DataAdapter extends BaseAdapter
	{
		
		@Override
		public int getCount()
		{
			return currentItems == null ? 0 : currentItems.size();
		}
		
		@Override
		public Object getItem(int i)
		{
			return currentItems.size() > i ? currentItems.get(i) : null;
		}
		
		@Override
		public long getItemId(int i)
		{
			return i;
		}
		
		@Override
		public View getView(int i, View view, ViewGroup viewgroup)
		{
			// Positions at or past getCount yield null. Other positions go to getItemView, which
			// returns null unless overridden.
			if (i >= getCount())
				return null;
			return getItemView(i, view, viewgroup);
		}
		
	}
	
	protected View getItemView(int i, View view, ViewGroup viewgroup)
	{
		return null;
	}
	
	@Override
	protected void onRetry()
	{
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onMessageReady()
	{
		if (currentItems != items || downloadDone)
		{
			currentItems = items;
			adapter.notifyDataSetChanged();
		}
	}
	
	protected void prepareItems()
	{
		
	}
	
	protected void findListView()
	{
		switch (listId)
		{
			case android.R.id.list:
				listView = (ListView)findViewById(listId);
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the view with listId must be findable by then, or
		// setAdapter is called on null.
		setupAdapter();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * The adapter is created and listView looked up only once. Later calls rerun prepareItems and
	 * reattach the same adapter, and only when listId is android.R.id.list.
	 */
	protected void setupAdapter()
	{
		if (adapter == null)
		{
			adapter = new DataAdapter();
			findListView();
		}
		switch (listId)
		{
			case android.R.id.list:
				prepareItems();
				((AbsListView)listView).setAdapter(adapter);
				break;
		}
	}
}
