/*
 * Shows a custom permission-disclosure dialog with an icon, title and message, and runs the
 * caller's granted or deny callback for the button pressed. The allowed flag remembers an Allow
 * across calls on the same instance. Once it is set, createDialog runs the granted callback
 * directly and shows nothing.
 */
package net.selsavan.eisdigital.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.selsavan.eisdigital.R;

public class ProminentDisclosureDialogHelper {
    private Boolean allowed = false;
    GrantedAction grantedAction;
    public void createDialog(Activity ac,int drawableIcon, String title, String message, GrantedAction grantedAction, ProminentDisclosureDialogHelper.DenyAction denyAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ac);
        this.grantedAction = grantedAction;
        // allowed is unboxed here, so it must not be null; after setAllowed(null) this line would
        // throw.
        if(allowed){
            grantedAction.doAction();
            return;
        }


        View promView = ac.getLayoutInflater().inflate(R.layout.layout_prominent_disclosure_dialog, null);
        ImageButton btnPermissionIcon = promView.findViewById(R.id.btnPermissionIcon);
        TextView tvTitle = promView.findViewById(R.id.tvTitle);
        TextView tvDesc = promView.findViewById(R.id.tvDesc);
        ImageButton btnClose = promView.findViewById(R.id.btnClose);
        Button btnAllow = promView.findViewById(R.id.btnAllow);
        Button btnDeny = promView.findViewById(R.id.btnDeny);

        btnPermissionIcon.setImageResource(drawableIcon);
        tvTitle.setText(title);
        tvDesc.setText(message);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close counts as a deny: the flag is cleared and the deny callback runs before
                // the dialog closes.
                allowed =false;
                denyAction.doAction();
                // disclosureDialog is read when the button is tapped, which is after create()
                // below has assigned it.
                disclosureDialog.dismiss();
            }
        });

        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allowed = true;
                grantedAction.doAction();
                disclosureDialog.dismiss();
            }
        });
        btnDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allowed = false;
                denyAction.doAction();
                disclosureDialog.dismiss();
            }
        });

        builder.setView(promView);
        disclosureDialog = builder.create();
        // Outside taps do not close the dialog; the three buttons are the intended ways out, and
        // each runs a callback.
        disclosureDialog.setCanceledOnTouchOutside(false);
        disclosureDialog.show();
    }

    private AlertDialog disclosureDialog ;

    public interface GrantedAction {
        public void doAction();
    }
    public interface DenyAction {
        public void doAction();
    }

    public Boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(Boolean allowed) {
        this.allowed = allowed;
    }
}
