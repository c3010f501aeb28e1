package net.obdefen.myojiSamuraiDiagnostic;

import androidx.fragment.app.Fragment;

public class KamonOmamoriSelectFragment extends Fragment {
}
