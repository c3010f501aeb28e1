package net.obdefen.myojiSamuraiDiagnostic;

public class ExpelResidentListActivity extends TemplateGameMainActivity {
}
