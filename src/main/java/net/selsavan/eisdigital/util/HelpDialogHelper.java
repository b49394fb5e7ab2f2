/*
 * Shows a help dialog with a caller-supplied title and description, one close button at the top
 * and one at the bottom, and a contact button that closes the dialog and opens the about screen.
 */
package net.selsavan.eisdigital.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.AppNavigatorLib;

public class HelpDialogHelper {



    /**
     * Assigned before show(), so the click listeners that read it never see null; each
     * createDialog call replaces the previous reference.
     */
    private AlertDialog dialog;

    public void createDialog (final Activity activity, String title, String desc) {


        AlertDialog.Builder builder=new AlertDialog.Builder(activity);

        final LayoutInflater inflater=activity.getLayoutInflater();
        // Inflated with a null root because the builder supplies the parent when the view is set.
        final View view=inflater.inflate(R.layout.layout_page_help_dialog,null);

        // ui fields mapping
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);

        ImageButton btnCloseCross = (ImageButton) view.findViewById(R.id.btnCloseCross);
        Button btnContactBottom = (Button) view.findViewById(R.id.btnContactBottom);
        Button btnCloseBottom = (Button) view.findViewById(R.id.btnCloseBottom);

        // setting data
        tvTitle.setText(title);
        tvDesc.setText(desc);


        btnContactBottom.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Closes the dialog before navigating, so it does not stay over the about screen.
                dialog.dismiss();
                AppNavigatorLib.aboutEIS(activity, true, false);
            }
        });

        btnCloseCross.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnCloseBottom.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        builder.setView(view);
        // The dialog can be dismissed with Back, by tapping outside it, or with either close
        // button.
        builder.setCancelable(true);
        dialog=builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

}
