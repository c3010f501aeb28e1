/*
 * Shows a bundled HTML help page in a WebView and turns a tap on any link containing
 * "omamori.html" into a transaction that replaces R.id.container with
 * SengokuOmamoriSelectFragment. The transaction carries the myojiKanji string and comeFamousId int
 * taken from this fragment's arguments in onCreate, with "" and 0 as the values when they are
 * absent. The link handler reads the fields at tap time. The analytics report in onStart and the
 * action bar title in onActivityCreated both swallow exceptions.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Shows the help page for the busho omamori and opens the omamori selection
 * when its link is tapped.
 */
public class HowToUseSengokuOmamoriFragment extends Fragment {
    // argument keys
    private static final String ARG_MYOJI_KANJI = "myojiKanji";
    private static final String ARG_COME_FAMOUS_ID = "comeFamousId";

    private OnFragmentInteractionListener mListener;

    String myojiKanji = "";
    /**
     * Stays 0 unless the arguments hold the key; a caller passing 12 gets 12 forwarded to the
     * selection fragment.
     */
    int comeFamousId = 0;


    public HowToUseSengokuOmamoriFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both fields keep their defaults.
        if(null != getArguments()){
            if(getArguments().getString(ARG_MYOJI_KANJI) != null) this.myojiKanji = getArguments().getString(ARG_MYOJI_KANJI);
            // getInt returns 0 for a missing key, so the presence check uses get(); if the key
            // holds a non-int value, getInt still yields its default of 0.
            if(getArguments().get(ARG_COME_FAMOUS_ID) != null) {
                this.comeFamousId = getArguments().getInt(ARG_COME_FAMOUS_ID);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.howtouse_sengoku_omamori, container, false);

        //webviewメインビュー
        final WebView howToUseWebView = (WebView) v.findViewById(R.id.howToUseWebView);
        howToUseWebView.loadUrl("file:///android_asset/html/howToUseSengokuOmamori.html");
        //JavaScript許可
        howToUseWebView.getSettings().setJavaScriptEnabled(true);

        howToUseWebView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is consumed and ignored.
                if (url == null) return true;
                // Only URLs containing "omamori.html" trigger a transaction; all others are
                // swallowed by the final return true, so the help page is never navigated away
                // from.
                if ( url.contains("omamori.html")) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    // These literal keys equal ARG_MYOJI_KANJI and ARG_COME_FAMOUS_ID, so the
                    // selection fragment receives the same pair under the same names.
                    bundle.putString("myojiKanji", myojiKanji);
                    bundle.putInt("comeFamousId", comeFamousId);

                    SengokuOmamoriSelectFragment sengokuOmamoriSelectFragment = new SengokuOmamoriSelectFragment();
                    sengokuOmamoriSelectFragment.setArguments(bundle);

                    // The help page is replaced in the shared container, and the back stack entry
                    // lets Back bring it back.
                    ft.replace(R.id.container, sengokuOmamoriSelectFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }

                return true;
            }
        });

        return v;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // A failure here, such as a null activity, is logged and the fragment still starts.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.getActivity());
            firebaseAnalytics.setCurrentScreen(HowToUseSengokuOmamoriFragment.this.getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null activity or action bar throws inside the try and leaves the title unset.
        try {
            //アクションバーのタイトルを設定
            getActivity().getActionBar().setTitle("武将御守について");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
