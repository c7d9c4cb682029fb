/*
 * Shows genre buttons built from a list of Singer items, each with an image and a name, and opens
 * the Search screen for the one tapped. RecyclerView calls onCreateViewHolder, which inflates
 * genre_btn through createHolder, then onBindViewHolder, which casts to GenreHolder and passes it
 * to bindHolder. bindHolder loads the image with Picasso, sets the name and installs the click
 * listener that builds the Search intent.
 */
package com.obmevik.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevik.R;
import com.obmevik.Search;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Genre buttons; tapping one opens the search screen for that genre.
 */
public class GenreAdapter extends RecyclerView.Adapter {
    /**
     * Backing list, used as given. getItemCount and bindHolder read it by index, so it must not be
     * null and bound positions must stay inside its size.
     */
    private ArrayList<Singer> items;
    /**
     * Used to build and start the Search intent when a button is clicked.
     */
    private Context context;

    public GenreAdapter(Context context, ArrayList<Singer> items){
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
    public static class GenreHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView name;
        ImageView image;

        GenreHolder(View items){
            super(items);
            name = items.findViewById(R.id.singer_name);
            image = items.findViewById(R.id.singer_img);
            // The holder registers itself here, but bindHolder later calls setOnClickListener on
            // the same itemView, and that listener replaces this one.
            items.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // the listener set in bindHolder replaces this one
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemViewType) {
        return this.createHolder(parent, itemViewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((GenreHolder)holder, position);
    }

    /**
     * bind something to view
     */
    public void bindHolder(GenreHolder holder, final int position) {
        // A failure while starting the image load is printed and skipped, so the name and click
        // listener below are still bound.
        try{
            Picasso.get().
                    load(items.get(position).getImage())
                    .transform(new ImageTransform(){
                        @Override
                        public Bitmap transform(Bitmap bitmap) {
                            return super.transform(bitmap);
                        }
                    })
                    .into(holder.image);
        }catch(Exception e){
            e.printStackTrace();
        }
        holder.name.setText(items.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The genre sent is the text currently shown in the clicked view, not a value read
                // back from items.
                TextView singer_name = view.findViewById(R.id.singer_name);
                String singer_name_str = singer_name.getText().toString();

                Intent intent = new Intent(context, Search.class); // search view will start here
                intent.putExtra("genre", singer_name_str);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Create clickable holder
     */
    public GenreHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.genre_btn, parent, false);
        return new GenreHolder(v);
    }
}
