/*
 * Lists seasons as cards with a thumbnail, title and description, and opens the Episodes screen
 * for the one tapped. RecyclerView calls onCreateViewHolder, which inflates season_card through
 * createHolder, then onBindViewHolder, which casts to SeasonHolder and passes it to bindHolder.
 * bindHolder fills the views from the Season at that position and installs a click listener that
 * sends its series id, title and thumbnail to Episodes.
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

public class SeasonAdapter extends RecyclerView.Adapter {
    /**
     * Read by index in getItemCount, bindHolder and the click listener, so it must be non-null and
     * cover every bound position.
     */
    private ArrayList<Season> items;
    private Context context;
    /**
     * Static, so every SeasonAdapter instance shares it. The holders' own onClick forwards clicks
     * to it.
     */
    private static SeasonAdapter.SeasonClickListener clickListener;

    public SeasonAdapter(Context context, ArrayList<Season> items){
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
    public static class SeasonHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView title, description;
        ImageView promoImage;

        SeasonHolder(View items){
            super(items);
            title = items.findViewById(R.id.series_name);
            description = items.findViewById(R.id.series_desc);
            promoImage = items.findViewById(R.id.series_promo_img);
            // The holder registers itself here, but bindHolder sets a new listener on the same
            // itemView, and that one replaces it.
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
        this.bindHolder((SeasonHolder)holder, position);
    }

    /**
     * bind something to view
     */
    public void bindHolder(SeasonHolder holder, final int position) {
        // A failed image load is printed and skipped, so the title, description and listener are
        // still bound.
        try{
            Picasso.get().load(items.get(position).getThumb()).into(holder.promoImage);
        }catch(Exception e){
            e.printStackTrace();
        }
        holder.title.setText(items.get(position).getTitle());
        holder.description.setText(items.get(position).getDescription());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time. The Season at that index is read from
                // items only when the click happens.
                Intent intent = new Intent(context, Episodes.class);

                intent.putExtra("from", "series");
                intent.putExtra("SERIES_ID", items.get(position).getSeriesId());
                intent.putExtra("title", items.get(position).getTitle());
                // Cast is sent as an empty string. The from value is series, the same value the
                // series adapters send.
                intent.putExtra("cast", "");
                intent.putExtra("thumb", items.get(position).getThumb());

                context.startActivity(intent);
            }
        });
    }

    /**
     * Create clickable holder
     */
    public SeasonHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.season_card, parent, false);
        return new SeasonHolder(v);
    }

    public interface SeasonClickListener{
        public void onItemClick(int position, View v);
    }
}
