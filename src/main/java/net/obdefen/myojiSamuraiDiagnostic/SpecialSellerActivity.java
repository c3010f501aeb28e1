package net.obdefen.myojiSamuraiDiagnostic;

public class SpecialSellerActivity extends TemplateGameMainActivity {
}
