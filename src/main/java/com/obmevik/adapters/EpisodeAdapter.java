/*
 * Binds a list of Episode objects to inflated episode_card views through EpisodeHolder. Each bind
 * writes the title, episode number and duration and sets a click listener that starts
 * YoutubePlayer with that episode's url. The adapter holds the caller's list and context, and it
 * only ever creates EpisodeHolder.
 */
package com.obmevik.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevik.R;
import com.obmevik.YoutubePlayer;

import java.util.ArrayList;

/**
 * List of a series' episodes. Tapping a card opens the player with the episode's url.
 */
public class EpisodeAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list is stored directly, so its later changes appear once the adapter is
     * notified.
     */
    private ArrayList<Episode> items;
    /**
     * Used to start YoutubePlayer, so it must be a context that can start activities.
     */
    private Context context;

    public EpisodeAdapter(Context context, ArrayList<Episode> items){
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The card holders
     */
    public static class EpisodeHolder extends RecyclerView.ViewHolder {

        TextView title, episodeNo, duration;

        EpisodeHolder(View items){
            super(items);
            title = items.findViewById(R.id.episode_title);
            episodeNo = items.findViewById(R.id.episode_no);
            duration = items.findViewById(R.id.episode_duration);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemViewType) {
        // attachToRoot is false because the RecyclerView adds the card itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_card, parent, false);
        return new EpisodeHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only returns EpisodeHolder.
        EpisodeHolder episodeHolder = (EpisodeHolder)holder;
        episodeHolder.title.setText(items.get(position).getTitle());
        episodeHolder.episodeNo.setText(items.get(position).getEpisode());
        episodeHolder.duration.setText(items.get(position).getDuration());

        // A fresh listener is set on every bind, so a recycled card opens the episode it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, YoutubePlayer.class);
                intent.putExtra("url", items.get(position).getUrl());
                context.startActivity(intent);
            }
        });
    }
}
