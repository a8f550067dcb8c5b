/*
 * Provides a shared fragment base: onCreateView inflates the layout from getLayoutId, keeps the
 * inflater, root view and context, then calls init, so subclasses can already use findViewById
 * inside init. Subclasses add their Rx subscriptions to mSubList, and onDestroyView unsubscribes
 * each live one and empties the list. The count and page fields give subclasses a default page
 * size of 10 starting at page 1.
 */
package com.evrovex.pps.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public abstract class BaseFragment extends Fragment {

	protected Context mContext;
	
	protected LayoutInflater mInflater;
	
	protected SharedPreferences mPrefs;
	
	protected String mUserId;
	
	protected int count = 10;
	protected int page = 1;
    protected int mRetryTimes = 0;

	protected View mContentView;
	
	protected List<Subscription> mSubList = new ArrayList<>();

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
		mInflater = inflater;
		mContentView = inflater.inflate(getLayoutId(), container, false);
		mContext = getContext();
		init();
		return mContentView;
	}

	protected abstract int getLayoutId();

	protected abstract void init();

	public View getContentView() {
		return mContentView;
	}

	/**
	 * Returns null before onCreateView has inflated the root, instead of throwing.
	 */
	public View findViewById(int id) {
		return mContentView != null ? mContentView.findViewById(id) : null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		 // Sets the support library's private mChildFragmentManager field to null by reflection;
		 // if the field is absent or inaccessible the exception is rethrown unchecked, so detach
		 // fails.
		 try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		logoutEvent();
	}

	/**
	 * Null entries and subscriptions already unsubscribed are skipped, and clearing afterwards
	 * lets a recreated view start with an empty list.
	 */
	private void logoutEvent() {
		for (Subscription sub: mSubList) {
			if (sub != null && !sub.isUnsubscribed()) {
				sub.unsubscribe();
			}
		}
		mSubList.clear();
	}
}
