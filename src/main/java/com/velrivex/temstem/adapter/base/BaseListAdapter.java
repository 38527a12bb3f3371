/*
 * Backs an Android list view with an in-memory ArrayList. Count, items and ids are read straight
 * from the list, and every mutator changes the list and then calls notifyDataSetChanged so
 * attached views redraw.
 */
package com.velrivex.temstem.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	
	public static interface BaseViewHolder {}
	
	protected ArrayList<T> mListData;
	
	/**
	 * Held weakly, so get() can return null once nothing else holds a strong reference to the
	 * inflater.
	 */
	protected WeakReference<LayoutInflater> mWeakInflater;
	protected BaseViewHolder holder;
	
	public BaseListAdapter(Context context) { 
		this.mWeakInflater = new WeakReference<LayoutInflater>((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.mListData = new ArrayList<T>();
		this.holder = null;
	}

	@Override
	public int getCount() {
		return this.mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it moves with the data: after remove(0), the item that
		// was at 1 reports id 0.
		return position;
	}
	
	public void stopImageFetcher() { }

	public void add(T object) {
		this.mListData.add(object);
		this.notifyDataSetChanged();
	}
	
	public void remove(int index) {
		// The index must be in 0..size-1. ArrayList throws IndexOutOfBoundsException otherwise,
		// before any notification is sent.
		this.mListData.remove(index);
		this.notifyDataSetChanged();
	}
	
	public void addAll(Collection<? extends T> objects) {
		this.mListData.addAll(objects);
		this.notifyDataSetChanged();
	}
	
	public ArrayList<T> getmListData() {
		return mListData;
	}
	
	/**
	 * Each element goes through add, so observers are notified once per element; an empty
	 * collection gives no notification. Null clears the list.
	 */
	public void setmListData(Collection<T> data) {
		this.mListData = new ArrayList<T>();
		if(data != null) {
			for(T currentObject : data) {
				this.add(currentObject);
			}
		}
		else
		{
			this.notifyDataSetChanged();
		}
	}

}
