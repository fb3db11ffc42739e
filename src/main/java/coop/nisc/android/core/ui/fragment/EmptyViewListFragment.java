/*
 * Inflates the list layout, binds its empty view and item clicks, and passes loading, progress and
 * message requests to the host activity. onAttach must run before any of the loading or message
 * helpers, because they all call the listener it stores. onCreateView, through inflateCustomViews,
 * must run before getListView or setListAdapter have a list to work with.
 */
package coop.nisc.android.core.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import coop.nisc.android.core.R;
import coop.nisc.android.core.ui.dialog.BaseDialogFragment;

/**
 * A list (R.layout.custom_list_fragment) that runs embedded or as a dialog, with an empty view and
 * the host's loading and message dialogs.
 */
public abstract class EmptyViewListFragment extends BaseDialogFragment {
    private BaseFragment.LoadingListener loadingListener;
    private ListView listView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity implements LoadingListener,
        // so every host must implement it.
        loadingListener = (BaseFragment.LoadingListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.custom_list_fragment, container, false);
        inflateCustomViews(root);
        return root;
    }

    /** Binds the list and its empty view in a custom_list_fragment root. */
    protected void inflateCustomViews(View root) {
        listView = root.findViewById(android.R.id.list);
        listView.setEmptyView(root.findViewById(android.R.id.empty));
        // Item clicks go to onListItemClick, which does nothing here until a subclass overrides
        // it.
        listView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(listView, view, position, id));
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    public ListView getListView() {
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        // Throws NullPointerException if called before inflateCustomViews has bound the list.
        listView.setAdapter(adapter);
    }

    protected void showLoadingView() {
        loadingListener.showLoading();
    }

    protected void removeLoadingView() {
        loadingListener.removeLoading();
    }

    protected void removeDialogLoadingView(String tag) {
        loadingListener.removeProgress(tag);
    }

    protected void showMessageView(String title, String message, boolean shouldFinishOnDismiss) {
        loadingListener.showMessage(title, message, shouldFinishOnDismiss, BaseFragment.GENERIC_MESSAGE_TAG);
    }
}
