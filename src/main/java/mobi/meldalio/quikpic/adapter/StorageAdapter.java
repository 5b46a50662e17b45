/*
 * Feeds a spinner with storage locations, showing each title in item_spinner for the closed view
 * and in item_spinner_drop for the popup. Items come from mListStorage rather than the
 * ArrayAdapter's own list, so getCount and both views read that list, and positions must match it.
 */
package mobi.meldalio.quikpic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.model.Storage;

public class StorageAdapter extends ArrayAdapter {

    public Context mContext;
    public ArrayList<Storage> mListStorage;

    public StorageAdapter(Context context, ArrayList<Storage> storage) {
        // The base adapter gets no items; the count is overridden below and comes from
        // mListStorage.
        super(context, R.layout.item_spinner);

        mContext = context;
        mListStorage = storage;

    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row and ignores convertView.
        View layout = inflater.inflate(R.layout.item_spinner, parent, false);

        TextView tvTitle = layout.findViewById(R.id.tvTitle);
        tvTitle.setText(mListStorage.get(position).getTitle());

        return layout;
    }

    /**
     * Works like getCustomView but with the popup layout; both layouts must contain a TextView
     * with id tvTitle.
     */
    public View getCustomDropView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.item_spinner_drop, parent, false);

        TextView tvTitle = layout.findViewById(R.id.tvTitle);
        tvTitle.setText(mListStorage.get(position).getTitle());

        return layout;
    }

    // It gets a View that displays in the drop down popup the data at the specified position
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomDropView(position, convertView, parent);
    }

    // It gets a View that displays the data at the specified position
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        // The spinner shows exactly as many entries as mListStorage holds, so the list must be
        // non-null from construction on.
        return mListStorage.size();
    }
}
