/*
 * Inflates the intro layout, then, once the host activity exists, wires click handlers onto four
 * views looked up in the activity and loads the default shared preferences. One onClick serves
 * both those views and the tutorial dialog's next and back buttons, choosing the action by view
 * id; the link views start ACTION_VIEW intents. showInstructions needs initialize to have run
 * first, since it writes through defaultprefs, and the next and back cases need showTutorial to
 * have set mViewFlipper.
 */
package net.ralvivan.ctoswidgetfree;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

//Intro screen fragment with store and social links and the update and tutorial dialogs.
public class IntroScreen extends Fragment implements View.OnClickListener {

    //Initialize resources and shared preferences
    ImageView fb, youtube, fullpic;

    TextView fullv;


    /**
     * Holds the flipper of the most recently built tutorial dialog; it stays null until
     * showTutorial runs, so next and back clicks rely on that call.
     */
    ViewFlipper mViewFlipper;

    /**
     * Null until initialize runs from onActivityCreated, and showInstructions dereferences it
     * without a check.
     */
    SharedPreferences defaultprefs;

    /**
     * Preference key that showInstructions sets to true; nothing in this class reads it back.
     */
    static final String updateinfo = "ctOSUIzzz";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.introscreen,container,false);



        return v;


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initialize looks views up through getActivity rather than through the view returned by
        // onCreateView, so it runs here, after the fragment's view is attached to the activity.
        initialize();
    }

    public void showInstructions(Context context) {

        //Initialize dialog with layout
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.update);
        dialog.setTitle("New Theme Available");

        //Apply click event to dialog button
        Button dialogButton = dialog.findViewById(R.id.dwnld);
        dialogButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url1 = "https://play.google.com/store/apps/developer?id=Sample+Studio";
                Intent ibh = new Intent(Intent.ACTION_VIEW);
                ibh.setData(Uri.parse(url1));
                startActivity(ibh);

            }
        });

        Button dismiss = dialog.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

        //Set updateinfo boolean preference after showing dialog
        SharedPreferences.Editor edit = defaultprefs.edit();
        edit.putBoolean(updateinfo, true);
        edit.apply();
    }


    public void showTutorial(Context context){
        final Dialog dialog = new Dialog(context);
        // A fresh dialog and layout are built on every call, so each tutorial opens on the
        // flipper's initial child rather than where the last one was closed.
        dialog.setContentView(R.layout.tutorial);

        mViewFlipper = dialog.findViewById(R.id.tutflipper);


        Button dialogButton = dialog.findViewById(R.id.nexttut);

        //next tutorial button
        dialogButton.setOnClickListener(this);

        Button backButton = dialog.findViewById(R.id.backbtn);

        //back tutorial button
        backButton.setOnClickListener(this);


        Button dismiss = dialog.findViewById(R.id.skip);
        Button dismiss1 = dialog.findViewById(R.id.closetut);
        // Skip and close do the same thing: both only dismiss this dialog instance.
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dismiss1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();

    }


    /**
     * All four views must exist in the activity layout; a missing id makes the lookup return null
     * and setOnClickListener throw.
     */
    private void initialize() {

        fb = getActivity().findViewById(R.id.fbcontact);
        fb.setOnClickListener(this);

        fullpic = getActivity().findViewById(R.id.fullpic);
        fullpic.setOnClickListener(this);


        fullv = getActivity().findViewById(R.id.fullv);
        fullv.setOnClickListener(this);

        youtube = getActivity().findViewById(R.id.youlogo);
        youtube.setOnClickListener(this);

        defaultprefs = PreferenceManager.getDefaultSharedPreferences(getContext());

    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall out of the switch with no action; fullv and fullpic open the same
        // store page.
        switch (v.getId()) {
            case R.id.fullv:
                String ctosfull1 = "https://play.google.com/store/apps/details?id=net.ralvivan.ctospaid";
                Intent ctoslink1 = new Intent(Intent.ACTION_VIEW);
                ctoslink1.setData(Uri.parse(ctosfull1));
                startActivity(ctoslink1);
                break;
            case R.id.fullpic:
                String ctosfull = "https://play.google.com/store/apps/details?id=net.ralvivan.ctospaid";
                Intent ctoslink = new Intent(Intent.ACTION_VIEW);
                ctoslink.setData(Uri.parse(ctosfull));
                startActivity(ctoslink);
                break;
            case R.id.fbcontact:
                String url = "https://facebook.com/SampleStudioApps";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
            case R.id.youlogo:
                String youurl = "https://www.youtube.com/channel/UC0000000000000000000000";
                Intent link = new Intent(Intent.ACTION_VIEW);
                link.setData(Uri.parse(youurl));
                startActivity(link);
                break;
            case R.id.nexttut:
                // ViewFlipper wraps around, so next on the last page returns to the first and
                // previous on the first goes to the last.
                mViewFlipper.showNext();
                break;
            case R.id.backbtn:
                mViewFlipper.showPrevious ();
                break;
        }
    }
}
