/*
 * Supplies grid cells that pair an icon resource with the label at the same index, reusing
 * recycled cell views through a holder kept in the view tag. The label array sets the cell count,
 * so icons must have at least as many entries as labels.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

public class HomeGridAdapter extends BaseAdapter {

    private Context context;
    private int[] icons;
    private String[] labels;

    public HomeGridAdapter(Context context, int[] icons, String[] labels){

        this.context = context;
        this.icons = icons;
        this.labels = labels;

    }

    @Override
    public int getCount()
    {
        return labels.length;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the boxed position, not the label or icon, so callers get the index back.
        return position;
    }

    @Override
    public long getItemId(int id)
    {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        GridViewHolder holder = null;
        View gridView = convertView;

        if(convertView == null)
        {
            holder = new GridViewHolder();
            // Inflating with a null parent drops the layout params declared on the XML root.
            gridView = inflater.inflate(R.layout.home_grid_item, null);

            holder.icon = (ImageView) gridView.findViewById(R.id.grid_item_icon);
            holder.label = (TextView) gridView.findViewById(R.id.grid_item_label);

            gridView.setTag(holder);
        }
        else
        {
            // A recycled cell already carries its holder in the tag, so findViewById runs only
            // once per inflated cell.
            holder = (GridViewHolder) gridView.getTag();
        }

        holder.icon.setImageResource(icons[position]);
        holder.label.setText(labels[position]);

        return gridView;
    }

    private class GridViewHolder
    {
        private ImageView icon;
        private TextView label;

    }


}
