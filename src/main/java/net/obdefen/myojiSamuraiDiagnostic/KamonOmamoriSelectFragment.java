/*
 * onCreate copies kamonId and myojiKanji from the fragment arguments. onCreateView then builds the
 * page URL from the http and serverUrl string resources plus the kamonOmamori.htm path, and loads
 * it into a WebView with JavaScript enabled. Both fields default to empty strings, so missing
 * arguments still produce a URL with empty parameters.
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
 * Shows the server's kamon omamori selection page for the kamon and surname passed in.
 */
public class KamonOmamoriSelectFragment extends Fragment {

    /**
     * Keeps "" unless the arguments carry a non-null "kamonId".
     */
    String kamonId = "";
    String myojiKanji = "";

    /**
     * Fragments are recreated by the framework through this no-argument constructor, so all input
     * must come through the arguments bundle.
     */
    public KamonOmamoriSelectFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(null != getArguments()){
            if(getArguments().getString("kamonId") != null) this.kamonId = getArguments().getString("kamonId");
            if(getArguments().getString("myojiKanji") != null) this.myojiKanji = getArguments().getString("myojiKanji");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.howtouse_omamori, container, false);

        //webview御守選択
        WebView selectWebView = (WebView) v.findViewById(R.id.howToUseWebView);
        //JavaScript許可
        selectWebView.getSettings().setJavaScriptEnabled(true);
        // Uri.encode percent-encodes both values, so kanji surnames and reserved characters such
        // as & stay inside their query parameter.
        selectWebView.loadUrl(getText(R.string.http).toString() + getText(R.string.serverUrl).toString() + "/myojiSamuraiDiagnosticWeb/kamonOmamori.htm?kamonId=" + Uri.encode(kamonId) + "&myojiKanji=" + Uri.encode(myojiKanji));

        return v;
    }
}
