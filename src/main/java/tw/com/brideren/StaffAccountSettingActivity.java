/*
 * Lets the user switch two stored preferences, kept through LoginUtil, that choose whether two
 * features open in the browser. onCreate sets each toggle from the stored value before attaching
 * its listener, so that first setChecked does not write back. After that, every change is saved as
 * soon as it happens.
 */
package tw.com.brideren;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.solvarix.util.LoginUtil;

public class StaffAccountSettingActivity extends AppCompatActivity
{
    private ToggleButton eipButton;
    private ToggleButton signButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_account_setting);
        setTitle("設定");
        eipButton = (ToggleButton)findViewById(R.id.eipButton);
        signButton = (ToggleButton)findViewById(R.id.signButton);
        eipButton.setChecked(LoginUtil.isEIPOpenInBrowser(this));
        signButton.setChecked(LoginUtil.isSignOpenInBrowser(this));
        eipButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on each toggle, with no confirm step, so the stored value always follows
                // the switch.
                LoginUtil.setEIPOpenInBrowser(StaffAccountSettingActivity.this, isChecked);
            }
        });
        signButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LoginUtil.setSignOpenInBrowser(StaffAccountSettingActivity.this, isChecked);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            // android.R.id.home is the action bar's home or up item; here it closes this screen,
            // and any other item goes to the superclass.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
