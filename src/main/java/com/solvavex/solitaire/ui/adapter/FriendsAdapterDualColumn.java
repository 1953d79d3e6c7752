/*
 * Lays the same friend list out two per row, row n showing friends 2n and 2n+1, while selection
 * handling, holders and mapView come from the parent adapter.
 */
package com.solvavex.solitaire.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.social.facebook.SelectableFriend;

import java.util.List;

public class FriendsAdapterDualColumn extends FriendsAdapter {

    public FriendsAdapterDualColumn(List<SelectableFriend> data, LayoutInflater inflator, Fragment fragment) {
        super(data, inflator, fragment);
    }

    @Override
    public int getCount() {
        // Rounds up: 5 friends give 5/2 + 5%2 = 2 + 1 = 3 rows, the last one holding only friend
        // 4.
        return super.getCount() / 2 + super.getCount() % 2;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public Object getItem(int position) {
        // Returns only the left friend of a row.
        return super.getItem(leftIndex(position));
    }

    private int leftIndex(int position) {
        return position * 2;
    }

    private int rightIndex(int position) {
        return leftIndex(position) + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SelectableFriend leftFriend = (SelectableFriend) super.getItem(leftIndex(position));
        // For an odd count the last row's right index equals the list size, so the parent's
        // getItem yields null here.
        final SelectableFriend rightFriend = (SelectableFriend) super.getItem(rightIndex(position));
        final View res;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_invite_friend_dual, parent, false);
            //pre-init the two views
            initView(convertView.findViewById(R.id.columnLeft));
            initView(convertView.findViewById(R.id.columnRight));
        }
        res = convertView;
        final ViewHolder holderLeft = (ViewHolder) res.findViewById(R.id.columnLeft).getTag();
        // Positions passed to mapView are indices in the full list, so checkbox tags address the
        // right friend in onSelected.
        mapView(parent.getContext(), res.findViewById(R.id.columnLeft), holderLeft, leftFriend, leftIndex(position));

        final ViewHolder holderRight = (ViewHolder) res.findViewById(R.id.columnRight).getTag();
        // INVISIBLE keeps the column's space in the row while hiding a friend left over from a
        // recycled row.
        if (rightFriend != null && holderRight != null) {
            res.findViewById(R.id.columnRight).setVisibility(View.VISIBLE);
            mapView(parent.getContext(), res.findViewById(R.id.columnRight), holderRight, rightFriend, rightIndex(position));
        } else {
            res.findViewById(R.id.columnRight).setVisibility(View.INVISIBLE);
        }
        return res;
    }


}
