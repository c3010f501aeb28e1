package net.obdefen.myojiSamuraiDiagnostic;

public class HowToUseActivity extends TemplateGameMainActivity {
}
