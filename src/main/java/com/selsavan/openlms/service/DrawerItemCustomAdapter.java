/*
 * A list adapter over a fixed array of drawer items that builds one row per position. Each row
 * shows the item's icon and name from the row layout. Any item whose visibility equals View.GONE
 * is replaced by an empty View. The stored context is cast to Activity to get its inflater, so the
 * adapter must be built with an Activity.
 */
package com.selsavan.openlms.service;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavan.openlms.dto.ObjectDrawerItem;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;

public class DrawerItemCustomAdapter extends ArrayAdapter<ObjectDrawerItem> {

    Context mContext;
    int layoutResourceId;
    ObjectDrawerItem data[] = null;
    InstFormConfigDao instFormConfigDao;

    public DrawerItemCustomAdapter(Context mContext, int layoutResourceId, ObjectDrawerItem[] data) {

        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;

        instFormConfigDao = new InstFormConfigDao(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused. Passing false
        // keeps the row out of the parent while still using the parent's layout params.
        View view = ((Activity) mContext).getLayoutInflater().inflate(layoutResourceId, parent, false);
        ImageView imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
        TextView textViewName = (TextView) view.findViewById(R.id.textViewName);



        ObjectDrawerItem drawerItem = data[position];

        imageViewIcon.setImageResource(drawerItem.icon);
        textViewName.setText(drawerItem.name);

        // Hidden items still take up their position, but the empty View returned in their place
        // shows nothing. For example, an item with visibility GONE at position 2 yields a blank
        // entry instead of its bound row.
        if(drawerItem.visibility==View.GONE) {
            return new View(getContext());

        }

        return view;
    }
}
