package com.torridex.wxlauncher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.model.LicenseInfo;

import java.util.ArrayList;

public class LicenseAdapter extends RecyclerView.Adapter {

    private ArrayList<LicenseInfo> licenses;
    private Context context;
    private int position;

    public LicenseAdapter(ArrayList<LicenseInfo> licenses, Context context) {
        this.licenses = licenses;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return licenses.size();
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself when it lays
     * out the holder.
     */
    public LicenseViewHolder createLicenseViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_license_view, parent, false);
        return new LicenseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The cast holds because onCreateViewHolder only ever returns LicenseViewHolder instances.
        bindLicenseViewHolder((LicenseViewHolder) holder, position);
    }

    public void bindLicenseViewHolder(LicenseViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        holder.nameView.setText(licenses.get(position).name);
        holder.pCodeView.setText(licenses.get(position).codeUrl);
        holder.copyrightView.setText(licenses.get(position).copyright);
        holder.urlView.setText(licenses.get(position).url);
        // Underlines the two link views so they read as clickable links.
        holder.pCodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        holder.urlView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.position = position;

        // Holders are recycled, so both listeners are set again on every bind. Each captures the
        // final position parameter, so a tap opens the URL of the row last bound to this holder.
        holder.pCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(licenses.get(position).codeUrl));
                context.startActivity(i);
            }
        });
        holder.urlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(licenses.get(position).url));
                context.startActivity(i);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLicenseViewHolder(parent, viewType);
    }

    /**
     * Looks up the four text views once per inflated row, so each bind only sets text.
     */
    class LicenseViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, urlView, pCodeView, copyrightView;

        LicenseViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.licenseName);
            pCodeView = itemView.findViewById(R.id.licensePCode);
            copyrightView = itemView.findViewById(R.id.licenseCopyright);
            urlView = itemView.findViewById(R.id.licenseUrl);
        }
    }
}
