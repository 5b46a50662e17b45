package mobi.meldalio.quikpic.adapter.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

/**
 * Holder whose views are bound by its *_ViewBinding class; a click or long click on the row goes
 * to onItemClick or onItemLongClick with the adapter position.
 */
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public Context context;

    public BaseHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        // Binds before the subclass's field initialisers run. A bound field in a subclass must
        // have no initialiser, or it is reset after binding.
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public void bind(T item) {
    }

    public void onItemClick(View view, int position) {
    }

    public void onItemLongClick(View view, int position) {
    }

    @Override
    public void onClick(View view) {
        // During layout changes this can be RecyclerView.NO_POSITION (-1), and handlers receive it
        // as it is.
        onItemClick(view, getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View view) {
        onItemLongClick(view, getAdapterPosition());
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
