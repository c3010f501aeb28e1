/*
 * onCreate copies myojiKanji and comeFamousId from the fragment arguments. onCreateView loads the
 * sengokuOmamori.htm page on the server from the string resources, with both values in the query,
 * into a WebView with JavaScript enabled.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * Shows the server's busho omamori selection page for the surname and famous busho passed in.
 */
public class SengokuOmamoriSelectFragment extends Fragment {

    String myojiKanji = "";
    int comeFamousId = 0;

    public SengokuOmamoriSelectFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(null != getArguments()){
            if(getArguments().getString("myojiKanji") != null) this.myojiKanji = getArguments().getString("myojiKanji");
            // getInt returns 0 when the key is absent, matching the field's default.
            this.comeFamousId = getArguments().getInt("comeFamousId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.howtouse_sengoku_omamori, container, false);

        //webview御守選択
        WebView selectWebView = (WebView) v.findViewById(R.id.howToUseWebView);
        //JavaScript許可
        selectWebView.getSettings().setJavaScriptEnabled(true);
        // myojiKanji is percent-encoded; comeFamousId is appended as a plain decimal integer.
        selectWebView.loadUrl(getText(R.string.http).toString() + getText(R.string.serverUrl).toString() + "/myojiSamuraiDiagnosticWeb/sengokuOmamori.htm?myojiKanji=" + Uri.encode(myojiKanji) + "&comeFamousId=" + comeFamousId);

        return v;
    }
}
