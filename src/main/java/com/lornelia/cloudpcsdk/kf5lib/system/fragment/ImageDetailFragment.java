/*
 * One page of ImageActivity: shows the image at the URL given to newInstance(url); a tap closes the viewer.
 */
package com.lornelia.cloudpcsdk.kf5lib.system.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lornelia.cloudpcsdk.R;

public class ImageDetailFragment extends Fragment {

    /**
     * The URL is kept in the arguments bundle rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static ImageDetailFragment newInstance(String url) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kf5_image_detail_fragment, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.kf5_image);
        // A tap on the image finishes the whole hosting activity, closing the viewer rather than
        // only this page.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Glide.with(this) ties the request to this fragment's lifecycle, so loading stops or
        // clears along with the fragment.
        Glide.with(this).load(getArguments().getString("url")).into(imageView);
        return view;
    }
}
