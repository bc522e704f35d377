/*
 * Pages through a list of UserDocument files, building a FragmentViewPager for each position. Each
 * page gets the whole file list plus its own index, and the Document as its listener. A page width
 * of 0.5 makes each page half the pager's width, so two pages are visible side by side.
 */
package com.app.yesu.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.yesu.model.Document;
import com.app.yesu.model.UserDocument;
import com.app.yesu.organizer.FragmentViewPager;

import java.util.ArrayList;

public class SectionPagerAdapter extends FragmentPagerAdapter {
    private final static String TAG = SectionPagerAdapter.class.getSimpleName();
    private final Context context;
    private Fragment fragment;
    private ArrayList<UserDocument> files;
    Document document = null;

    public SectionPagerAdapter(FragmentManager mgr, Fragment fragment, Context context, Document document, ArrayList<UserDocument> files) {
        super(mgr);
        this.context = context;
        this.fragment = fragment;
        this.document = document;
        this.files = files;
    }

    public ArrayList<UserDocument> getFiles() {
        return files;
    }

    /**
     * Only swaps the reference. getCount sees the new size after the caller notifies the adapter.
     * FragmentPagerAdapter reuses pages already held by the FragmentManager, and those keep the
     * list they were given.
     */
    public void setFiles(ArrayList<UserDocument> files) {
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the FragmentManager has no fragment for the
        // position yet.
        FragmentViewPager simpleFragment = new FragmentViewPager();
        simpleFragment.setDocuments(getFiles());
        simpleFragment.setPosition(position);
        simpleFragment.setListener(document);
        return simpleFragment;

    }

    @Override
    public float getPageWidth(int position) {
        return 0.5f;
    }
}
