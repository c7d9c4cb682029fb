/*
 * Builds one swipeable card page for each JSON object in cards, showing episode and series details
 * with a thumbnail. A tap goes either to the Episodes screen or to an outside link. ViewPager
 * calls getCount for the number of pages, instantiateItem to inflate and fill a recent_card page
 * and add it to the container, and destroyItem to remove it. The page view itself serves as the
 * page key. The series id and link are kept in text views on the card, so the click handler reads
 * them back from the tapped view.
 */
package com.obmevik.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevik.Episodes;
import com.obmevik.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentPagerAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * Pages index straight into this array. A null array makes getCount return 0 through its
     * catch.
     */
    final JSONArray cards;

    public RecentPagerAdapter(Context context, JSONArray cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        try {
            return this.cards.length();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // An identity check is enough because instantiateItem returns the same view it adds to the
        // container.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is fetched again for every page, so the field only holds the most recent
        // one.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.recent_card, container, false);

        // getString throws when a key is missing, and this outer catch stops filling at that
        // point. For example, on a card without EPISODE the series id and title are set, but the
        // episode number, series title, link text and thumbnail keep their inflated state.
        try {
            JSONObject data = this.cards.getJSONObject(position);

            ImageView promo_img = itemView.findViewById(R.id.cpn_img);
            TextView series_id = itemView.findViewById(R.id.series_id);
            TextView episode_title = itemView.findViewById(R.id.recent_episode_title);
            TextView episode_no = itemView.findViewById(R.id.recent_episode_no);
            TextView series_name = itemView.findViewById(R.id.recent_series_name);
            TextView ad = itemView.findViewById(R.id.ad_url);

            series_id.setText(data.getString("SERIES_ID"));
            episode_title.setText(data.getString("TITLE"));
            episode_no.setText(data.getString("EPISODE"));
            series_name.setText(data.getString("SERIES_TITLE"));
            ad.setText(data.getString("AD"));

            // Image errors are caught on their own, so a bad thumbnail does not stop the text that
            // was already set.
            try{
                Picasso.get().load(data.getString("SERIES_THUM")).into(promo_img);
            }catch(Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView series_id = view.findViewById(R.id.series_id);
                TextView ad_url = view.findViewById(R.id.ad_url);
                String series_id_str = series_id.getText().toString();
                String ad_url_str = ad_url.getText().toString();
                try{
                    // Empty link text marks a normal episode card, which opens Episodes with from
                    // set to recent and the series id. Any other text is treated as a URL.
                    if(ad_url_str.equals("")){
                        try{
                            Intent intent = new Intent(context, Episodes.class);
                            intent.putExtra("from", "recent");
                            intent.putExtra("SERIES_ID", series_id_str);
                            context.startActivity(intent);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    else if(!ad_url_str.equals("")){
                        try{
                            // The link is opened with ACTION_VIEW. If startActivity fails, for
                            // example when no app can handle the link, a toast asks the user to
                            // install a browser.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad_url_str));
                            context.startActivity(intent);
                        }
                        catch(Exception e){
                            Toast.makeText(context, "Please install browser", Toast.LENGTH_LONG).show();
                        }

                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the root of recent_card is a CardView; any other root type throws
        // ClassCastException here.
        container.removeView((CardView) object);
    }
}
