package co.classplus.app;

public class ClassplusBuildInfo {
}
