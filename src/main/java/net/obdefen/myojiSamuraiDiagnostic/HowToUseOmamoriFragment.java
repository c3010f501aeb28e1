/*
 * Displays a bundled HTML help page in a WebView. When a link whose URL contains "omamori.html" is
 * tapped, it replaces the fragment in R.id.container with KamonOmamoriSelectFragment and passes on
 * the kamonId and myojiKanji read from this fragment's arguments in onCreate. Both fields start as
 * empty strings, so a missing argument is forwarded as "" rather than null. onStart reports the
 * screen to Firebase Analytics under the class's simple name, and onActivityCreated sets the
 * action bar title; both only log a stack trace on failure.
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
 * Shows the help page for the kamon omamori and opens the omamori selection
 * when its link is tapped.
 */
public class HowToUseOmamoriFragment extends Fragment {
    // argument keys
    private static final String ARG_KAMON_ID = "kamonId";
    private static final String ARG_MYOJI_KANJI = "myojiKanji";

    private OnFragmentInteractionListener mListener;

    /**
     * Filled in onCreate, which runs before onCreateView installs the link handler; the handler
     * reads the fields when a link is tapped, not when it is created.
     */
    String kamonId = "";
    String myojiKanji = "";

    public HowToUseOmamoriFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null when no bundle was set; each key is copied only when it holds a
        // non-null string, so an absent key keeps the "" default.
        if(null != getArguments()){
            if(getArguments().getString(ARG_KAMON_ID) != null) this.kamonId = getArguments().getString(ARG_KAMON_ID);
            if(getArguments().getString(ARG_MYOJI_KANJI) != null) this.myojiKanji = getArguments().getString(ARG_MYOJI_KANJI);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.howtouse_omamori, container, false);

        //webviewメインビュー
        final WebView howToUseWebView = (WebView) v.findViewById(R.id.howToUseWebView);
        howToUseWebView.loadUrl("file:///android_asset/html/howToUseOmamori.html");
        //JavaScript許可
        howToUseWebView.getSettings().setJavaScriptEnabled(true);

        // Every navigation from the page passes through here, and each path returns true. The
        // WebView therefore never leaves the help page: a link to ".../omamori.html" opens the
        // selection fragment, and any other link does nothing.
        howToUseWebView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is consumed without any action.
                if (url == null) return true;
                if ( url.contains("omamori.html")) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    // The keys here must match what KamonOmamoriSelectFragment reads; they equal
                    // ARG_KAMON_ID and ARG_MYOJI_KANJI but are written out separately.
                    bundle.putString("kamonId", kamonId);
                    bundle.putString("myojiKanji", myojiKanji);

                    KamonOmamoriSelectFragment kamonOmamoriSelectFragment = new KamonOmamoriSelectFragment();
                    kamonOmamoriSelectFragment.setArguments(bundle);

                    // replace removes whatever fragment R.id.container holds, and
                    // addToBackStack(null) lets Back return to this help page.
                    ft.replace(R.id.container, kamonOmamoriSelectFragment);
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
            // Wrapped in try so an analytics failure, for example from a null activity, only logs
            // and never stops the fragment from starting.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.getActivity());
            firebaseAnalytics.setCurrentScreen(HowToUseOmamoriFragment.this.getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getActivity() or getActionBar() can return null; the catch turns the resulting exception
        // into a logged stack trace and leaves the title unchanged.
        try {
            //アクションバーのタイトルを設定
            getActivity().getActionBar().setTitle("家紋御守について");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback type for a host activity; mListener holds it, and onDetach clears it so the
     * fragment keeps no reference to a detached host.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
