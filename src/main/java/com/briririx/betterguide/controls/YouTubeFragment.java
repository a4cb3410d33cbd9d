/*
 * newInstance stores the video id in the fragment's arguments, which survive the fragment being
 * recreated. onCreateView builds a WebView with JavaScript on and loads the embed page for that
 * id. The WebView is paused and resumed together with the fragment.
 */
package com.briririx.betterguide.controls;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays one YouTube video, given by its id, in a WebView showing the video's embed page.
 */
public class YouTubeFragment extends Fragment {
    private static final String ARG_VIDEO_ID = "videoId";
    private WebView webView;

    public static YouTubeFragment newInstance(String videoId) {
        YouTubeFragment fragment = new YouTubeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_ID, videoId);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // The id is appended to the URL exactly as given.
        webView.loadUrl("https://www.youtube.com/embed/" + getArguments().getString(ARG_VIDEO_ID));
        return webView;
    }

    @Override
    public void onPause() {
        // Pausing the WebView stops its page processing while the fragment is not in front.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
}
