package net.obdefen.myojiSamuraiDiagnostic;

/**
 * Surname omamori screen: like the kamon omamori screen, it shows the omamori how-to-use fragment
 * for the surname passed in (extra myojiKanji), whose link opens the omamori selection, with a
 * banner ad.
 */
public class MyojiOmamoriActivity extends KamonOmamoriActivity {
}
