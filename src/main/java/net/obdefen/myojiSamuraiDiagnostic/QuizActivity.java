package net.obdefen.myojiSamuraiDiagnostic;

public class QuizActivity extends TemplateActivity {
}
