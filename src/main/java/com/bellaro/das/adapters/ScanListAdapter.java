/*
 * Binds a list of Record objects to list rows showing order number, barcode, quantity and creation
 * date, and reuses inflated rows through a holder stored in each view's tag. getCount treats a
 * null list as empty, while getItem indexes the list directly.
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

public class ScanListAdapter extends BaseAdapter {
    private List<Record> mList;
    private LayoutInflater inflater;
    /**
     * Reassigned on every getView call, so it only points at the row currently being bound.
     */
    private ViewHolder holder;

    private static class ViewHolder {
        TextView tv_order;
        TextView tv_barcode;
        TextView tv_qty;
        TextView tv_date;
    }


    public ScanListAdapter(List<Record> mList, Context context) {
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
        // Ids are positions, so they change when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            // A null parent means the row layout's root layout_* attributes are ignored.
            convertView = inflater.inflate(R.layout.list_item_scan, null);

            holder.tv_order = convertView.findViewById(R.id.tv_order);
            holder.tv_barcode = convertView.findViewById(R.id.tv_barcode);
            holder.tv_qty = convertView.findViewById(R.id.tv_qty);
            holder.tv_date = convertView.findViewById(R.id.tv_date);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Record record = (Record) getItem(position);
        // Null or empty order numbers are replaced by the fixed placeholder text.
        holder.tv_order.setText(!TextUtils.isEmpty(record.getOrderNo()) ? record.getOrderNo() : "未指定");
        // Barcode and date are shown exactly as stored, with no placeholder.
        holder.tv_barcode.setText(record.getBarcode());
        // String.valueOf keeps the quantity from being taken as a resource id by setText(int).
        holder.tv_qty.setText(String.valueOf(record.getQty()));
        holder.tv_date.setText(record.getCreateDate());
        return convertView;
    }
}
