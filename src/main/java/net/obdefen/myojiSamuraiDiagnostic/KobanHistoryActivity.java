package net.obdefen.myojiSamuraiDiagnostic;

public class KobanHistoryActivity extends TemplateGameMainActivity {
}
