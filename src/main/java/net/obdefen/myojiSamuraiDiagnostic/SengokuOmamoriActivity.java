package net.obdefen.myojiSamuraiDiagnostic;

public class SengokuOmamoriActivity extends TemplateOmamoriActivity {
}
