/*
 * Entry screen that reads several EIS settings fields from its layout. It hands off to the
 * branding check and login flow through AppNavigator once the root URL and context fields are
 * non-empty. The live button skips the field check entirely.
 */
package net.selsavan.eisdigital.base.act;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.util.StringUtility;

public class EISLauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eislauncher);
        // Keeps the on-screen keyboard hidden when the window opens, even though the screen holds
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Click handler bound from the layout. Only the root URL and context are checked. Any
     * Throwable from the view lookups or the navigation is shown as an ERROR toast instead of
     * crashing the screen.
     */
    public void startEISDigital(View view) {


        try{
            String eisUrl = ((TextView) findViewById(R.id.tvEisRootUrl)).getText().toString();
            String context = ((TextView)findViewById(R.id.tvEISContext)).getText().toString();
            String uploadAccessUrl = ((TextView)findViewById(R.id.tvEISUploadAccessRoot)).getText().toString();
            String defaultUrl = ((TextView)findViewById(R.id.tvEISDownloadUrl)).getText().toString();
            String widgetSaveUrl = ((TextView)findViewById(R.id.tvWidgetSaveUrl)).getText().toString();

            if(StringUtility.isEmpty(eisUrl)){
                Toast.makeText(this,"Root url is required",Toast.LENGTH_SHORT).show();
                return;
            }
            else if(StringUtility.isEmpty(context)){
                Toast.makeText(this,"Context is required",Toast.LENGTH_SHORT).show();
                return;
            }

            AppNavigator.checkBrandingOpenLoginForm(EISLauncherActivity.this);

        }
        catch (Throwable e){
            e.printStackTrace();
            Toast.makeText(this, "ERROR: "+e.getMessage(), Toast.LENGTH_SHORT).show();

        }

    }
    public void showDatabase(View view){

    }

    /**
     * Same navigation as the checked start button, but with no field validation.
     */
    public void startEISDigitalLive(View view) {
        AppNavigator.checkBrandingOpenLoginForm(EISLauncherActivity.this);
    }

}
