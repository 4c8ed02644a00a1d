/*
 * Shows the words whose star column is 1 in a vertical RecyclerView. onCreateView sets up the list
 * and calls refresh once. refresh builds a new adapter from a fresh database query each time it
 * runs, so other screens can call it after changing stars.
 */
package co.midatix.brilliant.Views.Main.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.midatix.brilliant.R;
import co.midatix.brilliant.Views.Words.StarListAdapter;
import co.midatix.brilliant.sqlite.Database;

/**
 * Lists the starred words (star = 1) below the clip header of StarListAdapter.
 */
public class StarFragment extends Fragment {

    View rootView;
    RecyclerView rv;

    public StarFragment() {
        // Required empty public constructor
    }

    public static StarFragment newInstance(String param1, String param2) {
        StarFragment fragment = new StarFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_star, container, false);
        rv = (RecyclerView) rootView.findViewById(R.id.rv);
        // Vertical and not reversed, so the first word returned by the query is drawn at the top.
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        refresh();
        return rootView;
    }

    /**
     * Reads the starred words again, so stars changed on other screens show.
     */
    public void refresh() {
        // Before onCreateView has run, rv is null, so a call that comes early does nothing instead
        // of crashing.
        if (rv == null) return;
        // Each refresh opens its own connection and closes it in the same call, so the fragment
        // never holds the database open between refreshes.
        Database db = new Database(getContext());
        db.open();
        // A new adapter replaces the old one entirely, so words that have been unstarred since the
        // last refresh disappear.
        rv.setAdapter(new StarListAdapter(getContext(), db.getWords(" where star = 1")));
        db.close();
    }
}
