/*
 * Fills a grid of keyword cells from a list of Keyword entries through Android's BaseAdapter
 * contract. getView inflates grid_item_keywords only when no recycled cell is offered, keeps a
 * KeywordViewHolder in the view's tag, and fetches that holder back on reuse. Each call then binds
 * the keyword at that index: it sets the title and image URI, and installs a click handler that
 * reports the keyword and its position to the SearchKeywordListenter given to the constructor.
 */
package org.galdalin.kwjzew.view.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.entity.Keyword;
import org.galdalin.kwjzew.listenter.SearchKeywordListenter;

public class KeywordsAdapter extends BaseAdapter {

    private SearchKeywordListenter listenter;
    /**
     * Starts empty, so getCount returns zero until setKeywords or edits made through getKeywords
     * add entries; setKeywords only replaces the reference.
     */
    private ArrayList<Keyword> keywords = new ArrayList<>();
    public ArrayList<Keyword> getKeywords() {
        return keywords;
    }

    public void setKeywords(ArrayList<Keyword> keywords) {
        this.keywords = keywords;
    }

    public KeywordsAdapter(SearchKeywordListenter listenter) {
        this.listenter = listenter;
    }

    @Override
    public int getCount() {
        return keywords.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        KeywordViewHolder keywordViewHolder;
        // A null view means no recycled cell is available, so one is inflated and a new holder is
        // tied to it through the tag; otherwise the holder from an earlier inflation is read back
        // from the tag.
        if (view == null) {
            view = ViewGroup.inflate(RingtonesBoxApplication.getInstance(),
                    R.layout.grid_item_keywords, null);
            keywordViewHolder = new KeywordViewHolder(view);
            // The listener is given once, at inflation; every holder comes from this adapter, so
            // later rebinds see the same listener.
            keywordViewHolder.listenter = listenter;
            view.setTag(keywordViewHolder);
        } else {
            keywordViewHolder = (KeywordViewHolder)view.getTag();
        }

        // Index i stays below keywords.size(), because that is the count getCount reports.
        Keyword keyword = keywords.get(i);
        keywordViewHolder.updateData(keyword, i);
        return view;
    }

    public static class KeywordViewHolder extends RecyclerView.ViewHolder {
        View contentView;
        SimpleDraweeView imageView;
        TextView textView;
        SearchKeywordListenter listenter;

        KeywordViewHolder(View itemView) {
            super(itemView);
            contentView = itemView;
            imageView = (SimpleDraweeView)itemView.findViewById(R.id.grid_item_image);
            textView = (TextView)itemView.findViewById(R.id.grid_item_title);
        }

        /**
         * The click handler is replaced on every bind, so a reused cell reports the keyword and
         * position it shows now, not the ones it showed before.
         */
        public void updateData(final Keyword keyword, final int position) {
            textView.setText(keyword.getName());
            // With a null icon the image is cleared, so a recycled row does not keep the previous
            // keyword's image.
            if (keyword.getIcon() != null) {
                imageView.setImageURI(Uri.parse(keyword.getIcon()));
            } else {
                imageView.setImageURI(null);
            }
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener a click does nothing.
                    if (listenter != null) {
                        listenter.clickKeyword(keyword, position);
                    }
                }
            });
        }
    }
}
