/*
 * Binds a list of Record objects to list rows that show the order number and quantity, and reuses
 * inflated rows through a holder kept in each view's tag. getCount treats a null list as empty,
 * but getItem indexes the list directly.
 */
package com.bellaro.das.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellaro.das.R;
import com.bellaro.das.models.Record;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private List<Record> mList;
    private LayoutInflater inflater;
    /**
     * Reassigned on every getView call, so it only refers to the row being bound during that call.
     */
    private ViewHolder holder;

    private static class ViewHolder {
        TextView tv_order;
        TextView tv_qty;
    }


    public OrderListAdapter(List<Record> mList, Context context) {
        this.mList = mList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList==null?0:mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the layout's root layout_* attributes are not
            // applied.
            convertView = inflater.inflate(R.layout.list_item_order, null);

            holder.tv_order = convertView.findViewById(R.id.tv_order);
            holder.tv_qty = convertView.findViewById(R.id.tv_qty);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Record record = (Record) getItem(position);
        // A null or empty order number shows the fixed placeholder text instead.
        holder.tv_order.setText(!TextUtils.isEmpty(record.getOrderNo()) ? record.getOrderNo() : "未指定");
        // Converted to a string because setText(int) would treat the number as a resource id.
        holder.tv_qty.setText(String.valueOf(record.getQty()));
        return convertView;
    }
}
