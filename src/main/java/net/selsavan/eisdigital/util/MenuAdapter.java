/*
 * Feeds an ExpandableListView with the menu tree: each Menu is a group row, its SubMenus are child
 * rows, and tapping a child row hands that SubMenu's rest action to
 * MenuManager.openSelectedActivity. Rows are inflated on demand and recycled through convertView,
 * so each bind resets the colours, icon and click listener a row may carry over from another
 * position. Ids are plain positions, and hasStableIds reports false.
 */
package net.selsavan.eisdigital.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.selsavan.mobile.menu.Menu;
import com.selsavan.mobile.menu.SubMenu;

import java.util.List;

import net.selsavan.eisdigital.R;

public class MenuAdapter extends BaseExpandableListAdapter {

    Context context;
    List<Menu> menus;
    MenuManager menuManager;
    DrawerLayout mDrawerLayout;

    public MenuAdapter(Context context, List<Menu> menus, MenuManager menuManager, DrawerLayout mDrawerLayout) {
        this.context = context;
        this.menus = menus;
        this.menuManager = menuManager;
        this.mDrawerLayout = mDrawerLayout;
    }

    @Override
    public int getGroupCount() {
        return menus.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return menus.get(groupPosition).getSubMenus().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return menus.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return menus.get(groupPosition).getSubMenus().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are group positions and child ids only child positions, so child ids repeat
        // across groups.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_header, null);
            // The inflated layout's own background and text colours are stored in the tag once per
            // new view, so a recycled view repainted white for a leaf group can be restored when
            // reused for a group that has sub menus.
            view.setTag(new Object[]{view.getBackground(), ((TextView) view.findViewById(R.id.tv_name)).getTextColors()});
        }
        TextView tvName = view.findViewById(R.id.tv_name);
        tvName.setText(menus.get(groupPosition).getName());
        // Groups without sub menus get the plain item look
        if(menus==null || menus.get(groupPosition).getSubMenus() == null || menus.get(groupPosition).getSubMenus().isEmpty()) {
            view.setBackground(new ColorDrawable(context.getResources().getColor(R.color.white)));
            tvName.setTextColor(context.getResources().getColor(R.color.color_text));
        } else {
            Object[] defaults = (Object[]) view.getTag();
            view.setBackground((Drawable) defaults[0]);
            tvName.setTextColor((ColorStateList) defaults[1]);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;

        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_childview, null);
        }

        TextView tvName = view.findViewById(R.id.tv_name);
        LinearLayout layoutMenuItem = view.findViewById(R.id.layoutMenuItem);
        ImageView ivMenu = view.findViewById(R.id.ivMenu);

        SubMenu menu = (SubMenu) menus.get(groupPosition).getSubMenus().get(childPosition);

        // A positive icon value is used as a drawable resource id; zero or less clears the image
        // so a recycled row does not keep the previous item's icon.
        if(menu.getIcon() > 0) {
            ivMenu.setImageDrawable(context.getResources().getDrawable(menu.getIcon()));
        } else {
            ivMenu.setImageDrawable(null);
        }

        tvName.setText(menu.getName());
        // The listener is replaced on every bind and captures the current positions, and it looks
        // the SubMenu up again on tap, so the action comes from the list as it stands at click
        // time.
        layoutMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String action = ((SubMenu) menus.get(groupPosition).getSubMenus().get(childPosition)).getRestAction();
                menuManager.openSelectedActivity(action);
            }
        });
        return  view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
