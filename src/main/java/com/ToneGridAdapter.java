package com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.zenvenex.mixnamewithsong.djnamemixerplus.AppController;
import com.zenvenex.mixnamewithsong.djnamemixerplus.R;

import java.util.ArrayList;

/**
 * The more-apps grid: one cell per entry of the list it is given (the same list object, so a
 * refill shows after notifyDataSetChanged), with the app's name and its icon fetched through
 * AppController's Volley queue. A tap opens the entry's link.
 */
public class ToneGridAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<AppLinkItem> items;

    public ToneGridAdapter(Context context, ArrayList<AppLinkItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.more_app_item, parent, false);
        final AppLinkItem item = items.get(position);
        ((TextView) cell.findViewById(R.id.appName)).setText(item.getName());
        final ImageView icon = cell.findViewById(R.id.appIcon);
        // The tag names the icon that the cell shows or waits for: a cell bound again to the same
        // entry asks for nothing, and a late answer for a recycled cell is dropped.
        if (!item.getIcon().equals(icon.getTag())) {
            icon.setTag(item.getIcon());
            icon.setImageDrawable(null);
            AppController.getInstance().addToRequestQueue(new ImageRequest(item.getIcon(), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    if (item.getIcon().equals(icon.getTag())) {
                        icon.setImageBitmap(bitmap);
                    }
                }
            }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, null), null);
        }
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
            }
        });
        return cell;
    }
}
