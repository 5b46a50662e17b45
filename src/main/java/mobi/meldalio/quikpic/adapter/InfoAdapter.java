/*
 * Shows a list of Info entries in a RecyclerView, one item_info row per entry. onCreateViewHolder
 * inflates the row and wraps it in an InfoHolder, onBindViewHolder hands the entry at that
 * position to the holder's bind, and the holder reads the shared mInfos list again when clicked.
 * Entries with id 1 carry a latitude/longitude pair and get a second icon, a ripple foreground and
 * a click that opens a map.
 */
package mobi.meldalio.quikpic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.adapter.holder.BaseHolder;
import mobi.meldalio.quikpic.model.Info;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.InfoHolder>{

    public Context mContext;
    public ArrayList<Info> mInfos;
    public InfoAdapter(Context context, ArrayList<Info> infos) {
        this.mContext = context;
        this.mInfos = infos;
    }

    @Override
    public InfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_info, parent, false);
        return new InfoHolder(mContext, v);
    }

    @Override
    public void onBindViewHolder(InfoHolder holder, int position) {
        holder.bind(mInfos.get(position));
    }

    @Override
    public int getItemCount() {
        return mInfos.size();
    }


    class InfoHolder extends BaseHolder<Info>
    {
        public TextView mTvTitle;

        public TextView mTvSum;

        public ImageView mIvIcon;

        public ImageView mIvIcon2;

        public InfoHolder(Context context, View v) {
            super(context, v);

        }

        @Override
        public void onItemClick(View v, int position) {
            // The position indexes mInfos directly, so it must be in range for the list as it
            // stands at click time.
            Info info = mInfos.get(position);
            if (info.getId() == 1) {
                // For id 1 the value must be a double array of at least two entries, latitude then
                // longitude, or the cast or the indexing fails.
                double[] latLon = (double[])info.getValue();

                // For example, 48.85 and 2.35 give q=loc:48.85,2.35.
                String uriString = "http://maps.google.com/maps?q=loc:" + latLon[0] + ","
                        + latLon[1];

                Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(uriString));
                context.startActivity(i);
            }
        }

        @Override
        public void onItemLongClick(View v, int position) {

        }

        @Override
        public void bind(Info info) {
            mTvTitle.setText(info.getTitle());
            mTvSum.setText(info.getSummary());
            mIvIcon.setImageResource(info.getIcon());

            // Holders are reused across rows, so the else branch must hide the second icon and
            // drop the foreground, or another row could keep them from an earlier id-1 entry.
            if (info.getId() == 1) {
                mIvIcon2.setImageResource(info.getIcon2());
                mIvIcon2.setVisibility(View.VISIBLE);
                TypedValue outValue = new TypedValue();
                // The theme's selectable background is resolved to a resource id so that touch
                // feedback appears only on the one kind of row that reacts to a click.
                mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                Drawable rippleDrawable = ContextCompat.getDrawable(mContext, outValue.resourceId);
                itemView.setForeground(rippleDrawable);
            } else {
                mIvIcon2.setVisibility(View.GONE);
                itemView.setForeground(null);
            }
        }
    }
}
