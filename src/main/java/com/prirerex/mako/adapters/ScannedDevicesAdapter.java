/*
 * Shows scanned devices as RecyclerView rows, one per entry in the supplied list. Each row shows
 * the signal strength in dBm, the model, the serial number and a signal-bar icon. Rows are
 * inflated in onCreateViewHolder and their views are wired by ButterKnife in MyHolder.
 * onBindViewHolder fills them and attaches the click handler for that row's entry. The list is
 * kept by reference, so a caller that changes it must notify the adapter itself.
 */
package com.prirerex.mako.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirerex.mako.R;
import com.prirerex.mako.models.ScannedDevicesPojo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ScannedDevicesAdapter extends RecyclerView.Adapter<ScannedDevicesAdapter.MyHolder> {

    private String TAG = ScannedDevicesAdapter.class.getSimpleName();
    private ArrayList<ScannedDevicesPojo> mScannedDevicesPojoList;
    private Context context;
    private OnItemClickListener mListener;

    public ScannedDevicesAdapter(Context context, ArrayList<ScannedDevicesPojo> mScannedDevicesPojoList, OnItemClickListener listener) {
        this.context = context;
        this.mScannedDevicesPojoList = mScannedDevicesPojoList;
        this.mListener = listener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_scanned_tools, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        ScannedDevicesPojo pojo = mScannedDevicesPojoList.get(position);
        // The click handler is set again on every bind, so a recycled row reports the entry it now
        // shows, not the one it was first bound to.
        holder.bind(pojo, mListener);
        // The dbm string resource serves as a format pattern, with the RSSI as its one argument.
        holder.mTxtRssi.setText(String.format(context.getResources().getString(R.string.dbm), pojo.getRssi()));
        holder.mTxtModel.setText(pojo.getModel());
        holder.mTxtSerialNo.setText(pojo.getSerialNo());
        int resourceID;
        // The icon is chosen by RSSI: -50 or above gives three bars, -70 to -51 gives two, and
        // below -70 gives one. For example, -65 fails the first test and passes the second, so it
        // gets blue_signal2.
        if (pojo.getRssi() >= -50) {
            resourceID = R.mipmap.blue_signal3;
        } else if (pojo.getRssi() < -50 && pojo.getRssi() >= -70) {
            resourceID = R.mipmap.blue_signal2;
        } else if (pojo.getRssi() < -70) {
            resourceID = R.mipmap.blue_signal1;
        } else {
            resourceID = R.mipmap.blue_signal1;
        }
        Picasso.with(context).load(resourceID).into(holder.mImgRssi);
    }


    @Override
    public int getItemCount() {
        return mScannedDevicesPojoList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        /*Butter knife field */
        @BindView(R.id.item_scanned_tools_txt_rssi)
        TextView mTxtRssi;

        @BindView(R.id.item_scanned_tools_txt_model)
        TextView mTxtModel;

        @BindView(R.id.item_scanned_tools_txt_serial_no)
        TextView mTxtSerialNo;

        @BindView(R.id.item_scanned_tools_img_rssi)
        ImageView mImgRssi;

        View mItemView;

        MyHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.mItemView = itemView;
            // This makes the whole row take taps; the handler itself is installed later in bind.
            itemView.setClickable(true);
        }

        void bind(final ScannedDevicesPojo scannedDevicesPojo, final OnItemClickListener listener) {
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(scannedDevicesPojo, v);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ScannedDevicesPojo scannedDevicesPojo, View view);
    }
}
