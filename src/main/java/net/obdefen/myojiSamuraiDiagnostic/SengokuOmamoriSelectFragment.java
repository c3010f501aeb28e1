package net.obdefen.myojiSamuraiDiagnostic;

import androidx.fragment.app.Fragment;

public class SengokuOmamoriSelectFragment extends Fragment {
}
