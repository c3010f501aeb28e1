package net.obdefen.myojiSamuraiDiagnostic;

public class HowToUseTopActivity extends TemplateActivity {
}
