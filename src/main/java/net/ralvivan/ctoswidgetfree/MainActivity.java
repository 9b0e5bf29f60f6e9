package net.ralvivan.ctoswidgetfree;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

//Launcher activity hosting the intro screen, which shows its dialogs on a fresh start.
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }

    //The fragment's onActivityCreated has run by now, so its preferences are set
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A restored activity shows no dialogs, so recreating it, as on rotation, does not show
        // them a second time.
        if (savedInstanceState != null) {
            return;
        }
        IntroScreen intro = (IntroScreen) getSupportFragmentManager().findFragmentById(R.id.intro);
        // Instructions appear only while the updateinfo flag is false, but every fresh start shows
        // the tutorial.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(IntroScreen.updateinfo, false)) {
            intro.showInstructions(this);
        }
        intro.showTutorial(this);
    }
}
