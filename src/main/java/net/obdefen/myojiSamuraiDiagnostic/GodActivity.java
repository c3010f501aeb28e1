package net.obdefen.myojiSamuraiDiagnostic;

public class GodActivity extends TemplateGameMainActivity {
}
