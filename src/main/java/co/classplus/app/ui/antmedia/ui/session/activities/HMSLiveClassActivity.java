package co.classplus.app.ui.antmedia.ui.session.activities;

public class HMSLiveClassActivity {
}
