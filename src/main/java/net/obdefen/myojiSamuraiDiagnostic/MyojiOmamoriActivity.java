package net.obdefen.myojiSamuraiDiagnostic;

public class MyojiOmamoriActivity extends TemplateOmamoriActivity {
}
