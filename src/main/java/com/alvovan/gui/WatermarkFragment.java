package com.alvovan.gui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvovan.R;
import com.alvovan.ads.RewardedAdManager;
import com.alvovan.gui.dialogs.RewardedAdOfferDialog;

/**
 * Shows the watermark over a preview. A tap on it offers the rewarded ad that removes the
 * watermark for a while; whenever the fragment resumes while such a reward is active, the
 * hosting activity's WatermarkListener is told to remove it.
 */
public class WatermarkFragment extends Fragment {

    public interface WatermarkListener {
        void onRemoveWatermark();
    }

    private WatermarkListener listener = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WatermarkListener) {
            listener = (WatermarkListener) context;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.watermark_mark, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RewardedAdOfferDialog().showDialog(getActivity());
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null && RewardedAdManager.getInstance().isRewardActive()) {
            listener.onRemoveWatermark();
        }
    }
}
