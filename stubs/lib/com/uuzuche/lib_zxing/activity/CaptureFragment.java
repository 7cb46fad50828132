// Stand-in for the lib_zxing library's CaptureFragment, the camera capture view that decodes what
// the camera sees and reports it to its AnalyzeCallback. The camera is a device this build does not
// have: the stand-in shows a plain black view with no picture and never decodes on its own.
package com.uuzuche.lib_zxing.activity;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CaptureFragment extends Fragment {

    private CodeUtils.AnalyzeCallback analyzeCallback;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout preview = new FrameLayout(getActivity());
        preview.setBackgroundColor(Color.BLACK);
        return preview;
    }
}
