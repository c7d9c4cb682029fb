/*
 * Lists Series items as cards showing a thumbnail, title and cast, and opens the Episodes screen
 * for the one tapped. RecyclerView calls onCreateViewHolder, which inflates series_card through
 * createHolder, then onBindViewHolder, which casts to SeriesListHolder and hands it to bindHolder.
 * bindHolder fills the card from the item at that position and attaches a listener that starts
 * Episodes with the item's id, title, cast and thumbnail.
 */
package com.obmevik.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevik.Episodes;
import com.obmevik.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SeriesListAdapter extends RecyclerView.Adapter {
    /**
     * Used by index in getItemCount, bindHolder and the click listener, so it must be non-null and
     * large enough for every bound position.
     */
    private ArrayList<Series> items;
    private Context context;
    /**
     * Static, so one value is shared by all SeriesListAdapter instances. It is only reached
     * through the holder's own onClick.
     */
    private static SeriesListAdapter.SeriesListClickListener clickListener;

    public SeriesListAdapter(Context context, ArrayList<Series> items){
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The clickable card holders
     */
    public static class SeriesListHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView title, description;
        ImageView promoImage;

        SeriesListHolder(View items){
            super(items);
            title = items.findViewById(R.id.series_name);
            description = items.findViewById(R.id.series_desc);
            promoImage = items.findViewById(R.id.series_promo_img);
            // This self-registration stays in effect only until bindHolder sets its own listener
            // on the same itemView, which replaces it.
            items.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            clickListener.onItemClick(this.getAdapterPosition(), view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemViewType) {
        return this.createHolder(parent, itemViewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((SeriesListHolder)holder, position);
    }

    /**
     * bind something to view
     */
    public void bindHolder(SeriesListHolder holder, final int position) {
        // An image load that throws is printed and skipped, so title, cast and listener are bound
        // regardless.
        try{
            Picasso.get().load(items.get(position).getThumb()).into(holder.promoImage);
        }catch(Exception e){
            e.printStackTrace();
        }
        holder.title.setText(items.get(position).getTitle());
        // The description view is filled with the cast string.
        holder.description.setText(items.get(position).getCast());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is read from items at the position captured when the card was bound, at
                // click time.
                Intent intent = new Intent(context, Episodes.class);

                // From is series, the same value SeriesAdapter and SeasonAdapter send to Episodes.
                intent.putExtra("from", "series");
                intent.putExtra("SERIES_ID", items.get(position).getSeriesId());
                intent.putExtra("title", items.get(position).getTitle());
                intent.putExtra("cast", items.get(position).getCast());
                intent.putExtra("thumb", items.get(position).getThumb());

                context.startActivity(intent);
            }
        });
    }

    /**
     * Create clickable holder
     */
    public SeriesListHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.series_card, parent, false);
        return new SeriesListHolder(v);
    }

    public interface SeriesListClickListener{
        public void onItemClick(int position, View v);
    }
}
