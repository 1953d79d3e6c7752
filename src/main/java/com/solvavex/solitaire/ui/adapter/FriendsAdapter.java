/*
 * List adapter for choosing friends, backed by a caller-owned list of SelectableFriend whose
 * selected flags hold the whole selection state. getView inflates a row once, caches its child
 * views in a ViewHolder through initView and fills it through mapView, which subclasses reuse for
 * multi-column rows. Checking a box flows through onCheckChanged to onSelected, which updates the
 * friend, refreshes the list and posts a SelectionEvent carrying the fragment on the global bus;
 * setAllSelected changes every flag without posting. getSelected collects the uids of the selected
 * friends.
 */
package com.solvavex.solitaire.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.events.SelectionEvent;
import com.solvavex.solitaire.social.facebook.SelectableFriend;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendsAdapter extends BaseAdapter {

    private final List<SelectableFriend> data;
    LayoutInflater mInflater;
    Fragment fragment;

    public FriendsAdapter(List<SelectableFriend> data, LayoutInflater inflator, Fragment fragment) {
        this.data = data;
        this.mInflater = inflator;
        this.fragment = fragment;
    }

    /**
     * Passes notify=false, so a bulk change posts no SelectionEvent; a null list leaves nothing to
     * change.
     */
    public void setAllSelected(boolean yes) {
        if (data == null) {
            return;
        }

        for (int i = 0; i < data.size(); i++) {
            onSelected(i, yes, false);
        }

        notifyDataSetChanged();
    }

    /**
     * Builds a new set on each call, empty when there is no list; friends sharing a uid collapse
     * to one entry.
     */
    public Set<String> getSelected() {
        Set<String> result = new HashSet<>(40);
        if (data == null) {
            return result;
        }
        for (SelectableFriend selectableFriend : data) {
            if (selectableFriend.isSelected()) {
                result.add(selectableFriend.getUid());
            }
        }
        return result;
    }

    /**
     * The flag is set before the uid check, so a friend with a null uid still changes state, but
     * then the refresh and the event are skipped.
     */
    private void onSelected(int position, boolean yes, boolean notify) {
        SelectableFriend selectableFriend = data.get(position);
        selectableFriend.setSelected(yes);
        String key = getUid(position);
        if (key == null) {
            return;
        }

        notifyDataSetChanged();

        if (notify) {
            GlobalEventBus.get().post(new SelectionEvent(fragment));
        }
    }

    private String getUid(int position) {
        if (data != null && data.size() > position)
            return data.get(position).getUid();
        return null;
    }

    @Override
    public int getCount() {
        return (data != null) ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null past the end instead of throwing; the dual-column subclass relies on this
        // for a missing right-hand friend.
        return position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Stores the holder as the view's tag, so a recycled row skips the findViewById lookups in
     * mapView.
     */
    protected View initView(View res) {
        ViewHolder holder = new ViewHolder();
        holder.name = res.findViewById(R.id.txtName);
        holder.avatar = res.findViewById(R.id.imgPlayer);
        holder.check = res.findViewById(R.id.check);

        res.setTag(holder);

        return res;
    }

    class ViewHolder {
        TextView name;
        ImageView avatar;
        CheckBox check;
    }

    /**
     * The checkbox tag carries the list position set in mapView; a view without an Integer tag is
     * ignored.
     */
    private CompoundButton.OnCheckedChangeListener onCheckChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            final Object tag = compoundButton.getTag();
            if (!(tag instanceof Integer)) return;

            final int position = (Integer) tag;
            onSelected(position, isChecked, true);
        }
    };


    protected void mapView(Context context, View res, ViewHolder holder, SelectableFriend friend, int position) {

        // A null uri resets the avatar explicitly, since a recycled row may still show the
        // previous friend's picture; the empty name below clears old text the same way.
        if (friend.getAvatar_uri() != null) {
            Picasso.with(context)
                    .load(Uri.parse(friend.getAvatar_uri()))
                    .placeholder(R.drawable.drawing_avatar_opponent_small)
                    .into((ImageView) res.findViewById(R.id.imgPlayer));
        } else {
            holder.avatar.setImageResource(R.drawable.drawing_avatar_opponent_small);
        }


        if (friend.getName() != null) {
            holder.name.setText(friend.getName());
        } else {
            holder.name.setText("");
        }

        // The listener is detached while the recycled checkbox is set to this friend's state,
        // otherwise setChecked would call onSelected and post a SelectionEvent that no user made.
        if (holder.check != null) {
            holder.check.setTag(position);
            holder.check.setOnCheckedChangeListener(null);
            holder.check.setChecked(friend.isSelected());
            holder.check.setOnCheckedChangeListener(onCheckChanged);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SelectableFriend player = (SelectableFriend) getItem(position);
        final View res;
        // Only fresh rows are inflated and given a holder; a recycled convertView already carries
        // its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_invite_friend, parent, false);
            initView(convertView);
        }

        res = convertView;
        final ViewHolder holder = (ViewHolder) res.getTag();
        mapView(parent.getContext(), res, holder, player, position);

        return res;
    }
}
